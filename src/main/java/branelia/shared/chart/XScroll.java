/*
 * Scroll view that can block user and programmatic scrolling through bit flags kept in
 * m_stopScroll, and reports vertical over-drags at either end to a listener. Each touch passes
 * through allowScrolling, which tracks whether a finger is down, resets the overscroll detector
 * when the finger lifts, and on each move feeds the detector through notifyListener. Until the
 * first onLayout sets LAYOUT_DONE, isScrollBitSet reports every flag as set, so touch scrolling
 * and size-change handling are held back. resetStopScroll clears LAYOUT_DONE too, so the next
 * layout is needed again.
 */
package branelia.shared.chart;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import branelia.shared.util.BaseUIUtil;

import utils.S;
import utils.StringUtils;

public class XScroll extends ScrollView {
	/**
	 * Minimum finger travel for an over-drag: 12% of the longest screen side; with a 2000 px side
	 * that is 240 px.
	 */
	private static final float TOLERANCE = (float) (BaseUIUtil.screenLongestSide() * 0.12);
	private static String LOG_PREFIX = "xScroll:";

	/**
	 * Distinct bits combined in m_stopScroll; callers set them with stopScroll and clear them with
	 * allowScroll, while USER_DOWN and LAYOUT_DONE are managed inside this class.
	 */
	public static long USER_SCROLLING = 1;
	public static long PROGRAMM_SCROLLING = 2;
	public static long RESIZE = 4;
	public static long USER_DOWN = 32768;
	private static long LAYOUT_DONE = 65536;

	public static enum OverScrollType {
		TOP_OVERSCROLLED, BOTTOM_OVERSCROLLED, NONE
	}

	public interface IXScrollListener {

		void onOverscroll(OverScrollType val);
	}

	private static class OverScrollDetector {
		private OverScrollType m_lastReportedOverScroll = OverScrollType.NONE;
		private float m_overscrollDragStart = Float.MAX_VALUE;

		/**
		 * The drag start is recorded on DOWN, or on the first MOVE if no DOWN was seen; a later
		 * MOVE past TOLERANCE gives a direction. For example, start 1000 and current 700 give
		 * yDiff 300 > 240, which is BOTTOM_OVERSCROLLED. A direction is reported once until it
		 * changes, and only while scrollY is at 0 or at maxScrollY.
		 */
		OverScrollType onScrollChanged(int scrollY, int maxScrollY, MotionEvent ev) {
			OverScrollType scrollFromTouchEvent = OverScrollType.NONE;

			if (ev != null) {
				if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE && m_overscrollDragStart == Float.MAX_VALUE) {
					m_overscrollDragStart = ev.getY();
				}

				if (ev.getAction() == MotionEvent.ACTION_MOVE && m_overscrollDragStart != Float.MAX_VALUE) {

					final float yDiff = m_overscrollDragStart - ev.getY();
					if (Math.abs(yDiff) > TOLERANCE) {
						if (yDiff > 0) {
							scrollFromTouchEvent = OverScrollType.BOTTOM_OVERSCROLLED;
						} else {
							scrollFromTouchEvent = OverScrollType.TOP_OVERSCROLLED;
						}
					}
				}
			}

			/**
			 * Filtering out the same touch events we've reported already
			 */
			if (scrollFromTouchEvent != OverScrollType.NONE && 
					m_lastReportedOverScroll == scrollFromTouchEvent) {
				return OverScrollType.NONE;
			}

			if (scrollFromTouchEvent == OverScrollType.NONE) {
				return OverScrollType.NONE;
			}

			/**
			 * Filtering out touch events fired already within the scrollable area
			 */
			if (scrollY > 0 && scrollY < maxScrollY) {
				m_lastReportedOverScroll = OverScrollType.NONE;
				m_overscrollDragStart = Float.MAX_VALUE;
				return OverScrollType.NONE;
			}

			m_lastReportedOverScroll = scrollFromTouchEvent;

			if (S.debugEnabled()) {
				S.debug(StringUtils.concatAll("OverScroll ", m_lastReportedOverScroll));
			}

			return m_lastReportedOverScroll;
		}

