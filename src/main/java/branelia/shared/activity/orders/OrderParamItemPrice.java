/*
 * Shared base for price-type fields: a wheel-editor item over Double that parses, formats and
 * steps values with the price rule and increment table from the order rules set by orderRules().
 * Subclasses choose the views, the order-data field they read, and three policy flags: whether a
 * price is required, whether an empty value means none, and whether the dropdown shows bid/ask.
 * Before orderRules() is called, parsing and formatting fall back to plain Double text.
 * priceRule() and getPriceIncrement() read the stored rules directly, so they need orderRules()
 * first.
 */
package branelia.shared.activity.orders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import control.Price;
import control.PriceRule;

import java.util.ArrayList;

import orders.OrderRulesResponse;

import branelia.shared.R;
import branelia.shared.activity.wheeleditor.PriceInitValues;
import branelia.shared.activity.wheeleditor.PriceWheelEditorDialogForDropDown;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.ITabMainProvider;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.ui.component.PriceWheelEditorController;
import branelia.shared.util.BaseUIUtil;

import utils.S;

public abstract class OrderParamItemPrice extends OrderParamItemWheelEditor<Double> {
    private final IOrderEditProvider m_provider;
    private OrderRulesResponse m_orderRules;

    public OrderParamItemPrice(
            OrderEntryDataHolder dataHolder,
            IOrderEditProvider provider, 
            ArrayList<Double> data,
            View view, 
            int editorId, 
            int labelId, 
            OrderChangeCallback callback, 
            int dropDownId, 
            int inlineEditorId, 
            int minusButtonId,
            int plusButtonId) {
        super(
                dataHolder,
                provider.getActivity(),
                data,
                view,
                editorId,
                labelId,
                callback,
                dropDownId,
                inlineEditorId,
                minusButtonId,
                plusButtonId);
        m_provider = provider; 
    }

    protected boolean hideStepButtons() {
        return false;
    }

    /**
     * Defaults for subclasses: a price is required, an empty value is not accepted as none, and
     * the dropdown gets no bid/ask record.
     */
    protected boolean isPriceRequired() { return true; }
    protected boolean isNoneAllowed()   { return false;}
    protected boolean decorateWithBidAsk() { return false; }

    /**
     * Besides storing the rules, reconfigures the inline text field for the new price rule so
     * typed input follows it.
     */
    void orderRules(OrderRulesResponse rules) {
        m_orderRules  = rules;
        if (inlineTextEditor() != null) {
            BaseUIUtil.setupPriceTextField(inlineTextEditor(), priceRule());
        }
    }

    @Override
    protected Intent createIntent(Activity ctx) {
        Double selectedValue = getValue();
        Intent res = new Intent(ctx, SharedFactory.getClassProvider().getPriceWheelEditorActivity());
        fillIntent(selectedValue, res);
        return res;
    }

    /**
     * Shared by createIntent and startEditorFragment. Both editors get the same title, rule,
     * current value, increment for that value, and required/none flags.
     */
    private void fillIntent(Double selectedValue, Intent res) {
        res.putExtra("branelia.activity.wheeleditor.hasMktData", true);
        res.putExtra("branelia.activity.wheeleditor.hideStepButtons", hideStepButtons());
        res.putExtra("branelia.activity.wheeleditor.intwheelcurvalue",
                new PriceInitValues(
                        getFieldDescription().title(),
                        L.getString(R.string.WHEEL_CONFIRMATION_ORDER),
                        priceRule(),
                        selectedValue,
                        getPriceIncrement(selectedValue)));
        res.putExtra("branelia.activity.wheeleditor.price.required", isPriceRequired());
        res.putExtra("branelia.activity.wheeleditor.none_allowed", isNoneAllowed());
    }

    /**
     * Accepts the raw order value. A Double is used as is; anything else is parsed through
     * getObject, with null treated as empty text.
     */
    protected void setPriceValue(Object price) {
        setValue(price instanceof Double ? (Double)price : getObject(price != null ? price.toString() : ""));
    }

