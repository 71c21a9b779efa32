/*
 * Deletes a single alert by id through the inherited request. The reply is described by alert id,
 * success and text fields, which the accessors read back from the parsed message.
 */
package alerts;

import messages.tags.FixTags;

public class DeleteAlert extends AlertRequest {
	public DeleteAlert() {
		super("AlertDelete");
		m_fields.add(new AlertDataField("alert id", FixTags.ORDER_ID));
		m_fields.add(new AlertDataField("success", FixTags.IS_OK));
		m_fields.add(new AlertDataField("text", FixTags.TEXT));
	}
	
	public Long alertId() { return FixTags.ORDER_ID.get(m_parsedMessage); }
	
	public Boolean success() { return FixTags.IS_OK.get(m_parsedMessage); } 
	
	public String text() { return FixTags.TEXT.get(m_parsedMessage); } 
	
	public void request(Long alertId, IAlertRequestResponseListener listener) {
		// deleteAll is fixed to false, so only the given id is sent.
		super.request( AlertsMessage.createDeleteAlertRequest(alertId, false), listener );
	}
}
