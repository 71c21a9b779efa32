/*
 * ScrollView that performs one initial scroll, to the top, centre or bottom, on the first layout
 * that finds a child. The position comes from scrollPosition and defaults to centre.
 */
package branelia.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CenterScrollView extends ScrollView {
    private boolean m_scrolledOnce;
    private ScrollPosition m_defaultScrollPosition = ScrollPosition.CENTER;
 
    /**
     * Takes effect only if called before the first layout that has a child.
     */
    public void scrollPosition(ScrollPosition pos) {
        m_defaultScrollPosition = pos;
    }
 
    public CenterScrollView(Context context) {
        super(context);
    }
 
    public CenterScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    public CenterScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
 
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The flag stops later layouts from overriding where the user has scrolled.
        if (!m_scrolledOnce && getChildAt(0) != null) {
            m_scrolledOnce = true;
            switch (m_defaultScrollPosition) {
                case TOP:
                    scrollTo(0, 0);
                    break;
                    
                case CENTER:        
                    // ScrollView clamps scrollTo to its range, so this lands at the bottom when
                    // the overflow is under 2000 px. Halving that gives the middle; for example, a
                    // range of 800 clamps to 800 and then goes to 400.
                    scrollTo(0, 2000);
                    scrollTo(0, getScrollY()/2);                    
                    break;
                    
                case BOTTOM:
                    scrollTo(0, 2000);
                    break;
            }
            
        }
    }
    
    public static enum ScrollPosition {
        TOP, CENTER, BOTTOM
    }
    
}
