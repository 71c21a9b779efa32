/*
 * Limit price offset field for trailing stop limit orders. It is visible, and allows an empty
 * value as none, only while the data holder reports a trailing stop limit. It never requires a
 * price and hides the step buttons in the wheel editor. Its value is read from the order data's
 * limit price offset.
 */
package branelia.shared.activity.orders;

import control.PriceRule;

import orders.AbstractOrderData;

import branelia.shared.R;

public class OrderParamItemLmtPriceOffset extends OrderParamItemPrice {
    /**
     * Same holder that is passed to super; checkVisibility and isNoneAllowed read it directly.
     */
    private final OrderEntryDataHolder m_dataHolder;

    @Override
    public OrderEntryDataHolder.OrderParamItemDescription getFieldDescription() { return OrderEntryDataHolder.FIELD_LIMIT_PRICE_OFFSET; }

    public OrderParamItemLmtPriceOffset(
            IOrderEditProvider provider,
            OrderChangeCallback callback,
            OrderEntryDataHolder dataHolder) {
        super(dataHolder,
                provider,
                null,
                provider.findViewById(R.id.LinearLayoutLimitOffsetHolder),
                R.id.EditLimitPriceOffset,
                R.id.TextViewLimitPriceOffsetValue,
                callback,
                R.id.LimitOffsetDropDown,
                R.id.LimitOffsetEditor,
                R.id.LimitOffsetMinus,
                R.id.LimitOffsetPlus);
        m_dataHolder = dataHolder;
    }

    @Override
    protected boolean hideStepButtons() { return true; }

    @Override
    public void update(Object data) {
        AbstractOrderData orderData = (AbstractOrderData)data;
        Object price =  orderData.getLimitPriceOffset();
        setPriceValue(price);
    }

    @Override
    public void checkVisibility() {
        setContainerVisible(m_dataHolder.isTrailingStopLimit());
    }

    @Override
    protected boolean isNoneAllowed() {
        return m_dataHolder.isTrailingStopLimit();
    }

    @Override
    protected boolean isPriceRequired() {
        return false;
    }

    @Override
    public String toString() {
        return "limitPriceOffset[OrderParamItemPrice]";
    }

    /**
     * Starts from PriceRule.createCopy of the base rule rather than the base rule itself, then
     * allows negative prices, so an offset such as -0.5 can be entered.
     */
    @Override
    protected PriceRule priceRule() {
        PriceRule res = PriceRule.createCopy(super.priceRule());
        res.allowNegativePrice(true);
        return res;
    }
}
