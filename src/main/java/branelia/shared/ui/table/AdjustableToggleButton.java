/*
 * A toggle button that passes its attributes to FixedWidthButton.AdjustTextSizeLogic and forwards
 * every measure and size change to it, so the logic can fit the text to the button. The code-only
 * constructor passes null attributes.
 */
package branelia.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class AdjustableToggleButton extends ToggleButton {

    private FixedWidthButton.AdjustTextSizeLogic m_logic;

    public AdjustableToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init( attrs);
    }

    public AdjustableToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init( attrs);
    }

    public AdjustableToggleButton(Context context) {
        super(context);
        init(null);
    }

    private void init( AttributeSet attrs) {
        m_logic = new FixedWidthButton.AdjustTextSizeLogic( this, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Called before the superclass measure, so the adjusted text size is in place when the
        // button measures itself.
        m_logic.measure( widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Forwarded after the superclass has recorded the new size.
        m_logic.sizeChanged( w, h, oldw, oldh);
    }

}
