package branelia.shared.activity.alrafen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Measure and layout are skipped while m_inUpdate is true, so batched row changes cause no passes:
 * a measure then keeps the last measured size.
 * The caller must reset it to get layout again.
 */
public class AlraFenTable extends LinearLayout {
    private boolean m_inUpdate;

    /**
     * True suppresses measure and layout.
     */
    public void inUpdate(boolean inUpdate) {
        m_inUpdate  = inUpdate;
    }
    
    public AlraFenTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlraFenTable(Context context) {
        super(context);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!m_inUpdate) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!m_inUpdate) {
            super.onLayout(changed, l, t, r, b);
        }
    }
    
}
