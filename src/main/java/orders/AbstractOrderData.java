/*
 * Supplies the values an order form shows through one getter interface, with two sources behind
 * it. StatusRecordOrderData reads an existing order's status record and, when order rules are set,
 * resolves prices and order types through those rules. OrderRulesData has no order behind it and
 * builds defaults for a new order from the rules alone, plus an optional preset size and the side.
 * Getters return Object, so callers must know each value's type from the implementation in use.
 */
package orders;

import account.Account;

import control.Control;
import control.Price;

public interface AbstractOrderData {
    Object getAccount();

    Object getOptAccount();

    Object getAction();

    Object getTIF();

    Object getOrderType();

    Object getStopPrice();

    Object getLmtPrice();

    Object getTrailingAmount();

    Object getTrailingAmountUnit();

    Object getRelOffset();

    Object getRelOffsetPct();

    Object getDisplaySize();

    Object getQuantity();

    Object getOutsideRTH();

    Object getStatusCumFill();

    Object getStatusFGColor();

    Object getStatusBGColor();

    boolean isEditable();

    boolean dataAvailable();

    Object getOrderStatus();

    boolean isOrderTriggered();

    Object getLimitPriceOffset();

    Integer getOrderSize(Integer selectedQty);

    boolean isActive();

    Object getParentOrderId();

    Object getAttachType();

    Object getProfitTakerLmtPrice();

    Object getStopLossStpPrice();

    Object getStopLossType();

    Object getStopLossLmtPrice();

    /**
     * Reads values from an existing order's status record; the rules field is optional and only
     * changes how prices and the order type are resolved.
     */
    class StatusRecordOrderData implements AbstractOrderData {
        /**
         * Unit tags for a trailing amount: a fixed amount or a percentage; OrderRulesData reuses
         * AMT as its default unit.
         */
        public static final String AMT = "amt";
        public static final String PERCENT = "%";
        /**
         * Working indicator value that marks the order as triggered in isOrderTriggered.
         */
        private static char WORKING_INDICATOR_TRIGGERED = 'Y';
        private final OrderStatusRecord m_orderStatusRecord;
        /**
         * Not final: rules(...) can set or replace it after construction, which switches the price
         * and order type getters to rule-based resolution.
         */
        private OrderRulesResponse m_rules;

        public StatusRecordOrderData(OrderStatusRecord record, OrderRulesResponse rules) {
            m_orderStatusRecord = record;
            m_rules = rules;
        }

        public void rules(OrderRulesResponse r) {
            m_rules = r;
        }

        @Override
        public boolean dataAvailable() {
            // Data counts as present only when the record exists and its message is not null;
            // isEditable, getOrderSize and isActive all depend on this check.
            return m_orderStatusRecord != null && m_orderStatusRecord.messageNotNull();
        }

        @Override
        public boolean isEditable() {
            // A null not-editable flag is read as editable, so only an explicit true blocks
            // editing.
            return dataAvailable() && (m_orderStatusRecord.isNotEditable() == null || !m_orderStatusRecord.isNotEditable());
        }

        @Override
        public Object getAccount() {
            // Expects a non-null record; with no account in the record, the current account from
            // Control is used instead.
            String account = m_orderStatusRecord.account();
            return account == null ? Control.instance().account() : new Account(account);
        }

        @Override
        public Object getAction() {
            return m_orderStatusRecord.side();
        }

        @Override
        public Object getDisplaySize() {
            return m_orderStatusRecord.displaySize();
        }

        @Override
        public Object getOptAccount() {
            return m_orderStatusRecord.optionAcct();
        }

        @Override
        public Object getOutsideRTH() {
            return m_orderStatusRecord.isOutsideRth();
        }

        @Override
        public Object getQuantity() {
            return m_orderStatusRecord.size();
        }

        @Override
        public Object getRelOffset() {
            return m_orderStatusRecord.offset();
        }

        @Override
        public Object getTIF() {
            return m_orderStatusRecord.tif();
        }

