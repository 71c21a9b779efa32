/*
 * Stop-price editor built on OrderParamItemPrice and wired to the stop-price views inside the
 * provider's LinearLayoutStopHolder. update loads the stop price from the order data and disables
 * editing once the data holder reports the trailing stop-limit as triggered. checkVisibility shows
 * the row only when the holder reports stop prices as supported. Both refresh the caption, which
 * reads trigger price for MIT or LIT orders and stop price otherwise.
 */
package branelia.shared.activity.orders;

import android.widget.TextView;

import orders.AbstractOrderData;
import orders.OrderTypeToken;

import branelia.shared.R;
import branelia.shared.i18n.L;

public class OrderParamItemStopPrice extends OrderParamItemPrice {
    public OrderParamItemStopPrice (final IOrderEditProvider provider, final AOrderParamItem.OrderChangeCallback callback, final OrderEntryDataHolder dataHolder) {
        super (dataHolder,
               provider, 
                      null,
               provider.findViewById(R.id.LinearLayoutStopHolder),
               R.id.EditStop,
               R.id.TextViewStopValue,
                      callback,
               R.id.StopPriceDropDown,
               R.id.StopPriceEditor,
               R.id.StopPriceMinus,
               R.id.StopPricePlus
        );
    }
    @Override
    protected boolean decorateWithBidAsk () {
        return true;
    }

    @Override
    public OrderEntryDataHolder.OrderParamItemDescription getFieldDescription() {
        return OrderEntryDataHolder.FIELD_STOP_PRICE;
    }

    @Override
    protected int hiddenFocusRequesterId () {
        return R.id.hidden_focus_requester_stp_price;
    }


    @Override
    public void update (Object data) {
        // Any data object that is not an AbstractOrderData fails this cast with a
        // ClassCastException.
        AbstractOrderData ordData = (AbstractOrderData) data;
        Object stopPrice = ordData.getStopPrice();
        setPriceValue(stopPrice);
        setEnabled(!dataHolder().isTrailingStopLmtTriggered());
        checkLabel();
    }

    @Override
    public void checkVisibility () {
        setContainerVisible(dataHolder().isStopPriceSupported() );
        checkLabel();
    }

    @Override
    protected boolean isPriceRequired () {
        // A price is required for every order type except TRAILING_STOP.
        return dataHolder().orderTypeToken() != OrderTypeToken.TRAILING_STOP;
    }

    private void checkLabel () {
        // The caption is looked up in the container on each call rather than cached.
        String s = dataHolder().isMitOrLit() ? L.getString(R.string.TRIGGER_PRICE) : L.getString(R.string.STOP_PRICE);
        TextView label = (TextView) container().findViewById(R.id.TextViewStop);
        label.setText(s);
    }
}
