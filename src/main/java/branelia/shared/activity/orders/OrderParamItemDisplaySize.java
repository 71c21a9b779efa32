/*
 * Drives the display-size field of an order ticket, a quantity field where no value means show all
 * and 0 means hidden. getObject and getString map between text and values: null, Integer.MAX_VALUE
 * and Integer.MIN_VALUE print as SHOW_ALL, and 0 prints as HIDDEN. The inline editor holds those
 * two words as its hint and leaves its text empty. Values reach the base quantity item through
 * applyValue, which keeps the current value instead of a display size above the order size when
 * both are set. The wheel editors are opened with a missing value sent as Integer.MIN_VALUE.
 */
package branelia.shared.activity.orders;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;

import orders.AbstractOrderData;

import branelia.shared.R;
import branelia.shared.activity.wheeleditor.DisplayWheelEditorDialogForDropDown;
import branelia.shared.activity.wheeleditor.IntegerInitValues;
import branelia.shared.activity.wheeleditor.IntegerWheelEditorDialog;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.ITabMainProvider;
import branelia.shared.interfaces.SharedFactory;

import utils.S;

public class OrderParamItemDisplaySize extends OrderParamItemQty {
    // SHOW_ALL stands for no value (null, MAX_VALUE or MIN_VALUE), HIDDEN for 0
    public static final String SHOW_ALL = L.getString(R.string.SHOW_ALL);
    public static final String HIDDEN = L.getString(R.string.HIDDEN);

    /**
     * Returning true lets 0 through, since 0 is the HIDDEN state.
     */
    @Override
    protected boolean allowZeroValue() {
        return true;
    }

    @Override
    protected int hiddenFocusRequesterId() {
        return R.id.hidden_focus_requester_display;
    }

    public OrderParamItemDisplaySize(OrderEntryDataHolder oeData, Activity ctx, ArrayList<Integer> data, View containerView,
            int labelId, OrderChangeCallback callback) {
        super(oeData, ctx, data, containerView, labelId, R.id.DisplayDropDown, R.id.DisplayEditor, R.id.DisplayMinus, R.id.DisplayPlus, callback);
    }

    @Override
    public OrderEntryDataHolder.OrderParamItemDescription getFieldDescription() {
        return OrderEntryDataHolder.FIELD_DISPLAY_SIZE;
    }

    @Override
    public Integer getObject(String text) {
        String val = S.notNull(text).trim();
        // The null check uses the raw text, so null text gives null, as does text that equals
        // SHOW_ALL once both are trimmed.
        if (S.isNull(text) || S.equals(val, SHOW_ALL.trim())) {
            return null;
        }

        if (S.equals(val, HIDDEN.trim())) {
            return 0;
        }

        return super.getObject(val);
    }

    @Override
    protected String getString(Integer val) {
        // All three stored forms of show all print the same word, so Integer.MIN_VALUE sent to the
        // wheel and Integer.MAX_VALUE stored by applyValue both read back as SHOW_ALL.
        if (val == null || val == Integer.MAX_VALUE || val == Integer.MIN_VALUE) {
            return SHOW_ALL;
        }
        if (val == 0) {
            return HIDDEN;
        }

        return super.getString(val);
    }

    @Override
    protected void setValueInEditor(String val) {
        // The two words go in as a hint over empty text, so typing a number replaces them at once;
        // getInnerValue reads the hint back while the text stays empty.
        if (S.equals(val, SHOW_ALL) || S.equals(val, HIDDEN)) {
            EditText editText = inlineTextEditor();
            editText.setText(null);
            editText.setHint(val);
        } else {
            super.setValueInEditor(val);
        }
    }

    @Override
    protected String getInnerValue() {
        EditText editText = inlineTextEditor();
        String text = editText.getText().toString();
        CharSequence hint = editText.getHint();

        // Blank text with a non-empty hint returns the hint, which setValueInEditor sets to
        // SHOW_ALL or HIDDEN, so getObject turns it back into null or 0.
        if (S.isNull(S.notNull(text).trim()) && hint != null && !S.isNull(hint.toString())) {
            text = hint.toString();
        } else {
            text = super.getInnerValue();
        }
        return text;
    }

    @Override
    public void update(Object orderData) {
        Object d = ((AbstractOrderData) orderData).getDisplaySize();
        // An Integer is used directly; any other object is parsed from its string, and null
        // becomes empty text.
        setValue(d instanceof Integer ? ((Integer) d) : getObject(d != null ? d.toString() : ""));
    }

