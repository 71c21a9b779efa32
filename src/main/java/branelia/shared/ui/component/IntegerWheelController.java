/*
 * Edits an integer with one wheel, a text field and plus/minus buttons. m_value holds the value,
 * and each input path updates it and then refreshes the text. Typed text and button steps also
 * reposition the wheel, while a wheel move only updates the text because the wheel already shows
 * the value. init must run before any input, since it builds the adapters and the button step.
 */
package branelia.shared.ui.component;

import android.text.method.DigitsKeyListener;
import android.view.ViewGroup;
import android.widget.EditText;

import utils.S;

public class IntegerWheelController extends BaseWheelEditorController<Integer> {
    /**
     * Default upper bound when the caller gives none; a starting value at or above it raises the
     * bound to Integer.MAX_VALUE - 1.
     */
    protected static final int MAX_VAL = 1000000;
    private IntegerWheelAdapter[] m_adapters;
    /**
     * Placeholder until init sets the real value.
     */
    private int m_value = 100;
    /**
     * Ten times the wheel step. Example: a step of 5 gives buttons labelled -50 and +50.
     */
    private int m_buttonStep; // step on +/- click
    
    protected IntegerWheelAdapter[] adapters() { return m_adapters; }
    protected int value() { return m_value; }
    protected void value(int value) { m_value = value; }
    public IntegerWheelController(ViewGroup container) { super(container); }
    
    public void init(Integer value, Integer step) {
        init(value, step, WheelView.DEF_VISIBLE_ITEMS, Integer.MAX_VALUE);
    }

    public void init(Integer value, Integer step, int visibleItems, int max) {
        final int _max;
        if (max != Integer.MAX_VALUE) {
            _max = max;
        } else {
            // Example: a value of 2,000,000 with no given max raises the bound to
            // Integer.MAX_VALUE - 1.
            _max = value >= MAX_VAL ? Integer.MAX_VALUE -1 : MAX_VAL;
        }
        
        m_adapters = createAdapters(
                value, 
                step,
                visibleItems,
                _max);
        m_buttonStep = step*10;
        // Set before super.init so that createWheelView overrides already see the new value.
        m_value = value;
        
        int itemsCount = m_adapters[0].getItemsCount();
        
        String minus = "-" + m_buttonStep;
        String plus = "+" + m_buttonStep;
        
        // Never asks for more visible rows than there are items. Example: 4 items with 5 requested
        // gives 4.
        int _visibleItems = itemsCount < visibleItems ? itemsCount : visibleItems; 
        
        Options options = new Options(minus, plus, _visibleItems);
        super.init(options, m_adapters);
        updateText();
    }
    
    protected void writeToBuffer(StringBuffer buffer, int value) {
        buffer.append(value);
    }
    
    protected IntegerWheelAdapter[] createAdapters(int value, int step, int visibleItems, int max) {
        // The wheel starts at step, not 0. Example: step 5 and max 100 give (100-5)/5 + 1 = 20
        // rows, from 5 to 100.
        return new IntegerWheelAdapter[] {
            new IntegerWheelAdapter(value, step, max == Integer.MAX_VALUE? MAX_VAL : max, step)
        };
    }
    
    @Override
    protected void setupTextField(EditText field) {
        if (field != null) {
            // Limits typing to unsigned whole numbers, with no sign and no decimal point.
            field.setKeyListener(new DigitsKeyListener(false, false));
        }         
    }
    
    @Override
    protected void onTextCommit(CharSequence text) {
        // Parsing falls back to the old value, then the field is rewritten in canonical form and
        // the wheel follows.
        m_value = parseValue(text, m_value);
        updateText();
        updateWheel();
    }

    protected int parseValue(CharSequence text, int value) {
        return parseInValue(text, value);
    }

    @Override
    protected void onMinus() {
        m_value = onMinus(m_value, m_buttonStep, m_adapters[0].step());
        updateText();
        updateWheel();
    }
    
    @Override
    protected void onPlus() {
        m_value = onPlus(m_value, m_buttonStep, m_adapters[0].step());
        updateText();
        updateWheel();
    }
    
    @Override
    protected void onPickerChange() {
        m_value = m_adapters[0].getValue();
        updateText();
    }

    /**
     * Rounds toward zero to a multiple of i; for example, 57 becomes 50 with i = 10.
     */
    private static int floor(int value, int i) {
        return value/i*i;        
    }
    
    /**
     * Keeps the result at least adapterStep, the wheel's lowest value, unless zero is allowed and
     * reached.
     */
    private static int verifyValue(int i, int adapterStep, boolean canBeZero) {
        return (i == 0 && canBeZero) ? i : Math.max(i, adapterStep);
    }

    protected void updateWheel() { 
        m_adapters[0].updateValue(m_value);        
        invalidateWheelHolder();
    }
    
    protected void updateText() {
        StringBuffer _buf = editBuffer();
        // The buffer is shared, so it is cleared before each render.
        _buf.setLength(0);
        writeToBuffer(_buf, m_value);
        updateText(_buf);
    }

    @Override
    public Integer getValue() {
        return m_value;
    }

    /**
     * Trims the text and parses it, keeping curVal when S.isNotNull fails or parsing throws.
     * Example: " 42 " gives 42, while "4x" gives curVal.
     */
    public static int parseInValue(CharSequence text, int curVal) {
        int result = curVal;
        String patternStr = text.toString().trim();
        if (S.isNotNull(patternStr)) {
            try {
                result = Integer.parseInt(patternStr);
            } catch (NumberFormatException ex) {
                ;
            }
        }
        return result;
    }
    
    public static int onMinus(int value, int step, int adapterStep) {
        return onMinus(value, step, adapterStep, false);
    }

    /**
     * Steps down to the previous multiple of step. Example: 57 with step 50 has mod 7 and gives
     * 50; 50 has mod 0, treated as 50, giving 0, which becomes adapterStep unless canBeZero.
     */
    public static int onMinus(int value, int step, int adapterStep, boolean canBeZero) {
        int mod = value % step;
        if (mod == 0) mod = step;
        return verifyValue(value - mod, adapterStep, canBeZero);
    }
    
    /**
     * Steps up and then rounds down to a multiple of step. Example: 57 + 50 = 107 becomes 100, and
     * 100 + 50 = 150.
     */
    public static int onPlus(int value, int step, int adapterStep) {
        return floor(verifyValue(value + step, adapterStep, false), step);
    }
}
