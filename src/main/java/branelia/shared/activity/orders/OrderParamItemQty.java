/*
 * Order quantity field: a wheel-editor item over Integer whose step starts at 100 and is replaced
 * by the size increment from orderRules(). Typed text, plus/minus steps and the dropdown dialog
 * all end in applyValue with an Integer produced by the integer wheel controller. update() loads
 * the quantity from order data and disables the field for a pre-submitted child order in edit
 * mode. verify() checks the value against the lot-size multiple and needs orderRules() first,
 * since it reads the stored rules.
 */
package branelia.shared.activity.orders;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import orders.AbstractOrderData;
import orders.OrderRulesResponse;
import orders.OrderStatus;

import branelia.shared.R;
import branelia.shared.activity.wheeleditor.IntegerInitValues;
import branelia.shared.activity.wheeleditor.IntegerWheelEditorDialog;
import branelia.shared.activity.wheeleditor.IntegerWheelEditorDialogForDropDown;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.ITabMainProvider;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.ui.component.IntegerWheelController;

import utils.S;

public class OrderParamItemQty extends OrderParamItemWheelEditor<Integer> {
    private OrderRulesResponse  m_rules;
    /**
     * Default step, used until orderRules() supplies the size increment.
     */
    private Integer             m_increment = 100;

    protected Integer increment() { return m_increment; }

    @Override
    protected int hiddenFocusRequesterId() {
        return R.id.hidden_focus_requester_qty;
    }

    public OrderParamItemQty(
            OrderEntryDataHolder dataHolder,
            Activity ctx,
            ArrayList<Integer> data,
            View view, 
            int labelId, 
            int qtyDropDown, 
            int qtyEditor, 
            int qtyMinus,
            int qtyPlus,
            OrderChangeCallback callback) {
        // Integer.MAX_VALUE goes in the editor id position. The caller's view ids are used only
        // for the label, dropdown, inline editor and step buttons.
        super(dataHolder, ctx, data, view, Integer.MAX_VALUE, labelId, callback, qtyDropDown, qtyEditor, qtyMinus, qtyPlus);
    }
    
    /**
     * Subclasses may return true so that minus can reach zero; by default onMinus is told that
     * zero is not allowed.
     */
    protected boolean allowZeroValue() { return false; }

    public void orderRules(OrderRulesResponse rules) {
        m_rules = rules;
        m_increment = rules.sizeIncrement();
    }

    @Override
    protected void applyValue(String textValue) {
        // With no current value, the increment is the fallback passed to parseInValue, for example
        // 100 before rules arrive.
        Integer value = curentValue();
        if (value == null) {
            value = m_increment;
        }
        applyValue(IntegerWheelController.parseInValue(textValue, value));
    }

    @Override
    protected void applyIncrement(boolean up) {
        // A missing value steps from 0. The increment is passed to the controller in two argument
        // positions.
        Integer value = curentValue();
        if (value == null) {
            value = 0;
        }
        applyValue(
                up  ? IntegerWheelController.onPlus(value, m_increment, m_increment) :
                    IntegerWheelController.onMinus(value, m_increment, m_increment, allowZeroValue()));
    }

    /**
     * Title and confirmation text are null here, unlike the full-screen and fragment editors. A
     * missing value starts the wheel at 0.
     */
    protected IntegerInitValues createInitValues() {
        Integer value = getValue();
        return new IntegerInitValues(
                null, 
                null, 
                value != null ? value : 0, 
                m_increment);
    }

    @Override
    public void checkVisibility() { 
        super.checkVisibility();
        configureCompositeDeligateIfNeeded();
    }
    
    @Override
    protected void showDropDownDialog (Activity activity, View targetView) {
        // Opens nothing while a dialog is already recorded. The listener dismisses the dialog
        // before applying the chosen value.
        if (displayingDialog() == null) {
            Intent intent = new Intent();
            intent.putExtra(
                    "branelia.activity.wheeleditor.intwheelcurvalue", 
                    createInitValues());
            IntegerWheelEditorDialog wheelDialog = createDropDownDialog(activity, intent, new IntegerWheelEditorDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, Integer neValue) {
                    dialog.dismiss();
                    OrderParamItemQty.this.applyValue(neValue);
                }
            }, dataHolder().provider().contentView(), targetView);

