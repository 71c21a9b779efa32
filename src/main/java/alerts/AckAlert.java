/*
 * Acknowledges an alert. request builds an ack request for one alert id and sends it through
 * AlertRequest, and the getters read the id, success flag and text tags from the inherited
 * m_parsedMessage.
 */
package alerts;

import messages.tags.FixTags;

public class AckAlert extends AlertRequest {
	public AckAlert() {
		super("AlertAck");
		m_fields.add(new AlertDataField("alert id", FixTags.ORDER_ID));
		m_fields.add(new AlertDataField("success", FixTags.IS_OK));
		m_fields.add(new AlertDataField("text",FixTags.TEXT));

	}

	public Long alertId() {
		return FixTags.ORDER_ID.get(m_parsedMessage);
	}

	public Boolean success() {
		return FixTags.IS_OK.get(m_parsedMessage);
	}

	public String text(){
		return FixTags.TEXT.get(m_parsedMessage);
	}

	public void request(Long alertId,final IAlertRequestResponseListener listener) {
		super.request(AlertsMessage.createAlertAckRequest(alertId), listener);
	}
}
