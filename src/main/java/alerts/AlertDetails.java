/*
 * Requests the details of one alert and can subscribe to updates. On each successful reply, ok
 * records whether a request id was present and wraps the reply in an AlertInfo, then passes the
 * reply on to AlertRequest.
 */
package alerts;

import messages.MessageProxy;
import messages.tags.FixTags;

public class AlertDetails extends AlertRequest{
	private boolean 	m_first;
	private AlertInfo 	m_alertDetailsData = null;

	public AlertDetails(String requestType) {
		super(requestType);
	}

	public AlertInfo data() { return m_alertDetailsData; }

	/**
	 * @return whether the last reply carried a request id
	 */
	public boolean first() { return m_first; }

	public AlertDetails() {
		this("AlertDetails");
	}

	protected void ok(MessageProxy message) {
		// Both fields are set before super.ok runs, so anything that call triggers sees the values
		// from this reply.
		m_first = FixTags.REQUEST_ID.get(message.idMap()) != null;
		m_alertDetailsData = new AlertInfo(new AlertDetailsReplyMessage(message));
		super.ok(message);
	}

	public void request(Long alertId, final IAlertRequestResponseListener listener, boolean subscribe) {
		super.request(AlertsMessage.createAlertDetailsRequest(alertId, subscribe), listener);
	}

	public void unsubscribeForAlerts() {
		// Unsubscribing is sent as a details request with no alert id, no listener and subscribe
		// set to false.
		request(null, null, false);
	}

}