		void clear() {
			m_lastReportedOverScroll = OverScrollType.NONE;
			m_overscrollDragStart = Float.MAX_VALUE;
		}
	}

	private int m_paddingBottom;
	private int m_paddingTop;

	private IXScrollListener m_scrollListener;

	private long m_stopScroll;

	private OverScrollDetector m_overScrollDetector = new OverScrollDetector();

	public XScroll(Context context) {
		super(context);
	}

	public XScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(IXScrollListener l) {
		m_scrollListener = l;
	}

	public void stopScroll(long stop) {
		m_stopScroll |= stop;
		invalidate();
	}

	public void allowScroll(long stop) {
		m_stopScroll &= ~stop;
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean allowScrolling = allowScrolling(ev);

		// While scrolling is blocked, false keeps the touch with the children instead of letting
		// this view intercept it.
		return allowScrolling ? super.onInterceptTouchEvent(ev) : false;

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean allowScrolling = allowScrolling(ev);

		// A blocked touch is still reported as consumed, and an IllegalArgumentException from the
		// base handler is swallowed with the same result.
		if (allowScrolling) {
			try {
				return super.onTouchEvent(ev);
			} catch (IllegalArgumentException ex) {
			}
		}

		return true;

	}

	private boolean allowScrolling(MotionEvent ev) {
		boolean allowMotion = true;
		int action = ev.getAction();


		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
			m_overScrollDetector.clear();
		}

		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_OUTSIDE) {
			m_stopScroll &= ~USER_DOWN;
		} else if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			m_stopScroll |= USER_DOWN;
		}

		if (isScrollBitSet(USER_SCROLLING)) {
			allowMotion = false;
		} else if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
			int scrollY = getScrollY();
			notifyListener(scrollY, ev);
		}

		return allowMotion;
	}

	@Override
	public void scrollTo(int x, int y) {
		// Programmatic scrolling is skipped while PROGRAMM_SCROLLING is set, unless a finger is
		// down.
		if (!isScrollBitSet(PROGRAMM_SCROLLING) || isScrollBitSet(USER_DOWN)) {
			super.scrollTo(x, y);
		}
	}

	@Override
	public void scrollBy(int x, int y) {
		if (!isScrollBitSet(PROGRAMM_SCROLLING) || isScrollBitSet(USER_DOWN)) {
			super.scrollBy(x, y);
		}
	}

	private boolean isScrollBitSet(long scrollBit) {
		// Reports true if the bit is set or if no layout has completed yet.
		return ((m_stopScroll & scrollBit) > 0 || (m_stopScroll & LAYOUT_DONE) == 0);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		m_stopScroll |= LAYOUT_DONE;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Size changes are not passed to the base class while programmatic scrolling is blocked or
		// before the first layout.
		if (!isScrollBitSet(PROGRAMM_SCROLLING))
			super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Reports the overscroll state for the current scroll position to the listener.
	 * 
	 * @param y
	 */
	public void notifyListener(int y, MotionEvent ev) {
		IXScrollListener listener = m_scrollListener;
		if (listener != null) {
			listener.onOverscroll(m_overScrollDetector.onScrollChanged(y, getXScrollRange(), ev));
        }
    }

    /**
     * Child height minus the visible height less the recorded insets: a 3000 px child in a 1000 px
     * view with insets 100 and 50 gives 3000 - 850 = 2150.
     */
    private int getXScrollRange() {
        int scrollRange = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            scrollRange = Math.max(0, child.getHeight() -
                    (getHeight() - m_paddingBottom - m_paddingTop));
        }
        return scrollRange;
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Insets are recorded only when the base call reports it used them.
        boolean result = super.fitSystemWindows(insets);
        if (result) {
            m_paddingBottom = insets.bottom;
            m_paddingTop = insets.top;
        }
        return result;
    }

    private static void log(String log) {
		S.log(LOG_PREFIX + log, true);
	}

	protected void resetStopScroll() {
		// Clears LAYOUT_DONE as well, so every flag counts as set until the next onLayout.
		m_stopScroll = 0;
	}

}