    /**
     * Text that cannot be parsed gives 0. With no rules, Double.parseDouble("abc") throws and is
     * caught. With rules, a null parsed price also gives 0. The input is passed through S.notNull
     * before trimming.
     */
    @Override
    protected Double getObject(String s) {
        Double ret;
        String inStr = S.notNull(s).trim();
        try {
            ret = m_orderRules == null ? Double.parseDouble(inStr) :
                priceRule().getPrice(inStr) != null ? priceRule().getPrice(inStr).valueDouble() : 0d;
        } catch(NumberFormatException e) {
            ret = 0d;
        }
        return ret;
    }
    @Override
    protected String getString(Double obj) {
        // Double.MAX_VALUE marks "no price". Where none is allowed it formats as empty text, which
        // matches getValue returning that marker for an empty editor.
        return isNoneAllowed() && S.equals(obj, Double.valueOf(Double.MAX_VALUE)) ? "" : (
            m_orderRules == null ? (obj == null ? "" : obj.toString()) : 
            priceRule().getPrice(obj) == null ? "" : getPriceString(obj, priceRule()));
    }
    @Override
    public Double getValue() {
        String editorValue = getInnerValue();
        // When none is allowed and S.isNull holds for the trimmed editor text, the none marker
        // Double.MAX_VALUE is returned; otherwise the base item's value is used.
        return S.isNull(S.notNull(editorValue).trim()) && isNoneAllowed() ? Double.MAX_VALUE : super.getValue();
    }

    protected PriceRule priceRule() {
       return m_orderRules.getPriceRule();
    }

    /**
     * The increment depends on the price: the value is looked up in the order rules' increment
     * table, with null or the none marker looked up as 0. The returned string is then parsed by
     * the price rule.
     */
    protected double getPriceIncrement(Double value) {
        String imncrement = m_orderRules.priceIncrementForPrice(
                value == null || value == Double.MAX_VALUE ? 0 : value);

        return priceRule().getPriceIncrement(imncrement).value();
    }

    /**
     * For denominated rules whose whole part is 0, the whole part is omitted and only a '-' is
     * kept for negative prices, so the text starts at the separator. Other rules print the signed
     * whole part first. The separator and the fraction always follow.
     */
    public static String getPriceString(Double price, PriceRule rule)  {
        StringBuilder sb = new StringBuilder();
        Price p = rule.getPrice(price); 
        if(rule.isDenominated() && (p.getMainInt() == 0)) {
            if(price < 0d) {
                sb.append('-');
            }
        } else {
            sb.append(p.getMainIntWithSign());
        }
        sb.append(p.getSeparator());
        sb.append(p.getFraction());
        return sb.toString();
    }

    @Override
    protected void startEditorFragment(Activity ctx) {
        Double  selectedValue = getValue();
        Intent res = new Intent();
        fillIntent(selectedValue, res);
        res.putExtra("branelia.activity.wheeleditor.id", getFieldDescription().fieldId());

        ITabMainProvider provider = SharedFactory.getTabMainProvider(ctx);
        if (provider != null) {
            provider.startOrderPriceWheelEditor(res);
        }
    }

    /**
     * When the controller returns null for the text, nothing is applied; the editor is reset to
     * the text of the current value.
     */
    @Override
    protected void applyValue(String textValue) {
        Price value = PriceWheelEditorController.parsePriceValue(
                textValue,
                isPriceRequired(),
                isNoneAllowed(),
                priceRule());

        if (value != null) {
            applyValue(value.valueDouble());
        } else {
            setValueInEditor(this.getString(curentValue()));
        }
    }

    @Override
    protected void applyIncrement(boolean up) {
        Double value  = getValue();
        // A missing value is treated as 0 only for choosing the increment; the controller still
        // receives the original value.
        Double increment = getPriceIncrement(value == null ? 0d : value);
        Price price = up ? PriceWheelEditorController.onPlus(value, priceRule(), increment) :
            PriceWheelEditorController.onMinus(value, priceRule(), increment);
        applyValue(price.valueDouble());
    }

    /**
     * Opens the dropdown wheel at the current value and its increment. The provider's record is
     * passed only when decorateWithBidAsk() is true, and the dialog is recorded through
     * displayingDialog().
     */
    @Override
    protected void showDropDownDialog(Activity activity, View targetView) {
        Double  value = getValue();
        PriceRule rule = priceRule();
        Price   price = rule.getPrice(value);
        double  increment = getPriceIncrement(value);
        Price   priceInc = rule.getPrice(increment);
        Dialog d = PriceWheelEditorDialogForDropDown.showDialog(
                activity,
                rule,
                price,
                priceInc,
                this,
                decorateWithBidAsk() ? m_provider.getRecord() : null,
                m_provider.contentView(),
                targetView);

        displayingDialog(d);
    }
}
