/*
 * Drop-down display-size editor that places a "hidden" label and a "show all" label next to an
 * integer wheel. Tapping either label reports the integer that m_displayParam.getObject maps from
 * that label's text. Typed text is mapped the same way by parseValue. The parameter's current text
 * is used to select the wheel item and, when it matches one of the two labels, to highlight that
 * label.
 */
package branelia.shared.activity.wheeleditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import branelia.shared.R;
import branelia.shared.activity.orders.OrderParamItemDisplaySize;
import branelia.shared.i18n.L;
import branelia.shared.ui.component.BaseWheelEditorController;
import branelia.shared.ui.component.IntegerWheelAdapter;
import branelia.shared.ui.component.IntegerWheelController;
import branelia.shared.ui.component.IntegerWheelControllerForDropDown;
import branelia.shared.ui.component.WheelView;
import branelia.shared.ui.component.WheelViewForDropDown;

import utils.S;

public class DisplayWheelEditorDialogForDropDown extends IntegerWheelEditorDialogForDropDown {
    /**
     * Set in createWheelView during the super constructor; it has no initializer, so the value
     * survives into this constructor.
     */
    private WheelViewForDropDown m_wheelView;

    private final OrderParamItemDisplaySize m_displayParam;

    public DisplayWheelEditorDialogForDropDown(Activity context, Intent intent, 
            final IntegerWheelEditorDialog.OnClickListener clickListener, ViewGroup container,
            OrderParamItemDisplaySize displayParam, View targetView) {
        super(context, intent, clickListener, container, targetView);

        // The trimmed current value drives both the wheel selection and the choice of which label
        // to highlight.
        String selectedValue = S.notNull(displayParam.getStringValue() ).trim();

        if (m_wheelView != null) {
            m_wheelView.selectedItem(selectedValue);
        }
        // parseValue reads this field, so any call it gets while the super constructor runs sees
        // null here.
        m_displayParam = displayParam;
        
        View.OnClickListener showAllHiddenListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The clicked label's own text is the key passed to getObject, so both labels
                // share this one listener.
                clickListener.onClick(DisplayWheelEditorDialogForDropDown.this, m_displayParam.getObject(
                        ((TextView) v).getText().toString() ) );
            }
        };
        
        BaseWheelEditorController<Integer> controller = controller();
        View hiddenLabel = controller.findViewById(R.id.hidden);
        hiddenLabel.setOnClickListener(showAllHiddenListener);
        
        View showAllLabel = controller.findViewById(R.id.show_all);
        showAllLabel.setOnClickListener(showAllHiddenListener);

        // The highlight uses the same drop-down background, built with a false corner flag for
        // hidden and a true flag for show all.
        if (S.equals(selectedValue, OrderParamItemDisplaySize.HIDDEN) ) {
            hiddenLabel.setBackgroundDrawable(
                    WheelViewForDropDown.makeCornersForSelectionBackground(
                            (GradientDrawable) L.getDrawable(R.drawable.wheel_val_dropdown), false) );
        } else if (S.equals(selectedValue, OrderParamItemDisplaySize.SHOW_ALL) ) {
            showAllLabel.setBackgroundDrawable(
                    WheelViewForDropDown.makeCornersForSelectionBackground(
                            (GradientDrawable) L.getDrawable(R.drawable.wheel_val_dropdown), true) );
        }
    }
    
    @Override protected ViewGroup createContent(Context context) {
        return (ViewGroup) LayoutInflater.from(context).inflate(R.layout.wheel_for_display_drop_down, null);
    }
    
    @Override
    protected void createController(ViewGroup view) {
        IntegerWheelController controller = new IntegerWheelControllerForDropDown(view) {
            @Override
            protected IntegerWheelAdapter[] createAdapters(int value, int step, int visibleItems, int max) {
                // There is a single adapter, and its getMaximumLength is widened to the longer of
                // the number width and the trimmed lengths of both label strings.
                IntegerWheelAdapter[] adapters = new IntegerWheelAdapter[] {
                        new IntegerWheelAdapter(value, step, max, step) {
                    @Override public int getMaximumLength() {
                        int maxLen = super.getMaximumLength();
                        maxLen = Math.max(maxLen, OrderParamItemDisplaySize.SHOW_ALL.trim().length() );
                        return Math.max(maxLen, OrderParamItemDisplaySize.HIDDEN.trim().length() );
                    }
                } };
                applyCurrentItem(visibleItems, adapters);
                return adapters;
            };
            
            // Empty text keeps curValue, and non-empty text goes through getObject. A text with no
            // mapping, so getObject returns null, yields Integer.MAX_VALUE.
            @Override protected int parseValue(CharSequence text, int curValue) {
                String txtVal = text.toString();
                Integer intValue;
                if (S.isNotNull(txtVal) ) {
                    intValue = m_displayParam.getObject(txtVal);
                } else {
                    intValue = curValue;
                }                
                return intValue != null ? intValue : Integer.MAX_VALUE;
            }

            @Override
            protected WheelView createWheelView() {
                WheelView wheelView = super.createWheelView();
                // The cast assumes that IntegerWheelControllerForDropDown builds a
                // WheelViewForDropDown.
                m_wheelView = (WheelViewForDropDown) wheelView;
                return wheelView;
            }

            @Override
            public void init(Integer value, Integer step, int visItems, int max) {
                // The wheel shows two fewer rows than requested; for example, 53 computed by
                // initController becomes 51.
                super.init(value, step, visItems - 2, max);
            }
        };
        controller(controller);
    }

}
