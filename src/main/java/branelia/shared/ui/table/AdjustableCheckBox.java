/*
 * A check box that delegates text sizing to the shared AdjustTextSizeLogic from FixedWidthButton,
 * feeding it each measure pass and each size change. Every constructor runs init, so the logic
 * object exists before the first measure.
 */
package branelia.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class AdjustableCheckBox extends CheckBox {
    private FixedWidthButton.AdjustTextSizeLogic m_logic;

    public AdjustableCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AdjustableCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdjustableCheckBox(Context context) {
        super(context);
        init();
    }

    private void init() {
        m_logic = new FixedWidthButton.AdjustTextSizeLogic( this);
        // A fixed margin of 35 is handed to the sizing logic.
        m_logic.margin( 35);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The logic runs before the superclass measures, so any text size it sets is used in that
        // same measure pass.
        m_logic.measure( widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        m_logic.sizeChanged( w, h, oldw, oldh);
    }

}
