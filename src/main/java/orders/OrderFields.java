/*
 * Holds the registry of order fields and splits a multi-order message into one BaseMessage per
 * order. Each OrderField constant adds itself to s_fields as it is built, so the field list
 * follows declaration order. parseMessage groups the raw message by tag id and spreads each tag's
 * values across orders by position. The OI_ constants are independent bit flags for combining
 * field selections in one int.
 */
package orders;

import java.util.Hashtable;

import messages.BaseMessage;
import messages.FixParsingHelper;
import messages.MessageProxy;
import messages.tags.FixTag;
import messages.tags.FixTags;

import utils.ArrayList;

public class OrderFields {

  /**
   * Each OI_ constant is a distinct single bit, so they can be OR-ed together and tested with a
   * mask.
   */
  public static final int OI_DETAILS_TEXT = 0x00001;

  public static final int OI_CUMFILL = 0x00002;

  public static final int OI_AVG_PRICE = 0x00004;

  public static final int OI_SIZE = 0x0008;

  public static final int OI_STATUS = 0x0010;

  public static final int OI_FG_COLOR = 0x0020;

  public static final int OI_BG_COLOR = 0x0040;

  public static final int OI_TRAILING_KEY_COLOR = 0x000080;

  public static final int OI_SIDE = 0x00100;

  public static final int OI_TIME = 0x00200;

  public static final int OI_ORDER_TYPE = 0x00800;

  public static final int OI_PARENT_ID = 0x00400;

  public static final int OI_SHORT_DETAILS_TEXT = 0x001000;

  public static final int OI_CONTRACT_SORT_KEY = 0x002000;

  /**
   * Must be declared before the OrderField constants: static initializers run in textual order,
   * and each OrderField constructor adds itself to this list.
   */
  private static final ArrayList s_fields = new ArrayList();

  public static final OrderField ORDER_ID = new OrderField( "order id",
      FixTags.ORDER_ID);

  public static final OrderField PARENT_ORDER_ID = new OrderField( "parent id",
      FixTags.PARENT_ORDER_ID);

  public static final OrderField SIDE = new OrderField( "side",
      FixTags.SIDE);

  public static final OrderField SIZE = new OrderField( "size",
      FixTags.SIZE);

  public static final OrderField SYMBOL = new OrderField( "symbol",
      FixTags.SYMBOL);

  public static final OrderField CONIDEX = new OrderField( "conidex",
      FixTags.CONIDEX);

  public static final OrderField CONTRACT_DESCRIPTION_1 = new OrderField( "description1",
      FixTags.CONTRACT_DESCRIPTION_1);

  public static final OrderField CONTRACT_DESCRIPTION_2 = new OrderField( "description2",
      FixTags.CONTRACT_DESCRIPTION_2);

  public static final OrderField CONTRACT_SORT_KEY = new OrderField( "contract_sort_key",
      FixTags.CONTRACT_SORT_KEY);

  public static final OrderField ORDER_DETAILS_SHORT = new OrderField( "order_details_short",
      FixTags.ORDER_DETAILS_SHORT);

  public static final OrderField LISTING_EXCHANGE = new OrderField( "listingExchange",
      FixTags.LISTING_EXCHANGE);

  public static final OrderField COMPANY_NAME = new OrderField( "company",
      FixTags.COMPANY_NAME);

  public static final OrderField SEC_TYPE = new OrderField( "security type",
      FixTags.SEC_TYPE);

  public static final OrderField ORDER_DESCRIPTION = new OrderField( "description",
      FixTags.ORDER_DESCRIPTION);

  public static final OrderField ORDER_TIME = new OrderField( "order time",
      FixTags.ORDER_TIME);

  public static final OrderField ORDER_TYPE = new OrderField( "order type",
      FixTags.ORDER_TYPE);

  public static final OrderField CUM_FILL = new OrderField( "cum fill",
      FixTags.CUM_FILL);

  public static final OrderField FG_COLOR = new OrderField( "fg color",
      FixTags.FG_COLOR);

  public static final OrderField BG_COLOR = new OrderField( "bg color",
      FixTags.BG_COLOR);

  public static final OrderField AVAILABLE_CHART_PERIODS = new OrderField( "avail chart periods",
      FixTags.AVAILABLE_CHART_PERIODS);

  public static final OrderField AVG_PRICE = new OrderField( "avg price",
      FixTags.AVERAGE_PRICE);

  public static final OrderField LAST_PRICE = new OrderField( "last price",
      FixTags.LAST_PRICE);

  public static final OrderField ORDER_STATUS = new OrderField( "order status",
      FixTags.ORDER_STATUS);

  public static final OrderField ORDER_WIDE_PRICE_ATTRIBUTES = new OrderField( "halted contract",
      FixTags.WIDE_PRICE_ATTRIBUTES);

  public static final OrderField CONTRACT_DESCRIPTION_4 = new OrderField( "description4",
      FixTags.CONTRACT_DESCRIPTION_4);

  public static final OrderField BID_PRICE = new OrderField( "bid_price",
      FixTags.BID_PRICE);

  public static final OrderField ASK_PRICE = new OrderField( "ask_price",
      FixTags.ASK_PRICE);

  public static final OrderField MARKET_DATA_AVAILABILITY = new OrderField( "market_data_availability",
      FixTags.MARKET_DATA_AVAILABILITY);

  public static final OrderField PRICE_RENDIRING_HINT = new OrderField( "price_rendering_hint",
      FixTags.PRICE_RENDIRING_HINT);

  /**
   * The j-th value of every tag goes into the j-th order. For example, three ORDER_ID values and
   * three SIDE values produce three orders, each with one id and one side. A tag that has fewer
   * values leaves the later orders without it.
   */
  public static ArrayList parseMessage( MessageProxy message) {
    ArrayList list = new ArrayList();
    Hashtable map = FixParsingHelper.splitToGroups( message.message());
    int len = s_fields.size();
    for (int i = 0; i < len; i++) {
      OrderField field = ( OrderField) s_fields.get(i);
      // The group map is keyed by Integer tag id, so the lookup key must be boxed the same way.
      Integer tagId = new Integer( field.fixId()); 
      ArrayList indField = ( ArrayList) map.get( tagId);
      if( indField != null) {
        int size = indField.size();
        for (int j = 0; j < size; j++) {
          BaseMessage order;
          // An order is created the first time any field reaches index j, so the list length
          // equals the largest value count among the fields.
          if( list.size() < j + 1) {
            order = new BaseMessage( "");
            list.add(order);
          }
          else {
            order = (BaseMessage) list.get(j);
          }

          String fieldValue = ( String) indField.get(j);
          FixTag fixTag = field.fromString( fieldValue);
          order.add( fixTag);
        }
      }
    }
    
    return list;
  }

  /**
   * Package-private; reached from the OrderField constructor during static initialization of the
   * field constants.
   */
  static void add( OrderField orderField) {
    s_fields.add( orderField);
  }

}
