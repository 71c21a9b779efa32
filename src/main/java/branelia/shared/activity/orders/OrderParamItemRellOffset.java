/*
 * Relative order offset field. It binds the shared price item to the relative-offset layout and
 * controls, reads its value from the order data's relative offset, and is visible only while the
 * data holder reports a relative order. The remaining price policy is inherited: a price is
 * required, and an empty value is not treated as none.
 */
package branelia.shared.activity.orders;

import orders.AbstractOrderData;

import branelia.shared.R;

public class OrderParamItemRellOffset extends OrderParamItemPrice {
    @Override
    protected int hiddenFocusRequesterId() { return R.id.hidden_focus_requester_rel_offset; }

    public OrderParamItemRellOffset(IOrderEditProvider provider,
            OrderChangeCallback callback, OrderEntryDataHolder dataHolder) {
        super(dataHolder,
                provider,
                null,
                provider.findViewById(R.id.LinearLayoutRelOffsetHolder),
                R.id.EditRelOffset,
                R.id.TextViewRelOffsetValue,
                callback,
                R.id.RelOffsetDropDown,
                R.id.RelOffsetEditor,
                R.id.RelOffsetMinus,
                R.id.RelOffsetPlus);
    }

    @Override
    public OrderEntryDataHolder.OrderParamItemDescription getFieldDescription() { return OrderEntryDataHolder.FIELD_REL_OFFSET; }

    @Override
    public void update(Object data) {
        AbstractOrderData orderData = (AbstractOrderData)data;
        Object price = orderData.getRelOffset();
        setPriceValue(price);
    }

    @Override
    public void checkVisibility() {
        setContainerVisible(dataHolder().isRelative());
    }
}
