/*
 * Order-submit message of type d, used both for requests that are sent and for replies that are
 * read. The static factories build outgoing messages from a CreateOrderRequest or a
 * ConfirmOrderRequest, each with a timeout of 30000, and only the new-order request adds a request
 * id. The MessageProxy constructor reads a reply: the registered submit fields, the order status,
 * and every repeated warning and text value. getWarnings later pairs those warning and text values
 * by position.
 */
package orders;

import java.util.Hashtable;

import messages.BaseMessage;
import messages.FixParsingHelper;
import messages.MapIntToString;
import messages.MessageProxy;
import messages.tags.FixTags;
import messages.tags.StringTag;

import utils.ArString;
import utils.ArrayList;
import utils.BaseDataRecord;

public class OrderSubmitMessage extends BaseMessage {
    private static final String TYPE = "d";
    private static final Integer TEXT_ID = new Integer(FixTags.TEXT.fixId());
    private static final Integer WARNING_MESSAGE_ID = new Integer(FixTags.WARNING_MESSAGE.fixId());

    public String orderStatus() {
        return FixTags.ORDER_STATUS.get(this);
    }

    public Long orderId() {
        return FixTags.ORDER_ID.get(this);
    }

    public Long parentOrderId() {
        return BaseDataRecord.stringToLong(FixTags.PARENT_ORDER_ID.get(this));
    }

    public OrderSubmitMessage() {
        super(TYPE);
    }

    public OrderSubmitMessage(MessageProxy message) {
        // this() has to run first to set the message type. The registered fields come from the id
        // map, while warnings and texts are read from the group split because they can repeat.
        this();
        OrderSubmitFields.parseMessage(message, this);
        MapIntToString map = FixParsingHelper.splitToGroups(message.message());
        ArString warning = map.getArr(WARNING_MESSAGE_ID);
        ArString text = map.getArr(TEXT_ID);
        add(FixTags.ORDER_STATUS.mkTag(map));
        if (warning != null) {
            int len = warning.size();
            for (int i = 0; i < len; i++) {
                String w = warning.getString(i);
                add(FixTags.WARNING_MESSAGE.fromString(w));
            }
        }
        if (text != null) {
        int len = text.size();
        for (int i = 0; i < len; i++) {
            String w = text.getString(i);
            add(FixTags.TEXT.fromString(w));
        }
    }
    }

    public static BaseMessage createRequest(CreateOrderRequest order) {
        OrderSubmitMessage ret = new OrderSubmitMessage();
        // Both factories set the same timeout. createQuestionResponse below skips addRequestId.
        ret.timeout(30000L);
        ret.addRequestId();
        order.toMessage(ret);
        return ret;
    }

    public static BaseMessage createQuestionResponse(ConfirmOrderRequest request) {
        OrderSubmitMessage ret = new OrderSubmitMessage();
        ret.timeout(30000L);
        request.toMessage(ret);
        return ret;
    }

    /**
     * Pairs the i-th warning value with the i-th text value and stops at the shorter list. For
     * example, warnings [a, b, c] with texts [x, y] give {a=x, b=y}. Pairs with a null side are
     * dropped, a repeated warning keeps its last text, and null is returned when no pair is
     * stored.
     */
    public Hashtable getWarnings() {
        ArrayList messageId = getArray(FixTags.WARNING_MESSAGE);
        ArrayList warningText = getArray(FixTags.TEXT);
        Hashtable ret = null;
        if (!messageId.isEmpty() && !warningText.isEmpty()) {
            int len1 = messageId.size();
            int len2 = warningText.size();
            for (int i = 0; i < len1 && i < len2; i++) {
                StringTag msgIdTag = (StringTag) messageId.get(i);
                StringTag msgTextTag = (StringTag) warningText.get(i);
                String msgId = msgIdTag.value();
                String msgText = msgTextTag.value();
                if (msgId != null && msgText != null) {
                    if (ret == null) {
                        ret = new Hashtable();
                    }
                    ret.put(msgId, msgText);
                }
            }
        }
        return ret;
    }
}