        @Override
        public Object getTrailingAmount() {
            return m_orderStatusRecord.trailing();
        }

        @Override
        public Object getTrailingAmountUnit() {
            return m_orderStatusRecord.trailingUnit();
        }

        @Override
        public Object getRelOffsetPct() {
            Double offsetPct = m_orderStatusRecord.offsetPct();
            // Scales the stored fraction to a percentage, e.g. 0.5 becomes 50.0; a missing value
            // stays null.
            return offsetPct == null ? null : new Double(offsetPct.doubleValue() * 100);
        }

        @Override
        public Object getStopPrice() {
            // With rules, the stored price string is parsed by the price rule into a Double, or
            // null if it does not parse; without rules the record's raw value is returned as it
            // is.
            return m_rules != null ? getPrice(m_orderStatusRecord.stopPrice()) : m_orderStatusRecord.stopPrice();
        }

        @Override
        public Object getLmtPrice() {
            return m_rules != null ? getPrice(m_orderStatusRecord.limitPrice()) : m_orderStatusRecord.limitPrice();
        }

        @Override
        public Object getOrderType() {
            // Without rules, a new OrderType is built from the record's key; with rules, the
            // matching entry from the full list of order types is used, and a key the rules lack
            // falls back to a new OrderType as well.
            OrderType ret;
            if (m_rules == null){
                ret = new OrderType(m_orderStatusRecord.orderType());
            }else {
                ret = m_rules.getOrderTypes(false).gett(m_orderStatusRecord.orderType());
                if (ret == null) {
                    ret = new OrderType(m_orderStatusRecord.orderType());
                }
            }
            return ret;
        }

        @Override
        public Object getStatusBGColor() {
            return m_orderStatusRecord.bgColor();
        }

        @Override
        public Object getStatusCumFill() {
            return m_orderStatusRecord.cumFill();
        }

        @Override
        public Object getStatusFGColor() {
            return m_orderStatusRecord.fgColor();
        }

        @Override
        public Object getOrderStatus() {
            return m_orderStatusRecord.orderStatus();
        }

        @Override
        public boolean isOrderTriggered() {
            Character workingIndicator = m_orderStatusRecord.workingIndicator();
            // A missing indicator counts as not triggered.
            return workingIndicator != null && workingIndicator.charValue() == WORKING_INDICATOR_TRIGGERED;
        }

        @Override
        public Object getLimitPriceOffset() {
            return m_orderStatusRecord.limitPriceOffset();
        }

        @Override
        public Integer getOrderSize(Integer selectedQty) {
            // Adds what has already filled to the size the user picked, so 10 selected with 4
            // filled gives 14; null input, missing data, or a fill of zero or less leaves the
            // value unchanged.
            if (selectedQty != null && dataAvailable() && m_orderStatusRecord.cumFill() != null) {
                int filledSize = m_orderStatusRecord.cumFill().intValue();
                if (filledSize > 0) {
                    selectedQty = new Integer(selectedQty.intValue() + filledSize);
                }
            }
            return selectedQty;
        }

        @Override
        public boolean isActive() {
            Boolean active;
            if (dataAvailable()) {
                active = m_orderStatusRecord.orderActive();
            } else {
                active = null;
            }
            // An order counts as active unless the record says false outright; missing data or a
            // null flag both give true.
            return active == null || active.booleanValue();
        }

        @Override
        public Object getParentOrderId() {
            return m_orderStatusRecord.parentOrderId();
        }

        /**
         * Only called when m_rules is non-null, since it goes through the rules' price rule.
         */
        private Double getPrice(String priceStr) {
            Price price = m_rules.getPriceRule().getPrice(priceStr);
            return price != null ? price.valueDouble() : null;
        }

        @Override public Object getAttachType() {
            return null;
        }

        @Override public Object getProfitTakerLmtPrice() {
            return null;
        }

        @Override public Object getStopLossStpPrice() {
            return null;
        }

