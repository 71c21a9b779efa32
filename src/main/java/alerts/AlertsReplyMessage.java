/*
 * Parses an alerts reply by appending the results of AlertField.parseMessage to the inherited
 * orders list.
 */
package alerts;

import messages.MessageProxy;

import orders.OrdersReplyMessage;

public class AlertsReplyMessage extends OrdersReplyMessage {
	public AlertsReplyMessage(MessageProxy message) {
		super(message);
	}
	@Override
	protected void parseMessage(MessageProxy message) {
		orders().addAll(AlertField.parseMessage(message));
	}
}
