/*
 * Maps row indices to the sequence min, min+step, min+2*step and so on, with the row count derived
 * from the range.
 */
package branelia.shared.ui.component;

public class IntegerWheelAdapter extends AbstractWheelAdapter {
    public static final String MINUS_ZERO = "-0";
    private final int m_step;
    private final int m_maxLength;
    private final int m_min;
    private final int m_itemsCount;
    
    public int step() { return m_step; }
    public int min()  { return m_min; }
    
    public IntegerWheelAdapter(int value, int step, int max, int min) {
        m_step = step;
        // A zero step is replaced by 1 only for counting rows.
        int divider = (m_step != 0) ? m_step : 1;
        // Example: max 100, min 10 and step 10 give 90/10 + 1 = 10 rows.
        m_itemsCount = Math.abs((max - min)/ divider + 1);
        // Width in characters of the longer of max and min, counting a minus sign.
        m_maxLength = Math.max(Integer.toString(max).length(), Integer.toString(min).length());
        m_min = min;
        updateValue(value);
    }
    
    public void updateValue(int def) {
        // Values past the end land on the last row. Example: with the range above, 500 gives index
        // 49, which becomes 9.
        currentItem( Math.min(m_itemsCount - 1, indexOf(def)) );
    }
    
    protected int indexOf(int value) {
        return (value - m_min) / m_step;
    }
    
    @Override
    public String getItem(int index) {
        String ret;
        // Indices outside the rows give null rather than an exception.
        if (index < 0 || index >= getItemsCount()) {
            ret = null;
        } else {
            ret = valueToString(getValue(index));
        }
        return ret;
    }
    
    protected String valueToString(int value) {        
        // Negative values are shown one higher: -1 shows as "-0" and -5 shows as "-4".
        return (value >= 0) ? Integer.toString(value) :  
            ((value == -1) ? MINUS_ZERO : Integer.toString(value+1)); // for min = -1
    }
    
    
    public int getValue() { return getValue(currentItem()); }
    protected int getValue(int index) { return (m_step * index) + m_min; }
    @Override
    public int getItemsCount() { return m_itemsCount; }
    @Override
    public int getMaximumLength() { return m_maxLength; }
}
