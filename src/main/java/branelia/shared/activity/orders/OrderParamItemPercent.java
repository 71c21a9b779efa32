/*
 * Relative percent offset field: a wheel-editor item over Double values, shown only for relative
 * orders. Text is parsed and formatted through the price rule set by rule(), or as plain Double
 * text when no rule is set. Plus/minus steps use the increment set by increment(), which defaults
 * to 1. The full-screen wheel activity, the in-tab editor fragment and the dropdown dialog all get
 * the same title, rule, value and increment. rule() must have been called before the dropdown
 * opens, because showDropDownDialog calls the rule directly.
 */
package branelia.shared.activity.orders;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import control.Price;
import control.PriceRule;

import orders.AbstractOrderData;

import branelia.shared.R;
import branelia.shared.activity.wheeleditor.PriceInitValues;
import branelia.shared.activity.wheeleditor.PriceWheelEditorDialogForDropDown;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.ITabMainProvider;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.ui.component.PriceWheelEditorController;

public class OrderParamItemPercent extends OrderParamItemWheelEditor<Double> {
    /**
     * Null until rule() is called; while it is null, getObject and getString fall back to plain
     * Double parsing and toString.
     */
    private PriceRule m_rule;
    private Double m_increment = 1d;

    public OrderParamItemPercent(IOrderEditProvider provider,
            OrderChangeCallback callback, OrderEntryDataHolder dataHolder) {
        super(dataHolder,
                provider.getActivity(),
                null,
                provider.findViewById(R.id.LinearLayoutRelPctHolder),
                R.id.EditRelPct,
                R.id.TextViewRelPctValue,
                callback,
                R.id.RelPctDropDown,
                R.id.RelPctEditor,
                R.id.RelPctMinus,
                R.id.RelPctPlus);
    }

    @Override
    protected int hiddenFocusRequesterId() { return R.id.hidden_focus_requester_rel_pct; }

    void increment(Double i) { m_increment = i; }
    void rule(PriceRule r) { m_rule = r; }

    @Override
    protected Intent createIntent(Activity ctx) {
       Intent res = new Intent(ctx, SharedFactory.getClassProvider().getPriceWheelEditorActivity());
       res.putExtra("branelia.activity.wheeleditor.hasMktData", true);
       res.putExtra("branelia.activity.wheeleditor.hideStepButtons", false);
       res.putExtra("branelia.activity.wheeleditor.intwheelcurvalue",
               new PriceInitValues(
                       getFieldDescription().title(),
                       L.getString(R.string.WHEEL_CONFIRMATION_ORDER),
                       m_rule,
                       getValue(),
                       m_increment));
       return res;
    }

    /**
     * Text that cannot be parsed gives 0 rather than an error. With no rule, Double.parseDouble
     * throws NumberFormatException for input such as "abc", which is caught below. With a rule, a
     * null parse result also maps to 0. s is trimmed directly, so callers must pass non-null text.
     */
    @Override
    protected Double getObject(String s) {
        Double ret;
        String inStr = s.trim();
        try {
            ret = m_rule == null ? Double.parseDouble(inStr) :
                m_rule.getPrice(inStr) != null ? m_rule.getPrice(inStr).valueDouble() : 0d;
        } catch(NumberFormatException e) {
            ret = 0d;
        }
        return ret;
    }
    @Override
    protected String getString(Double obj) {
        // A null value, or one the rule cannot turn into a price, formats as an empty string.
        // Otherwise a rule-based value goes through the shared formatter in OrderParamItemPrice.
        return m_rule == null ? (obj == null ? "" : obj.toString()) :
            m_rule.getPrice(obj) == null ? "" : OrderParamItemPrice.getPriceString(obj, m_rule);
    }

    /**
     * Builds the same extras as createIntent plus the field id and passes them to the tab main
     * provider. Nothing opens when no provider exists for this context.
     */
    @Override
    protected void startEditorFragment(Activity ctx) {

        Intent res = new Intent();
        res.putExtra("branelia.activity.wheeleditor.hasMktData", true);
        res.putExtra("branelia.activity.wheeleditor.hideStepButtons", false);
        res.putExtra("branelia.activity.wheeleditor.intwheelcurvalue",
                new PriceInitValues(
                        getFieldDescription().title(),
                        L.getString(R.string.WHEEL_CONFIRMATION_ORDER),
                        m_rule,
                        getValue(),
                        m_increment));
        res.putExtra("branelia.activity.wheeleditor.id", getFieldDescription().fieldId());

        ITabMainProvider provider = SharedFactory.getTabMainProvider(ctx);
        if (provider != null) {
            provider.startOrderPriceWheelEditor(res);
        }
    }

    @Override
    public OrderEntryDataHolder.OrderParamItemDescription getFieldDescription() { return OrderEntryDataHolder.FIELD_REL_PCT; }

    @Override
    public void update(Object data) {
        AbstractOrderData orderData = (AbstractOrderData)data;
        Object price =  orderData.getRelOffsetPct();
        // A Double goes through setValue. Any other object is written as text into both the label
        // and the editor, bypassing setValue.
        if (price instanceof Double) {
            setValue((Double)price);
        } else {
            label().setText(price != null ? price.toString() : "");
            getEditor().setText(price != null ? price.toString() : "");
        }
        // When an inline editor is present, it is synced from the formatted value so that it
        // matches the label.
        if (inlineTextEditor() != null) {
            inlineTextEditor().setText(getStringValue());
        }
    }

    @Override
    public void checkVisibility() {
        setContainerVisible(dataHolder().isRelative());
    }

    @Override
    protected void applyValue(String textValue) {
        Double value = getObject(textValue);
        applyValue(value);
    }

    /**
     * Steps the current value by m_increment through the wheel controller, under the current rule,
     * and applies the resulting price's double value.
     */
    @Override
    protected void applyIncrement(boolean up) {
        Double value  = getValue();
        Price price = up ? PriceWheelEditorController.onPlus(value, m_rule, m_increment) :
            PriceWheelEditorController.onMinus(value, m_rule, m_increment);
        applyValue(price.valueDouble());
    }

    @Override
    protected void showDropDownDialog(Activity context, View targetView) {
        // Only one dropdown at a time: a dialog already recorded through displayingDialog() blocks
        // opening a second. No bid/ask record is passed.
        if (displayingDialog() == null) {
            Double  value = getValue();
            Price   price = m_rule.getPrice(value);
            Price   priceInc = m_rule.getPrice(m_increment);
            displayingDialog(
                    PriceWheelEditorDialogForDropDown.showDialog(
                            context,
                            m_rule,
                            price,
                            priceInc,
                            this,
                            null,
                            dataHolder().provider().contentView(),
                            targetView)
                    );
        }
    }
}
