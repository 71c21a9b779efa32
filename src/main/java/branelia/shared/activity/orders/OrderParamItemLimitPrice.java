/*
 * Limit price field. It binds the shared price item to the limit layout and to its editor, label,
 * dropdown, inline editor and step-button ids. Its value comes from the order data's limit price,
 * and the field is shown only when the data holder says limit prices are supported.
 */
package branelia.shared.activity.orders;

import orders.AbstractOrderData;

import branelia.shared.R;

public class OrderParamItemLimitPrice extends OrderParamItemPrice {
    @Override
    protected int hiddenFocusRequesterId() { return R.id.hidden_focus_requester_lmt_price; }

    public OrderParamItemLimitPrice(IOrderEditProvider provider,
            OrderChangeCallback callback, OrderEntryDataHolder dataHolder) {
        super(dataHolder,
                provider,
                null,
                provider.findViewById(R.id.LinearLayoutLimitHolder),
                R.id.EditLimit,
                R.id.TextViewLimitValue,
                callback,
                R.id.LmtPriceDropDown,
                R.id.LmtPriceEditor,
                R.id.LmtPriceMinus,
                R.id.LmtPricePlus);
    }

    @Override
    public OrderEntryDataHolder.OrderParamItemDescription getFieldDescription() { return OrderEntryDataHolder.FIELD_LIMIT_PRICE; }

    @Override
    public void update(Object data) {
        AbstractOrderData orderData = (AbstractOrderData)data;
        Object price =  orderData.getLmtPrice();
        setPriceValue(price);
    }

    @Override
    public void checkVisibility() {
        setContainerVisible(dataHolder().isLimitSupported());
    }

    @Override
    protected boolean decorateWithBidAsk() { return true; }

    /**
     * For trailing stop limit orders, an empty limit counts as no price, and then a price is not
     * required either. These two answers are always opposite.
     */
    @Override
    protected boolean isNoneAllowed() {
        return dataHolder().isTrailingStopLimit();
    }

    @Override
    protected boolean isPriceRequired() {
        return !dataHolder().isTrailingStopLimit();
    }
}
