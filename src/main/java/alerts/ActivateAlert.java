/*
 * Turns one alert on or off. request sends an activate request for the alert id through
 * AlertRequest, and the getters read the id, success flag and text tags from the inherited
 * m_parsedMessage.
 */
package alerts;

import messages.tags.FixTags;

public class ActivateAlert extends AlertRequest {
	public ActivateAlert() {
		super("AlertActivate");
		//alert id, success, text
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

	public void request(Long alertId, boolean activate, final IAlertRequestResponseListener listener) {
		// The third argument is always false here, so only activate decides on or off.
		super.request(AlertsMessage.createActivateAlertRequest(alertId, activate, false), listener);
	}
}