            displayingDialog(wheelDialog);
            wheelDialog.show();
        }
    }
    
    /**
     * Overridable factory, so subclasses can supply another dropdown dialog type.
     */
    protected IntegerWheelEditorDialog createDropDownDialog(
            Activity activity, 
            Intent intent, 
            IntegerWheelEditorDialog.OnClickListener listener, 
            ViewGroup container,
            View    targetView) {
        return new IntegerWheelEditorDialogForDropDown(activity, intent, listener, container, targetView);
    }

    @Override
    public OrderEntryDataHolder.OrderParamItemDescription getFieldDescription() { return OrderEntryDataHolder.FIELD_QUANTITY; }

    /**
     * Surrounding whitespace is trimmed first, so " 300 " gives 300. Non-numeric or empty text
     * such as "12a" gives 0.
     */
    @Override
    protected Integer getObject(String s) {
        Integer ret;
        try {
            ret = Integer.parseInt(S.notNull(s).trim());
        } catch(NumberFormatException e) {
            ret = 0;
        }
        return ret;
    }
    @Override
    protected String getString(Integer obj) {
        return obj == null ? "" : obj.toString();
    }
    @Override
    public void update(Object data) {
        AbstractOrderData orderData = (AbstractOrderData)data;
        Object quantity = orderData.getQuantity();
        setValue(quantity instanceof Integer ? (Integer)quantity : getObject(quantity != null ? quantity.toString() : ""));

        // Editing stays enabled unless all three conditions hold: edit mode, a non-null parent
        // order id, and a pre-submitted status. A null status is passed to the check as null.
        setEnabled(!inEditMode() || orderData.getParentOrderId() == null || (!OrderStatus.isPreSubmitted( orderData.getOrderStatus() != null ? orderData.getOrderStatus().toString() : null )));

        if (inlineTextEditor() != null) {
            inlineTextEditor().setText(getStringValue());
        }
    }

    @Override
    protected Intent createIntent(Activity ctx) {
        Intent res = new Intent(ctx, SharedFactory.getClassProvider().getIntegerWheelEditorActivity());
        res.putExtra("branelia.activity.wheeleditor.hasMktData", true);
        res.putExtra(
                "branelia.activity.wheeleditor.intwheelcurvalue", 
                new IntegerInitValues(
                        getFieldDescription().title(),
                        L.getString(R.string.WHEEL_CONFIRMATION_ORDER),
                        getValue(), 
                        m_increment));
        return res;
    }

    @Override
    protected void startEditorFragment(Activity ctx) {
        Intent res = new Intent();
        res.putExtra("branelia.activity.wheeleditor.hasMktData", true);
        res.putExtra("branelia.activity.wheeleditor.id", getFieldDescription().fieldId());
        res.putExtra(
                "branelia.activity.wheeleditor.intwheelcurvalue", 
                new IntegerInitValues(
                        getFieldDescription().title(), 
                        L.getString(R.string.WHEEL_CONFIRMATION_ORDER), 
                        getValue(), 
                        m_increment));

        ITabMainProvider provider = SharedFactory.getTabMainProvider(ctx);
        if (provider != null) {
            provider.startOrderIntegerWheelEditor(res);
        }
    }

    /**
     * Returns the localized lot-size error, naming the value and the required multiple, when
     * verifyRequiredMultiple is true. Otherwise, or when the value is null, it returns null.
     */
    public String verify() {
        Integer value = getValue();
        return value != null && m_rules.verifyRequiredMultiple(value) ? 
                L.getString(R.string.ORDER_SIZE_NOT_MULTIPLE_LOT_SIZE_ERR, value.toString(), m_rules.requiredMultiple().toString()) : null;
    }
}
