/*
 * Handles the reply to a trade-details request. On success it builds a Trade, copies every
 * registered trade field from the reply into it, and passes it to the processor. On failure it
 * forwards the reason.
 */
package trades;

import command.BaseOkFailCommand;

import messages.MessageProxy;

public class TradeDetailsCommand extends BaseOkFailCommand {
	private final ITradeDetailsProcessor m_processor;
	
	public TradeDetailsCommand(ITradeDetailsProcessor processor) {
		m_processor = processor;
	}
	
	@Override
	protected void ok(MessageProxy data) {
		Trade trade = new Trade();
		TradeFields.parseMessage(data, trade);
		m_processor.onTradeDetails(trade);
	}

	@Override
	protected void fail(String reason) {
		m_processor.fail(reason);
	}
}
