/*
 * Routes one parent's touches to several children with enlarged tap areas, each held as its own
 * TouchDelegate.
 */
package branelia.shared.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CompositeTouchDelegate extends TouchDelegate {
    
    private final static Rect EMPTY_RECT = new Rect();
    private final List<TouchDelegate> m_delegateList = new ArrayList<TouchDelegate>();
    
    public CompositeTouchDelegate( View delegateView) {
        super(EMPTY_RECT, delegateView);
    }
    
    public void addDelegate(final View from, final int top,
                               final int left, final int bottom, final int right) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Rect delegRect = new Rect();
                from.getHitRect(delegRect);
                // Offsets add to the edges, so enlarging needs negative top and left and positive
                // bottom and right; a left of -10 moves that edge 10 pixels out.
                delegRect.right += right;
                delegRect.left += left;
                delegRect.top += top;
                delegRect.bottom += bottom;
                TouchDelegate expander = new TouchDelegate(delegRect, from);
                m_delegateList.add(expander);
            }
        };
        // Posting defers getHitRect until after layout, so touches that arrive before the task
        // runs are not expanded.
        from.post(runnable);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        float x = event.getX();
        float y = event.getY();
        for (TouchDelegate delegate : m_delegateList) {
            // A delegate may move the event into its child's coordinates, so the original point is
            // restored before each one.
            event.setLocation(x, y);
            // Every delegate sees the event, and the result is true if any of them handled it.
            ret |= delegate.onTouchEvent(event);
        }
        return ret;
    }
    
    public void clear() {
        m_delegateList.clear();
    }

}
