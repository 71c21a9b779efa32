/*
 * Maps named order-status fields to FIX tag descriptions, and uses the list of registered fields
 * to pull order-status values out of a raw message. Each OrderStatusField constant pairs a label
 * with a tag description. parseMessage splits the message into tag groups, walks the registered
 * fields in registration order, and adds a parsed tag to the OrderStatusMessage for each field
 * whose tag appears exactly once. The registry is the static list s_fields, which is filled only
 * through add.
 */
package orders;

import java.util.Hashtable;

import messages.FixParsingHelper;
import messages.MessageProxy;
import messages.tags.FixTag;
import messages.tags.FixTags;

import utils.ArrayList;

public class OrderStatusFields {
	/**
	 * Registry read by parseMessage, holding OrderStatusField entries as the cast there requires.
	 * Static initializers run in textual order, so this list already exists when the constants
	 * below are constructed.
	 */
	private static final ArrayList s_fields = new ArrayList();
    
    /**
     * Each constant's first argument is a label. The second is the FixTags description whose id
     * parseMessage looks up and whose parser turns the raw string into a tag.
     */
    public static final OrderStatusField ORDER_ID           = new OrderStatusField ("order id",    FixTags.ORDER_ID);
    public static final OrderStatusField CONIDEX             = new OrderStatusField ("conidex", FixTags.CONIDEX);
    public static final OrderStatusField SYMBOL             = new OrderStatusField ("symbol", FixTags.SYMBOL);
    public static final OrderStatusField SIDE               = new OrderStatusField ("side", FixTags.SIDE);
    public static final OrderStatusField CONTRACT_DESCRIPTION_1 = new OrderStatusField ("description1", FixTags.CONTRACT_DESCRIPTION_1);
    public static final OrderStatusField CONTRACT_DESCRIPTION_2 = new OrderStatusField ("description2", FixTags.CONTRACT_DESCRIPTION_2);
    public static final OrderStatusField LISTING_EXCHANGE   = new OrderStatusField ("listingExchange", FixTags.LISTING_EXCHANGE);
    public static final OrderStatusField OPTION_ACCOUNT     = new OrderStatusField ("option_acct", FixTags.OPTION_ACCT);
    public static final OrderStatusField COMPANY_NAME       = new OrderStatusField ("company", FixTags.COMPANY_NAME);
    public static final OrderStatusField SIZE               = new OrderStatusField ("size", FixTags.SIZE);
    public static final OrderStatusField DISPLAY_SIZE       = new OrderStatusField ("display", FixTags.DISPLAY_SIZE);
    public static final OrderStatusField ORDER_ACCOUNT      = new OrderStatusField ("account", FixTags.ACCOUNT);
    public static final OrderStatusField ORDER_TYPE         = new OrderStatusField ("type", FixTags.ORDER_TYPE);
    public static final OrderStatusField LIMIT_PRICE        = new OrderStatusField ("limit", FixTags.LIMIT_PRICE_STR);
    public static final OrderStatusField STOP_PRICE         = new OrderStatusField ("stop", FixTags.STOP_PRICE_STR);
    public static final OrderStatusField OFFSET_AMOUNT      = new OrderStatusField ("offset amt", FixTags.OFFSET_AMOUNT);
    public static final OrderStatusField OFFSET_PCT         = new OrderStatusField ("offset pct", FixTags.OFFSET_PCT);
    public static final OrderStatusField TRAILING_AMOUNT    = new OrderStatusField ("trailing amt", FixTags.TRAILING_AMOUNT);
    public static final OrderStatusField TRAILING_AMOUNT_UNIT = new OrderStatusField ("trailing amt unit", FixTags.TRAILING_AMOUNT_UNIT);
    public static final OrderStatusField CUM_FILL           = new OrderStatusField ("cum fill", FixTags.CUM_FILL);
    public static final OrderStatusField ORDER_STATUS       = new OrderStatusField ("ord status", FixTags.ORDER_STATUS);
    public static final OrderStatusField TIF                = new OrderStatusField ("tif", FixTags.TIF);
    public static final OrderStatusField START_TIME         = new OrderStatusField ("start time", FixTags.START_TIME);
    public static final OrderStatusField END_TIME           = new OrderStatusField ("end time", FixTags.END_TIME);
    public static final OrderStatusField FG_COLOR           = new OrderStatusField ("fg color", FixTags.FG_COLOR);
    public static final OrderStatusField BG_COLOR           = new OrderStatusField ("bg color", FixTags.BG_COLOR);
    public static final OrderStatusField ORDER_NOT_EDITABLE = new OrderStatusField ("not editable", FixTags.ORDER_NOT_EDITABLE);
    public static final OrderStatusField OUTSIDE_RTH        = new OrderStatusField ("outside rth", FixTags.OUTSIDE_RTH);
    public static final OrderStatusField SEC_TYPE           = new OrderStatusField ("security type", FixTags.SEC_TYPE);
    public static final OrderStatusField AVAILABLE_CHART_PERIODS = new OrderStatusField ("avail chart periods", FixTags.AVAILABLE_CHART_PERIODS);
    /**
     * Reads the ALERT_ACTIVE tag, the same tag OrderStatusRecord.orderActive reads.
     */
    public static final OrderStatusField ORDER_ACTIVE       = new OrderStatusField ("order active", FixTags.ALERT_ACTIVE);
    public static final OrderStatusField PARENT_ORDER_ID    = new OrderStatusField ("parent_order_id", FixTags.PARENT_ORDER_ID);
    public static final OrderStatusField LIMIT_PRICE_OFFSET = new OrderStatusField ("lmt price offset", FixTags.LIMIT_PRICE_OFFSET);
    public static final OrderStatusField WORKING_INDICATOR  = new OrderStatusField ("working indicator", FixTags.WORKING_INDICATOR);

    /**
     * Adds tags to osm in field-registration order. Fields absent from the message add nothing, so
     * osm may end up with none of these tags.
     */
    public static void parseMessage(MessageProxy message, OrderStatusMessage osm) {
        // Keyed by Integer FIX id, each value being a list of the raw strings seen for that id;
        // this is why the lookup below boxes fixId.
        Hashtable map = FixParsingHelper.splitToGroups(message.message());
        int len = s_fields.size();
        for (int i = 0; i < len; i++) {
            OrderStatusField field = (OrderStatusField)s_fields.get(i);
            Integer fixID = new Integer(field.fixId());
            ArrayList list = (ArrayList)map.get(fixID);
            if (list != null) {
                // A tag carrying more than one value, e.g. two strings under the same id, is
                // skipped entirely; neither value is picked.
                if (list.size() == 1) {
                    String strValue = (String)list.get(0);
                    // The field converts the string into a typed tag for its own description.
                    FixTag tag = field.fromString(strValue);
                    osm.add(tag);
                }
            }
        }
    }
	
	/**
	 * Appends without a duplicate check, so a field registered twice is parsed and added to the
	 * message twice.
	 */
	public static void add(OrderStatusField orderStatusField) {
		s_fields.add(orderStatusField);
	}
	
}
