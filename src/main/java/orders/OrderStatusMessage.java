/*
 * Order-status message of type "m", built locally as a client query or subscription request, or
 * rebuilt from an incoming message. A rebuilt message keeps only the submessage type, request id
 * and order id. isSnapshot and isFirst read those tags back for OrderStatusRecord.
 */
package orders;

import messages.BaseMessage;
import messages.MapIntToString;
import messages.MessageProxy;
import messages.tags.FixTags;

import utils.S;

public class OrderStatusMessage extends BaseMessage {
    private static final char QUERY      = 'Q';
    private static final char SNAPSHOT   = 'C';
    private static final char SUBSCRIBE  = 'S';
    
    public static final String TYPE = "m";
        
    public OrderStatusMessage() {
        super(TYPE);
    }
    
    /**
     * Uses type "?" and copies just three tags; any other tags must be added separately, as
     * OrderStatusFields.parseMessage does.
     */
    public OrderStatusMessage(MessageProxy message) {
        super("?");

        MapIntToString map = message.idMap();
        add(FixTags.SUBMSG_TYPE.mkTag(FixTags.SUBMSG_TYPE.fromStream(map)));
        add(FixTags.REQUEST_ID.mkTag(FixTags.REQUEST_ID.fromStream(map)));
        add(FixTags.ORDER_ID.mkTag(FixTags.ORDER_ID.fromStream(map)));
    }

    public boolean isSnapshot() {
        Character subtype = FixTags.SUBMSG_TYPE.get(this);
        return (subtype != null && subtype.charValue() == SNAPSHOT);
    }
    
    /**
     * True when the message carries a request id, which OrderStatusRecord accepts as a first reply
     * even before it holds any message.
     */
    public boolean isFirst() {
        return S.isNotNull(FixTags.REQUEST_ID.get(this));
    }
    
    public static OrderStatusMessage createClientRequest(Long orderId, boolean subscribe, long timeout) {
        OrderStatusMessage ret = new OrderStatusMessage();
        
        ret.timeout(timeout);
        ret.addRequestId();
        // 'S' is sent when subscribing, 'Q' for a one-off query.
        ret.add(FixTags.SUBMSG_TYPE.mkTag((subscribe) ? SUBSCRIBE : QUERY));
        ret.add(FixTags.ORDER_ID.mkTag(orderId));
        return ret;
    }
}
