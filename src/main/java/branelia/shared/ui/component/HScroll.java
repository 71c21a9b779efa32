/*
 * Horizontal scroll view that turns a drag past an edge into a swipe event. It records the finger
 * and scroll positions at the start of a gesture, and on release compares how far the finger moved
 * with how far the content scrolled. If the gap exceeds the tolerance and the gesture started at
 * the matching edge, or nothing can scroll, the listener is told the direction. onKey gives the
 * same edge notification for key navigation when the view is already at an edge.
 */
package branelia.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import branelia.shared.util.BaseUIUtil;

public class HScroll extends HorizontalScrollView {
    public interface IHScrollListener {
        public void onSwipe(boolean isRight);
    }
    
    /**
     * Computed once when the class loads: a quarter of the screen's shortest side.
     */
    private static final float TOLERANCE = (float)(BaseUIUtil.screenShortestSide() * 0.25);
    
    /**
     * Float.MAX_VALUE marks that no gesture start has been recorded yet.
     */
    private float m_touchXStart = Float.MAX_VALUE;
    private int m_scrollXStart;
    private IHScrollListener m_listener;
    
    public HScroll(Context context) {
        super(context);
    }
    
    public HScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    
    }
    
    public HScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setHScrollListener(IHScrollListener listener) {
        m_listener = listener;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both the intercept path and the touch path feed the tracker, so gestures are seen
        // whether or not a child handles them.
        onMotionEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        onMotionEvent(ev);
        return super.onTouchEvent(ev);
    }
    
    private void onMotionEvent(MotionEvent ev) {
        int actionType = ev.getAction() & MotionEvent.ACTION_MASK;
        // A MOVE with no recorded start also starts tracking, which covers gestures whose DOWN
        // never reached this view.
        if ((actionType == MotionEvent.ACTION_DOWN) || ((actionType == MotionEvent.ACTION_MOVE) && (m_touchXStart == Float.MAX_VALUE)) ) {
            onStart(ev);
        } 
        if (actionType == MotionEvent.ACTION_UP ) {
            onUp(ev);
        }
    }

    protected void onStart(MotionEvent ev) {
        m_touchXStart = ev.getX();
        m_scrollXStart = getScrollX();
    }
    
    private void onUp(MotionEvent ev) {
        float touchX = ev.getX();
        int scrollX = getScrollX();
        
        // Dragging right lowers scrollX, so scrollDelta is positive when the content follows the
        // finger. Example: a finger move of +300 while scrollX stays at 0 gives deltaDelta 300; if
        // the content scrolls along, the two deltas cancel.
        float touchDelta = touchX - m_touchXStart;
        int  scrollDelta = m_scrollXStart - scrollX;
        float deltaDelta = touchDelta - scrollDelta; 
        
        int scrollMax = getScrollMax();
        int width = getChildWidth();
        
        if (deltaDelta > TOLERANCE) {
            // A rightward drag reports a left swipe only when the gesture began within 10% of the
            // child width of the left edge. Example: with a width of 1000, the start scrollX must
            // be under 100.
            if (scrollMax < 1 || Math.abs(m_scrollXStart) < width * 0.1) { // move to left max
                notify(false);
            }
        } else if (deltaDelta < -TOLERANCE) {
            // Mirror case: a leftward drag counts only when the start was within 10% of the width
            // of the right edge.
            if (scrollMax < 1 || Math.abs(m_scrollXStart - scrollMax) < width * 0.1) {
                notify(true);
            }
        }
        
        // Reset so that the next MOVE without a DOWN records a fresh start.
        m_touchXStart = Float.MAX_VALUE;
    }

    private void notify(boolean isRight) {
        if (m_listener != null) { m_listener.onSwipe(isRight); }
    }

    /**
     * Reports a swipe only when the view is already at the matching edge, so a key press first
     * scrolls normally.
     */
    public void onKey(boolean isRight) {
        int scrollX = getScrollX();
        if (isRight) {
            int scrollMax = getScrollMax();
            if (scrollX >= scrollMax) {
                notify(true);
            }
        } else {
            if (scrollX == 0) {
                notify(false);
            }
        }
    }

    /**
     * Returns -1 when there is no child or it has no width, and a negative number when the child
     * is narrower than the viewport; callers treat anything below 1 as not scrollable. Example: a
     * child 1200 wide in an 800-wide view with no padding gives 400.
     */
    protected int getScrollMax() {
        int width = getChildWidth();
        int ret = -1;
        if (width > 0) {
            int scrollWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            ret = width - scrollWidth;
        }
        return ret;
    }
    
    private int getChildWidth() {
        View view = getChildAt(0);
        return view != null ? view.getWidth() : -1;
    }
}
