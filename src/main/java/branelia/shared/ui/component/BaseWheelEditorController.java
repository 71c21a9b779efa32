/*
 * Ties a text field, a minus button, a plus button and a row of wheel views, all found inside one
 * container view, into a single value editor. The constructor wires hardware Enter and the soft
 * keyboard's Done action to hide the keyboard and commit the typed text. Subclasses call init to
 * label the buttons and build one WheelView per adapter, and every wheel reports its moves to
 * onPickerChange. A button click first commits the typed text and then calls onPlus or onMinus, so
 * the step applies to what the user just typed. Parsing, stepping and rendering live in the
 * subclasses' abstract hooks.
 */
package branelia.shared.ui.component;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import branelia.shared.R;
import branelia.shared.util.BaseUIUtil;

public abstract class BaseWheelEditorController<T> {
    /**
     * Reused for every render through editBuffer(); subclasses clear and refill it rather than
     * allocating a new buffer each time.
     */
    private final StringBuffer m_editBuffer = new StringBuffer();
    private View.OnClickListener m_stepListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Commit first so a typed but unconfirmed value is taken in before the step is applied
            // to it.
            commitText();
            // One listener serves both buttons, so the button is told apart by its view id.
            if (v.getId() == R.id.button_plus) {
                onPlus();
            } else if (v.getId() == R.id.button_minus) {
                onMinus();
            }
        }
    };
    private EditText m_editText;
    protected final ViewGroup m_container;
    private ViewGroup m_wheelHolder;
    /**
     * Any wheel's change goes to onPickerChange, which has to rebuild the whole value from the
     * wheels.
     */
    private final OnWheelChangedListener m_wheelListener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            onPickerChange();
        }
    };
    
    public BaseWheelEditorController(ViewGroup container) {
        m_container = container;
        // The text field is optional and most uses check it for null; the wheel holder is expected
        // to exist, because init and the wheel loops use it directly.
        m_editText = (EditText)container.findViewById(R.id.edit_wheel);
        m_wheelHolder = (ViewGroup)m_container.findViewById(R.id.layout_wheel_holder);
        
        if (m_editText != null) {
            m_editText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down of Enter from this field is handled. Returning true
                    // consumes it, while other keys and the key-up return false and get default
                    // handling.
                    if (v.getId() == R.id.edit_wheel && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                BaseUIUtil.hideVK(m_container.getContext(), m_editText.getWindowToken());
                                commitText();
                                return true;
                        }
                    }
                    return false;
                }
            });
            m_editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The soft keyboard's Done gets the same treatment as a hardware Enter.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        BaseUIUtil.hideVK(m_container.getContext(), m_editText.getWindowToken());
                        commitText();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    protected abstract void onTextCommit(CharSequence text);
    protected abstract void onMinus();
    protected abstract void onPlus();
    protected abstract void onPickerChange();
    
    protected StringBuffer editBuffer() { return m_editBuffer; }

    protected abstract void setupTextField(EditText field);
    protected ViewGroup container() { return m_container; }
    
    public abstract T getValue();
    
    public View findViewById(int id) { return m_container.findViewById(id); }

    /**
     * The holder is emptied before wheels are added, so a repeated init replaces the wheels
     * instead of adding more. Wheels are added in adapter order, and each one shares the same
     * visible-row count and change listener.
     */
    protected void init(Options options, IWheelAdapter... adapters) {
        if (m_editText != null) {
            setupTextField(m_editText);
        }
        setupButton(options.minusStep(), R.id.button_minus);
        setupButton(options.plusStep(), R.id.button_plus);
        m_wheelHolder.removeAllViews();
        for(IWheelAdapter adapter : adapters) {
            WheelView wheelView = createWheelView();
            wheelView.setAdapter(adapter);
            wheelView.setVisibleItems(options.visibleItems());
            wheelView.addChangingListener(m_wheelListener);
            
            m_wheelHolder.addView(wheelView);
        }
    }
    
    /**
     * Factory called once per adapter from init; subclasses override it to supply a different
     * wheel type.
     */
    protected WheelView createWheelView() { 
        return new WheelView(m_container.getContext());
    }
    
    protected void updateText(CharSequence text) {
        if (m_editText != null) {
            m_editText.setText(text);
        }
    }

    /**
     * If the layout has no view with this id, the label and listener are skipped.
     */
    private void setupButton(String text, int id) {
        Button button = (Button)m_container.findViewById(id);
        if (button != null) {
            button.setText(text);
            button.setOnClickListener(m_stepListener);
        }
    }
    
    /**
     * Each child is cast to WheelView, so the holder must contain only the wheels added by init.
     */
    public void invalidateWheelHolder() {
        for(int i = 0; i < m_wheelHolder.getChildCount(); i++) {
            ((WheelView)m_wheelHolder.getChildAt(i)).centerAndPopulate();
        }
    }
    
    public void applyWheelTextColor(int color) {
        for(int i = 0; i < m_wheelHolder.getChildCount(); i++) {
            ((WheelView)m_wheelHolder.getChildAt(i)).applyTextColor(color);
        }
    }    
    
    /**
     * Immutable settings for init: the two button labels and the number of rows each wheel shows.
     */
    public static class Options {
        private final String m_minusStep;
        private final String m_plusStep;
        private final int    m_visibleItems;
        
        
        public String minusStep() { return m_minusStep; }
        public String plusStep()  { return m_plusStep; }
        public int visibleItems() { return m_visibleItems; }
        
        public Options(String minusStep, String plusStep) {
            this(minusStep, plusStep, WheelView.DEF_VISIBLE_ITEMS);
        }
        
        public Options(String minusStep, String plusStep, int visibleItems) {
            m_minusStep    = minusStep;
            m_plusStep     = plusStep;
            m_visibleItems = visibleItems;
        }
    }

    public static interface Callback {
        public void onCalnceled(Object value);
        public void onSelected(Object value);
    }
    
    /**
     * Does the same walk over the wheels as invalidateWheelHolder.
     */
    public void centerWheelAndPopulate() {
        for (int i = 0; i < m_wheelHolder.getChildCount(); i++) {
            ((WheelView) m_wheelHolder.getChildAt(i)).centerAndPopulate();
        } 
    }
    
    /**
     * Passes the field's current text to the subclass. It is reached from Enter, from Done and
     * from both step buttons.
     */
    public void commitText() {
        onTextCommit(m_editText.getText());
    }
}
