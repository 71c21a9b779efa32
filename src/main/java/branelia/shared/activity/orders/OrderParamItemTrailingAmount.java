/*
 * Trailing-amount editor built on OrderParamItemPrice with its step buttons hidden, sharing
 * LinearLayoutTrailingHolder with the trailing unit drop-down. update fills the value from the
 * order data, locks it after the trailing stop-limit is triggered and copies the string value into
 * the inline text editor when one exists. checkVisibility shows the row only for trailing orders.
 * orderRules sizes the inline editor by the price rule's decimals.
 */
package branelia.shared.activity.orders;

import orders.AbstractOrderData;
import orders.OrderRulesResponse;

import branelia.shared.R;

public class OrderParamItemTrailingAmount extends OrderParamItemPrice {

    private final OrderEntryDataHolder m_dataHolder;

    @Override
    public OrderEntryDataHolder.OrderParamItemDescription getFieldDescription() {
        return OrderEntryDataHolder.FIELD_TRAILING;
    }

    @Override
    protected boolean hideStepButtons() {
        return true;
    }

    @Override
    protected int hiddenFocusRequesterId() {
        return R.id.hidden_focus_requester_trail;
    }

    public OrderParamItemTrailingAmount(final IOrderEditProvider provider, final AOrderParamItem.OrderChangeCallback callback, OrderEntryDataHolder dataHolder) {
        super (dataHolder,
               provider,
               null,
               provider.findViewById(R.id.LinearLayoutTrailingHolder),
               R.id.EditTrailing,
               R.id.TextViewTrailingValue,
               callback,
               R.id.TrailingDropDown,
               R.id.TrailingEditor,
               R.id.TrailingMinus,
               R.id.TrailingPlus);

        m_dataHolder = dataHolder;
    }

    @Override
    public void update (Object data) {
        AbstractOrderData ordData = (AbstractOrderData) data;
        Object trailingAmt = ordData.getTrailingAmount();
        setPriceValue(trailingAmt);

        setEnabled(!m_dataHolder.isTrailingStopLmtTriggered());

        // The inline editor can be absent, so the text is copied only when it exists.
        if (inlineTextEditor() != null)
            inlineTextEditor().setText(getStringValue());
    }

    @Override
    void orderRules(OrderRulesResponse response) {
        super.orderRules(response);

        if (response != null) {
            // For example, a price rule with 6 decimals gives a width of 5 ems, and one with 4
            // decimals gives 4 ems.
            inlineTextEditor().setEms(response.getPriceRule().decimals() > 4 ? 5 : 4);
        }
    }

    @Override
    public void checkVisibility () {
        setContainerVisible(m_dataHolder.isTrailing());
    }

    @Override
    public String toString () {
        return "TrailingAmount[OrderParamItemPrice]";
    }
}
