/*
 * Drop-down for the trailing amount unit, offering the fixed strings in UNIT and shown in the same
 * container as the trailing amount. Items are plain strings, so getString and getObject return
 * their argument unchanged. update takes the unit from the order data, uses an empty string when
 * it is null, writes it to both the editor and the label, and disables the control after a
 * trailing stop-limit trigger.
 */
package branelia.shared.activity.orders;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import orders.AbstractOrderData;

import branelia.shared.R;

/**
 * Trailing units drop down list
 */
public class OrderParamItemTrailingAmountUnit extends OrderParamItemDropDown<String> {

    private static final List<String> UNIT = Arrays.asList("amt", "%");

    private final OrderEntryDataHolder m_dataHolder;

    @Override
    protected String getString (String obj) {
        return obj;
    }

    @Override
    protected String getObject (String s) {
        return s;
    }

    @Override
    protected int hiddenFocusRequesterId () {
        return R.id.hidden_focus_requester_trail;
    }

    public OrderParamItemTrailingAmountUnit(final IOrderEditProvider provider, final AOrderParamItem.OrderChangeCallback callback, OrderEntryDataHolder dataHolder) {
        // UNIT is copied because the list from Arrays.asList is fixed-size and throws on add,
        // while the copy can grow.
        super (provider,
                new ArrayList<String>(UNIT),
                provider.findViewById(R.id.LinearLayoutTrailingHolder),
                R.id.SpinnerTrailingUnit,
                R.id.TextViewTrailingUnitValue,
                R.id.SpinnerTrailingUnitLabel,
                callback);

        m_dataHolder = dataHolder;
    }

    @Override
    public void checkVisibility () {
        setContainerVisible(m_dataHolder.isTrailing());
    }

    @Override
    public void update (Object data) {
        AbstractOrderData ordData = (AbstractOrderData) data;
        Object trailingAmtUnit = ordData.getTrailingAmountUnit();
        // A null unit becomes an empty string, so the label is cleared instead of showing "null".
        String value = trailingAmtUnit != null ? trailingAmtUnit.toString() : "";
        setValue(value);
        label().setText(value);

        setEnabled(!m_dataHolder.isTrailingStopLmtTriggered());
    }

    @Override
    protected void configureCompositeDeligateIfNeeded(final Rect buttonExtendRect, final Rect labelExtendRect) {
        // The touch area keeps the label's top, right and bottom but fixes its left edge at -5,
        // and is passed to the superclass in place of the label rectangle.
        Rect spinnerExtendRect = new Rect(
                -5,
                labelExtendRect.top,
                labelExtendRect.right,
                labelExtendRect.bottom
        );

        super.configureCompositeDeligateIfNeeded(buttonExtendRect, spinnerExtendRect);
    }

    @Override
    public String toString () {
        return "TrailingAmountUnit[OrderParamItemDropDown]";
    }
}
