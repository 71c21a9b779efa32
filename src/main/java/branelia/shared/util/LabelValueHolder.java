/*
 * setValue changes only the value view's text, while each color setter applies the same color to
 * both views, which are set once in the constructor.
 */
package branelia.shared.util;

import android.widget.TextView;

/**
 * Holds a label and a value TextView and styles them together.
 */
public class LabelValueHolder {
    private TextView m_label;
    private TextView m_value;

    public LabelValueHolder(TextView label, TextView value) {
        m_label = label;
        m_value = value;
    }

    public void setValue(String s) {
        m_value.setText(s);
    }

    public void setTextColor(int color) {
        m_label.setTextColor(color);
        m_value.setTextColor(color);
    }

    public void setBackgroundColor(int color) {
        m_label.setBackgroundColor(color);
        m_value.setBackgroundColor(color);
    }

}
