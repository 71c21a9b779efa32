/*
 * Parses every trade in a trades reply at construction, using TradeFields.parseMessage.
 */
package trades;

import messages.MessageProxy;
import messages.tags.FixTags;

import utils.ArrayList;

public class TradesReplyMessage {
	private final ArrayList m_trades = new ArrayList();
	private final boolean m_first;
	
	public TradesReplyMessage(MessageProxy message) {
		// A reply is marked first when it carries a request-id tag; replies without one give
		// false.
		m_first = FixTags.REQUEST_ID.get(message.idMap()) != null;
		m_trades.addAll(TradeFields.parseMessage(message));
	}

	public boolean first() {
		return m_first;
	}
	
	public ArrayList trades() {
		return m_trades;
	}
}
