/*
 * Requests or cancels the MTA alert details subscription, building the request from ToolIdMask's
 * tool id and passing the response listener along.
 */
package mta;

import alerts.AlertDetails;
import alerts.AlertsMessage;
import alerts.IAlertRequestResponseListener;

import mktdata.ToolIdMask;

public class MtaAlertDetails extends AlertDetails {
    public MtaAlertDetails() {
        super("MtaAlertDetails");
    }

    public void requestMtaAlert(IAlertRequestResponseListener listener, boolean subscribe) {
        super.request(AlertsMessage.createMtaAlertDetailsRequest(ToolIdMask.createMtaAlertTooldId(), subscribe), listener);
    }
}
