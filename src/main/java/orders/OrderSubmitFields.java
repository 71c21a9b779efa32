/*
 * Maps the fields of a CreateOrderRequest to FIX tags, and maps received tags back into a message.
 * Each constant pairs a label and a FixTags description with an mkTag override that reads one
 * value from the request. The fields placed in the shared static list through add drive both
 * directions. toMessage walks that list in insertion order and builds tags from a request, while
 * parseMessage walks the same list to rebuild tags from a received message's id map. Only fields
 * registered through add take part, so a constant that never passes through add is neither sent
 * nor parsed.
 */
package orders;

import messages.MapIntToString;
import messages.MessageProxy;
import messages.tags.FixTag;
import messages.tags.FixTags;

import utils.ArrayList;

public class OrderSubmitFields {
    /**
     * Bit that marks a close-position order inside the extra-attributes mask; no other bit of the
     * mask is set here.
     */
    private static final int EXTRA_ATTRIBUTES_CLOSE_POSITION = 1;
    /**
     * Registry shared by toMessage and parseMessage. Its order is the order in which tags are
     * emitted and parsed, and a field added twice is handled twice by both loops.
     */
    private static final ArrayList s_fields = new ArrayList();
    public static final OrderSubmitField CONIDEX = new OrderSubmitField("conidex", FixTags.CONIDEX) {
        @Override
        protected FixTag mkTag(CreateOrderRequest r) {
            return FixTags.CONIDEX.mkTag(r.conidex());
        }
    };
    public static final OrderSubmitField SIDE = new OrderSubmitField("side", FixTags.SIDE) {
        @Override
        protected FixTag mkTag(CreateOrderRequest r) {
            return FixTags.SIDE.mkTag(r.side());
        }
    };
    public static final OrderSubmitField ACCOUNT = new OrderSubmitField("account", FixTags.ACCOUNT) {
        @Override
        protected FixTag mkTag(CreateOrderRequest r) {
            return FixTags.ACCOUNT.mkTag(r.account());
        }
    };
    public static final OrderSubmitField SIZE = new OrderSubmitField("size", FixTags.SIZE) {
        @Override
        protected FixTag mkTag(CreateOrderRequest r) {
            return FixTags.SIZE.mkTag(r.size());
        }
    };
    public static final OrderSubmitField TIF = new OrderSubmitField("tif", FixTags.TIF) {
        @Override
        protected FixTag mkTag(CreateOrderRequest r) {
            return FixTags.TIF.mkTag(r.tif());
        }
    };
    public static final OrderSubmitField ORDER_TYPE = new OrderSubmitField("type", FixTags.ORDER_TYPE) {
        @Override
        protected FixTag mkTag(CreateOrderRequest r) {
            return FixTags.ORDER_TYPE.mkTag(r.orderType());
        }
    };
    public static final OrderSubmitField DISPLAY_SIZE = new OrderSubmitField("display size", FixTags.DISPLAY_SIZE) {
        @Override
        protected FixTag mkTag(CreateOrderRequest r) {
            return FixTags.DISPLAY_SIZE.mkTag(r.displaySize());
        }
    };

