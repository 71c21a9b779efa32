/*
 * Handles replies to a trades request. Each successful reply is wrapped in a TradesReplyMessage,
 * which parses the trades it carries, and passed to the processor; a failure message is forwarded
 * as is.
 */
package trades;

import command.BaseOkFailCommand;
import command.IContinuousCommand;

import messages.MessageProxy;

public class TradesCommand extends BaseOkFailCommand implements IContinuousCommand {
	private final ITradesProcessor m_processor;

	public TradesCommand(ITradesProcessor processor) {
		m_processor = processor;
	}
	
	@Override
	protected void ok(MessageProxy data) {
		m_processor.onTrades(new TradesReplyMessage(data));
	}

	@Override
	protected void fail(String msg) {
		m_processor.fail(msg);
	}
}
