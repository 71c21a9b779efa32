package branelia.shared.ui.table;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.TextView;

import branelia.shared.ui.BaseDrawable;

public class MktDataColumnDrawable extends BaseDrawable {
    public interface IRealWidthTextView {
        public TextView getTextViewForBg();
        public float textWidth();
    }

    private final IRealWidthTextView m_parent;
    private int m_background;
    private final Rect m_bounds = new Rect();

    public MktDataColumnDrawable( IRealWidthTextView parent) {
        m_parent = parent;
    }

    public void background(int bg) {
        m_background = bg;


    }

    public void doCustomDraw( Canvas g) {
        draw( g);
    }

    /**
     * Draw the background of the cell considering the configured text width
     * of the IRealWidthTextView interface.
     */
    @Override public void draw( Canvas canvas) {
        // Works on a copy, so padding and width shrinking never alter the drawable's own bounds.
        copyBounds( m_bounds); // get a copy of the bounds

        if ( m_parent != null && m_parent.getTextViewForBg() != null) {
            TextView v = m_parent.getTextViewForBg();
            m_bounds.right = m_bounds.right - v.getPaddingRight();
            m_bounds.left = m_bounds.left + v.getPaddingLeft();
            m_bounds.bottom = m_bounds.bottom - v.getPaddingBottom();
            m_bounds.top = m_bounds.top + v.getPaddingTop();

            // shrink the bounds to the text width on the side given by the gravity
            if ( (v.getGravity() & Gravity.RIGHT) == Gravity.RIGHT) {
                // Right gravity: the background spans textWidth leftwards from the padded right
                // edge, clamped at 0. For example, right 100 and width 30 give left 70.
                m_bounds.left = Math.max( (int) (m_bounds.right - m_parent.textWidth()), 0);
            } else if ( ( v.getGravity() & Gravity.LEFT) == Gravity.LEFT) {
                // Left gravity: right becomes textWidth counted from the padded left edge; for
                // example, left 10 and width 30.6 give right 40. Other gravities keep the full
                // padded bounds.
                m_bounds.right = Math.max( (int) ( m_bounds.left + m_parent.textWidth()), 0);
            }
        }

        // Until background() is called the colour is 0, which is fully transparent.
        PAINT.setColor(m_background);
        canvas.drawRect( m_bounds, PAINT);
    }

}
