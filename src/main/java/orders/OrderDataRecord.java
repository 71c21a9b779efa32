/*
 * Wraps one order message and reads its fields as typed values through the FixTags descriptors,
 * all against the inherited m_data. The parent order id is parsed once in the constructor and kept
 * in its own field, so it survives later merges. createMarker builds a record that holds only an
 * order id. Equality and hashing use the order id alone. migrateData moves the parent id and time
 * over from an older record for the same order. The truncated description is computed lazily and
 * cached.
 */
package orders;

import contract.ConidEx;

import lang.CL;

import messages.BaseMessage;
import messages.tags.FixTags;

import utils.BaseDataRecord;
import utils.S;
import utils.StringUtils;

public class OrderDataRecord extends BaseDataRecord {
  private String m_truncatedDescription;
  private Long m_parentOrderId;

  protected void parentOrderId( Long parentOrderId) {
    m_parentOrderId = parentOrderId;
  }

  /**
   * Builds a record with no message data, only an id, with no parent. Callers must not rely on the
   * tag readers returning values for it.
   */
  public static OrderDataRecord createMarker( Long orderId) {
    return new OrderDataRecord(orderId);
  }

  public OrderDataRecord( BaseMessage order) {
    super( order);
    // The parent id is parsed only when message data exists; without data the record is treated as
    // a top-level order.
    m_parentOrderId = m_data != null ? stringToLong( FixTags.PARENT_ORDER_ID.get(m_data) ) : null;
  }

  protected OrderDataRecord( Long orderId) {
    super( null, orderId);
    parentOrderId( null);
  }

  public Long parentOderId() {
    return m_parentOrderId;
  }

  public boolean isChildOrder() {
    return m_parentOrderId != null;
  }

  public Character side() {
    return FixTags.SIDE.get(m_data);
  }

  public String symbol()   {
    return FixTags.SYMBOL.get(m_data);
  }

  public String conidExch()   {
    return FixTags.CONIDEX.get(m_data);
  }

  public String contractDescription1() {
    return FixTags.CONTRACT_DESCRIPTION_1.get(m_data);
  }

  public String contractDescription2() {
    return FixTags.CONTRACT_DESCRIPTION_2.get(m_data);
  }

  public String contractDescription3() {
    return FixTags.CONTRACT_DESCRIPTION_3.get(m_data);
  }

  public String contractDescription4() {
    return FixTags.CONTRACT_DESCRIPTION_4.get(m_data);
  }

  public String listingExchange() {
    return FixTags.LISTING_EXCHANGE.get(m_data);
  }

  public String companyName() {
    return FixTags.COMPANY_NAME.get(m_data);
  }

  public String secType() {
    return FixTags.SEC_TYPE.get(m_data);
  }

  public String orderDescription() {
    return    FixTags.ORDER_DESCRIPTION.get(m_data);
  }

  public String orderTime() {
    return FixTags.ORDER_TIME.get(m_data);
  }

  public String orderType() {
    return FixTags.ORDER_TYPE.get(m_data);
  }

  public String orderDetailsShort() {
    return FixTags.ORDER_DETAILS_SHORT.get(m_data);
  }

  public String contractSortKey() {
    return FixTags.CONTRACT_SORT_KEY.get(m_data);
  }

  public Integer cumFill() {
    return FixTags.CUM_FILL.get(m_data);
  }

  public Integer size() {
    return FixTags.SIZE.get(m_data);
  }

  public String fgColor() {
    return FixTags.FG_COLOR.get(m_data);
  }

  public String bgColor() {
    return     FixTags.BG_COLOR.get(m_data);
  }

  public String lastPrice() {
    String value = FixTags.LAST_PRICE.get( m_data);
    // When no last price is present but the halted bit is set, a localized "halted" text is shown
    // in place of the price. A real price always takes precedence.
    if( halted() && S.isNull(value) ) {
      value = CL.get( CL.HALTED);
    }

    return value;
  }

  public String avgPrice() {
    return FixTags.AVERAGE_PRICE.get(m_data);
  }

  public String bidPrice() {
    return FixTags.BID_PRICE.get( m_data);
  }

  public String askPrice() {
    return FixTags.ASK_PRICE.get( m_data);
  }

  public String orderStatus() {
    return FixTags.ORDER_STATUS.get(m_data);
  }

  public boolean halted() {
    // A missing mask is treated as 0, so a record without this tag is never halted.
    Long widePriceAttrMask = FixTags.WIDE_PRICE_ATTRIBUTES.get( m_data);

    long value = 0;
    if( widePriceAttrMask != null) {
      value = widePriceAttrMask;
    }

    // Only bit 0 of the mask marks a halt; for example, mask 5 (binary 101) gives true, while mask
    // 4 (binary 100) gives false.
    return ( !S.isNull(value)) && ((value & 0x1L) != 0x0);
  }

  public String mktDataAvailability() {
    return FixTags.MARKET_DATA_AVAILABILITY.get( m_data);
  }

  public int priceRenderingHint() {
    return FixTags.PRICE_RENDIRING_HINT.getInt( m_data);
  }

  public ConidEx conidExchObj() {
    String conIdEx = FixTags.CONIDEX.get( m_data);
    // An absent contract id gives null rather than a ConidEx built from an empty value.
    return S.isNull(conIdEx) ? null : new ConidEx(conIdEx);
  }

  @Override
  public boolean equals(Object o) {
    boolean same;
    if (this == o) {
      same = true;
    } else if (o == null || this.getClass() != o.getClass()) {
      same = false;
    } else {
      OrderDataRecord that = ( OrderDataRecord) o;
      // Only the order id is compared, so two snapshots of one order with different field values
      // count as equal, matching hashCode.
      same = orderId().equals( that.orderId() );
    }
    return same;
  }

  @Override
  public void migrateData( BaseDataRecord oldRec) {
    // The cast requires the old record to be an OrderDataRecord; any other BaseDataRecord throws
    // ClassCastException.
    OrderDataRecord oldOrdRec = ( OrderDataRecord) oldRec;

    // The current parent id is kept when the old record has none, so a known parent is never
    // overwritten with null.
    if( oldOrdRec.m_parentOrderId != null) {
      m_parentOrderId = oldOrdRec.m_parentOrderId;
    }

    orderTimeLng( oldRec.dataTimeLng() );
  }

  @Override
  public int hashCode() {
    return orderId().hashCode();
  }

  public String truncatedDescription() {
    // Computed on first use from the security type and first description line, then reused; later
    // changes to m_data do not refresh it.
    if( S.isNull(m_truncatedDescription) ) {
      m_truncatedDescription = StringUtils.truncateDescription( secType(), FixTags.CONTRACT_DESCRIPTION_1.get( m_data)) ;
    }
    return m_truncatedDescription;
  }

}