    @Override
    protected Intent createIntent(Activity ctx) {
        Intent intent = new Intent(ctx, SharedFactory.getClassProvider().getDisplayWheelEditorActivity());
        Integer curValue = getValue();
        intent.putExtra("branelia.activity.wheeleditor.hasMktData", true);
        // A null value goes to the wheel as Integer.MIN_VALUE, which getString shows as SHOW_ALL.
        intent.putExtra("branelia.activity.wheeleditor.intwheelcurvalue", new IntegerInitValues(getFieldDescription().title(),
                                                                     L.getString(R.string.WHEEL_CONFIRMATION_ORDER),
                                                                     curValue == null ? Integer.MIN_VALUE : curValue, 
                                                                     increment()));
        return intent;
    }

    @Override
    protected void startEditorFragment(Activity ctx) {
        // Same payload as createIntent plus the field id, handed to the tab provider; nothing
        // opens when there is no provider.
        Intent intent = new Intent();
        Integer curValue = getValue();
        intent.putExtra("branelia.activity.wheeleditor.hasMktData", true);

        intent.putExtra("branelia.activity.wheeleditor.intwheelcurvalue", new IntegerInitValues(getFieldDescription().title(),
                                                                     L.getString(R.string.WHEEL_CONFIRMATION_ORDER),
                                                                     curValue == null ? Integer.MIN_VALUE : curValue,
                                                                     increment()));
        intent.putExtra("branelia.activity.wheeleditor.id", getFieldDescription().fieldId());
        ITabMainProvider provider = SharedFactory.getTabMainProvider(ctx);
        if (provider != null) {
            provider.startOrderDisplayWheelEditor(intent);
        }
    }

    @Override
    public void checkVisibility() {
        setContainerVisible(dataHolder().isShowDisplay());
    }

    @Override
    protected void applyValue(String text) {
        // Empty text falls back to the editor hint, so confirming while SHOW_ALL or HIDDEN is
        // shown keeps that choice.
        if (S.isNull(text)) {
            EditText editText = inlineTextEditor();
            CharSequence hint = editText.getHint();
            if(hint != null && !S.isNull(hint.toString())) {
                text = hint.toString();
            }
        }
        Integer val = getObject(text);
        // Show all is stored as Integer.MAX_VALUE, not null.
        applyValue(val == null ? Integer.MAX_VALUE : val );
    }

    @Override
    public void applyValue(Integer value) {
        Integer qty = dataHolder().getOrderSize();
        // The new value is kept unless both it and the order size are set and it exceeds the size;
        // then the current value is reapplied. With an order size of 100, 50 is kept, 150 falls
        // back to the current value, and Integer.MAX_VALUE is always kept.
        super.applyValue((qty == null || value == null || value.intValue() == Integer.MAX_VALUE || qty.intValue() >= value) 
                          ? value : curentValue());
    }

    @Override
    public String getStringValue() {
        Integer value = getValue();
        // Integer.MAX_VALUE is the stored form of show all, so it prints as SHOW_ALL just like
        // null.
        return value == null || value.intValue() == Integer.MAX_VALUE ? getString(null) : super.getStringValue();
    }

    @Override
    protected IntegerWheelEditorDialog createDropDownDialog(Activity ctx, Intent intent, IntegerWheelEditorDialog.OnClickListener listener,
            ViewGroup dialogContainer, View toAnchor) {
        return new DisplayWheelEditorDialogForDropDown(ctx, intent, listener, dialogContainer, this, toAnchor);
    }

    @Override
    protected IntegerInitValues createInitValues() {
        Integer curValue = getValue();
        // A null value starts the drop-down wheel at 0, and the order size is passed along too.
        return new IntegerInitValues(null, null, curValue == null ? 0 : curValue, increment(), dataHolder().getOrderSize());
    }

    @Override
    protected void applyIncrement(boolean isAdd) {
        Integer currQty = curentValue();
        // From show all, plus goes to HIDDEN (0) and minus does nothing; from 0, minus goes back
        // to SHOW_ALL; every other value steps in the base item.
        if (currQty == null || currQty == Integer.MAX_VALUE) {
            if (isAdd) {
                applyValue(HIDDEN);
            }
        } else if (currQty == 0 && !isAdd) {
            applyValue(SHOW_ALL);
        } else {
            super.applyIncrement(isAdd);
        }
    }

}