    public static final OrderSubmitField LIMIT_PRICE = new OrderSubmitField("limit price", FixTags.LIMIT_PRICE) {
        @Override
        protected FixTag mkTag(CreateOrderRequest r) {
            return FixTags.LIMIT_PRICE.mkTag(r.limitPrice());
        }
    };
    public static final OrderSubmitField STOP_PRICE = new OrderSubmitField("stop price", FixTags.STOP_PRICE) {
        @Override
        protected FixTag mkTag(CreateOrderRequest r) {
            return FixTags.STOP_PRICE.mkTag(r.stopPrice());
        }
    };
    public static final OrderSubmitField OFFSET_AMOUNT = new OrderSubmitField("offset amount", FixTags.OFFSET_AMOUNT) {
        @Override
        protected FixTag mkTag(CreateOrderRequest r) {
            return FixTags.OFFSET_AMOUNT.mkTag(r.offsetAmount());
        }
    };
    public static final OrderSubmitField OFFSET_PCT = new OrderSubmitField("offset percent", FixTags.OFFSET_PCT) {
        @Override
        protected FixTag mkTag(CreateOrderRequest r) {
            return FixTags.OFFSET_PCT.mkTag(r.offsetPercent());
        }
    };
    public static final OrderSubmitField TRAILING_AMOUNT = new OrderSubmitField("trailing amount", FixTags.TRAILING_AMOUNT) {
        @Override
        protected FixTag mkTag(CreateOrderRequest r) {
            return FixTags.TRAILING_AMOUNT.mkTag(r.trailingAmount());
        }
    };
    public static final OrderSubmitField TRAILING_AMOUNT_UNIT = new OrderSubmitField("trailing amount unit", FixTags.TRAILING_AMOUNT_UNIT) {
        @Override
        protected FixTag mkTag(CreateOrderRequest r) {
            return FixTags.TRAILING_AMOUNT_UNIT.mkTag(r.trailingAmountUnit());
        }
    };
    public static final OrderSubmitField START_TIME = new OrderSubmitField("start time", FixTags.START_TIME) {
        @Override
        protected FixTag mkTag(CreateOrderRequest r) {
            return FixTags.START_TIME.mkTag(r.startTime());
        }
    };
    public static final OrderSubmitField END_TIME = new OrderSubmitField("end time", FixTags.END_TIME) {
        @Override
        protected FixTag mkTag(CreateOrderRequest r) {
            return FixTags.END_TIME.mkTag(r.endTime());
        }
    };
    public static final OrderSubmitField OUTSIDE_RTH = new OrderSubmitField("outside_rth", FixTags.OUTSIDE_RTH) {
        @Override
        protected FixTag mkTag(CreateOrderRequest r) {
            return FixTags.OUTSIDE_RTH.mkTag(r.outsideRTH());
        }
    };
    public static final OrderSubmitField OPTION_ACCOUNT = new OrderSubmitField("option_acct", FixTags.OPTION_ACCT) {
        @Override
        protected FixTag mkTag(CreateOrderRequest r) {
            return FixTags.OPTION_ACCT.mkTag(r.optionAccount());
        }
    };
    public static final OrderSubmitField LOCAL_ORDER_ID = new OrderSubmitField("local order id", FixTags.LOCAL_ORDER_ID) {
        @Override
        protected FixTag mkTag(CreateOrderRequest r) {
            return FixTags.LOCAL_ORDER_ID.mkTag(r.localOrderId());
        }
    };
    public static final OrderSubmitField PARENT_ORDER_ID = new OrderSubmitField("parent order id", FixTags.PARENT_ORDER_ID) {
        @Override
        protected FixTag mkTag(CreateOrderRequest r) {
            return FixTags.PARENT_ORDER_ID.mkTag(r.parentOrderId());
        }
    };
    public static final OrderSubmitField TOOL_ID = new OrderSubmitField("tool id", FixTags.TOOL_ID) {
        @Override
        protected FixTag mkTag(CreateOrderRequest r) {
            return FixTags.TOOL_ID.mkTag(r.toolId());
        }
    };
    public static final OrderSubmitField ORDER_ID = new OrderSubmitField("order id", FixTags.ORDER_ID) {
        @Override
        protected FixTag mkTag(CreateOrderRequest r) {
            return FixTags.ORDER_ID.mkTag(r.orderID());
        }
    };
    public static final OrderSubmitField MODIFY_CHILDREN = new OrderSubmitField("modify_children", FixTags.MODIFY_CHILDREN) {
        @Override
        protected FixTag mkTag(CreateOrderRequest r) {
            return FixTags.MODIFY_CHILDREN.mkTag(r.modifyChildren());
        }
    };
    public static final OrderSubmitField ORDER_EXTRA_ATTRIBUTES = new OrderSubmitField("order extra attributes", FixTags.ORDER_EXTRA_ATTRIBUTES) {
        @Override
        protected FixTag mkTag(CreateOrderRequest r) {
            // Builds a bit mask instead of copying one accessor value.
            long mask = 0;
            // Checking for null before booleanValue keeps an unset Boolean from throwing; only
            // Boolean.TRUE sets the bit.
            if (r.closePosition() != null && r.closePosition().booleanValue()) {
                mask |= EXTRA_ATTRIBUTES_CLOSE_POSITION;
            }
            // A zero mask is passed on as null rather than as a Long. For example, closePosition
            // TRUE gives new Long(1), while closePosition null or FALSE gives mkTag(null).
            return FixTags.ORDER_EXTRA_ATTRIBUTES.mkTag(mask > 0 ? new Long(mask) : null);
        }
    };
    public static final OrderSubmitField LIMIT_PRICE_OFFSET = new OrderSubmitField("limit price offset", FixTags.LIMIT_PRICE_OFFSET) {
        @Override
        protected FixTag mkTag(CreateOrderRequest r) {
            return FixTags.LIMIT_PRICE_OFFSET.mkTag(r.limitPriceOffset());
        }
    };

    /**
     * Each call appends one field, and its position in the list decides where its tag falls in
     * later outgoing and parsed messages.
     */
    public static void add(OrderSubmitField orderSubmitField) {
        s_fields.add(orderSubmitField);
    }

    /**
     * Appends to ret one tag for each registered field, in registry order. The list size is read
     * once before the loop.
     */
    public static void toMessage(CreateOrderRequest createOrderRequest, OrderSubmitMessage ret) {
        int len = s_fields.size();
        for (int i = 0; i < len; i++) {
            OrderSubmitField field = (OrderSubmitField) s_fields.get(i);
            FixTag tag = field.mkTag(createOrderRequest);
            // A field whose mkTag returns null adds nothing, which is how request values that are
            // left out get skipped.
            if (tag != null) {
                ret.add(tag);
            }
        }
    }

    /**
     * Reads the message's id map once. For each registered field, the field's description checks
     * whether its id is present and, if so, builds the tag from the map value. Fields absent from
     * the map add nothing to msg.
     */
    public static void parseMessage(MessageProxy message, OrderSubmitMessage msg) {
        MapIntToString map = message.idMap();
        int len = s_fields.size();
        for (int i = 0; i < len; i++) {
            OrderSubmitField field = (OrderSubmitField) s_fields.get(i);
            FixTags.FixTagDescription fixTagDescription = field.fixDescription();
            if (fixTagDescription.isSet(map)) {
                msg.add(fixTagDescription.mkTag(map));
            }
        }
    }
}
