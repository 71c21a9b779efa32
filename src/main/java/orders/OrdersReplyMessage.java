/*
 * Wraps one orders reply: the list of orders that OrderFields parses from it, and whether the
 * reply carries a request id.
 */
package orders;

import messages.MessageProxy;
import messages.tags.FixTags;

import utils.ArrayList;

public class OrdersReplyMessage {
    private final ArrayList m_orders = new ArrayList();
    private final boolean m_first;

    public OrdersReplyMessage(MessageProxy message) {
        // A request id present in the reply's id map marks the reply as the first one. A reply
        // without a request id gives false.
        m_first = FixTags.REQUEST_ID.get(message.idMap()) != null;
        parseMessage(message);
    }

    public boolean isFirst() {
        return m_first;
    }

    public ArrayList orders() {
        return m_orders;
    }

    protected void parseMessage(MessageProxy message) {
        m_orders.addAll(OrderFields.parseMessage(message));
    }
}
