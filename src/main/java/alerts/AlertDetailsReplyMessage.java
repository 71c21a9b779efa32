/*
 * Builds a message from an alert details reply. The first parsed detail record is copied onto this
 * object and the reply's conditions are kept as a list, and an empty or null parse leaves both
 * empty.
 */
package alerts;

import messages.BaseMessage;
import messages.MessageProxy;

import utils.ArrayList;

public class AlertDetailsReplyMessage extends BaseMessage {
	private final ArrayList m_conditions = new ArrayList();

	public AlertDetailsReplyMessage(MessageProxy message) {
		super("?");
		final ArrayList details = AlertDetailsField.parseMessage(message);
		if (details != null && details.size() > 0) {
			BaseMessage alertDetails = (BaseMessage)details.get(0);
			AlertDetailsField.copyMessage(alertDetails, this);
			m_conditions.addAll(AlertConditionField.parseMessage(message));
		}
	}

	public ArrayList conditions() { return m_conditions; }
}
