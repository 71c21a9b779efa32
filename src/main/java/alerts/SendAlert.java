/*
 * Sends a new or changed alert through the inherited request, then reads the reply's alert id,
 * success flag, text and order status from the parsed message.
 */
package alerts;

import messages.tags.FixTags;

public class SendAlert extends AlertRequest {
	public SendAlert() {
		super("SendAlert");
		// These four fields describe the expected reply: the same three as DeleteAlert, plus
		// status.
		m_fields.add(new AlertDataField("alert id", FixTags.ORDER_ID));
		m_fields.add(new AlertDataField("success", FixTags.IS_OK));
		m_fields.add(new AlertDataField("text", FixTags.TEXT));
		m_fields.add(new AlertDataField("status", FixTags.ORDER_STATUS));
	}
	
	public Long alertId() { return FixTags.ORDER_ID.get(m_parsedMessage); }
	
	public Boolean success() { return FixTags.IS_OK.get(m_parsedMessage); } 
	
	public String text() { return FixTags.TEXT.get(m_parsedMessage); } 
	
	public String status() { return FixTags.ORDER_STATUS.get(m_parsedMessage); }
	
	public void request(boolean newAlert, AlertInfo alertData, IAlertRequestResponseListener listener) {
		super.request( AlertsMessage.createSendAlertRequest(newAlert, alertData), listener );
	}
}
