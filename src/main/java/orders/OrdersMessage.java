/*
 * Builds the orders list request, of type l. createRequest returns an anonymous subclass whose
 * addExtra writes the captured arguments into the outgoing buffer, and gives that message a
 * request id.
 */
package orders;

import contract.ConidEx;

import messages.BaseMessage;
import messages.tags.FixTags;

public class OrdersMessage extends BaseMessage {
    public static final String ALL = "ALL";
    public static final String TYPE = "l";

    public OrdersMessage() {
        super(TYPE);
    }

    public static BaseMessage createRequest(final String account, final ConidEx conidex, final boolean allOrders, final String symbol, final long oiDataFlags, final long dataFlags) {
        OrdersMessage ret = new OrdersMessage() {
            @Override
            public void addExtra(StringBuffer buf) {
                FixTags.ACCOUNT.toStream(buf, account);
                if (conidex != null) {
                    FixTags.CONIDEX.toStream(buf, conidex.conIdExchange());
                }
                if (allOrders) {
                    FixTags.ORDER_STATUS.toStream(buf, ALL);
                }

                if (symbol != null) {
                    FixTags.SYMBOL.toStream(buf, symbol);
                }

                if (oiDataFlags >= 0) {
                    FixTags.OI_DATA_FLAGS.toStream(buf, new Long(oiDataFlags));
                }

                if (dataFlags >= 0) {
                    FixTags.DATA_FLAGS.toStream(buf, new Long(dataFlags));
                }
            }
        };
        ret.addRequestId();
        return ret;
    }
}