        @Override public Object getStopLossType() {
            return null;
        }

        @Override public Object getStopLossLmtPrice() {
            return null;
        }

    }

    /**
     * Default values for a new order, taken from the order rules; there is no status record, so
     * status, fill and color getters return null.
     */
    class OrderRulesData implements AbstractOrderData {
        private final OrderRulesResponse m_rules;
        private final Integer m_predefinedSize;
        private final char m_side;
        private final ArOrderType m_orderTypes;

        public OrderRulesData(OrderRulesResponse rules, Integer predefinedSize, char side) {
            m_rules = rules;
            m_predefinedSize = predefinedSize;
            m_side = side;
            // Reads the order types with true, where StatusRecordOrderData passes false; rules
            // must be non-null here or construction fails.
            m_orderTypes = rules.getOrderTypes(true);
        }

        @Override
        public boolean dataAvailable() {
            return true;
        }

        @Override
        public boolean isEditable() {
            // A new order can be edited only when the rules offer at least one order type.
            return !m_orderTypes.isEmpty();
        }

        @Override
        public Object getAccount() {
            return Control.instance().account();
        }

        @Override
        public Object getAction() {
            return null;
        }

        @Override
        public Object getDisplaySize() {
            return null;
        }

        @Override
        public Object getLmtPrice() {
            return m_rules.limitPrice();
        }

        @Override
        public Object getOptAccount() {
            return new Character(OptionAcct.CUSTOMER);
        }

        @Override
        public Object getOrderType() {
            // Defaults to the limit order type, or null if the rules do not offer it.
            return m_orderTypes.gett(OrderTypeToken.LIMIT.key());
        }

        @Override
        public Object getOutsideRTH() {
            return Boolean.FALSE;
        }

        @Override
        public Object getQuantity() {
            // A preset size takes precedence over the size suggested by the rules.
            return m_predefinedSize != null ? m_predefinedSize : m_rules.orderSize();
        }

        @Override
        public Object getRelOffset() {
            // Offset defaults to 0.01 when a relative order type is offered, otherwise 0.
            return new Double(m_orderTypes.gett(OrderTypeToken.RELATIVE) != null ? .01 : 0);
        }

        @Override
        public Object getRelOffsetPct() {
            return new Double(0);
        }

        @Override
        public Object getStatusBGColor() {
            return null;
        }

        @Override
        public Object getStatusCumFill() {
            return null;
        }

        @Override
        public Object getStatusFGColor() {
            return null;
        }

        @Override
        public Object getStopPrice() {
            // The default stop price is derived from the side and the rules' limit price by
            // Price.calcDefaultStopPrice.
            return new Double(Price.calcDefaultStopPrice(m_side, m_rules.limitPrice()));
        }

        @Override
        public Object getTIF() {
            return TimeInForceToken.DAY.key();
        }

        @Override
        public Object getTrailingAmount() {
            // Default trail is 1 in the fixed amount unit returned by getTrailingAmountUnit.
            return new Double(1);
        }

        @Override
        public Object getTrailingAmountUnit() {
            return StatusRecordOrderData.AMT;
        }

        @Override
        public Object getOrderStatus() {
            return "";
        }

        @Override
        public Integer getOrderSize(Integer selectedQty) {
            // Nothing has filled yet, so the selected size is used as it is.
            return selectedQty;
        }

        @Override
        public boolean isActive() {
            return false;
        }

        @Override
        public Object getParentOrderId() {
            return null;
        }

        @Override public Object getAttachType() {
            return null;
        }

        @Override public Object getProfitTakerLmtPrice() {
            return null;
        }

        @Override public Object getStopLossStpPrice() {
            return null;
        }

        @Override public Object getStopLossType() {
            return null;
        }

        @Override public Object getStopLossLmtPrice() {
            return null;
        }

        @Override public Object getLimitPriceOffset() {
            return null;
        }

        @Override public boolean isOrderTriggered() {
            return false;
        }
    }

}
