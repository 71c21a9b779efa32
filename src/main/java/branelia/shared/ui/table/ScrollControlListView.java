/*
 * ListView that can defer a setSelection until after its next layout, and that logs and swallows
 * any error thrown while it handles touch events. A caller stores the target position,
 * layoutChildren posts the scroll task, and the task selects that position and clears the pending
 * value.
 */
package branelia.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import utils.S;

public class ScrollControlListView extends ListView {
	private Integer m_scrollToAfterLayout;
	/**
	 * Copies the pending position before clearing it, so one request produces one scroll.
	 */
	private final Runnable SCROLL_TASK = new Runnable() {
		@Override public void run() {
			Integer scrollTo = m_scrollToAfterLayout;
			if ( scrollTo != null ) setSelection( scrollTo );
			m_scrollToAfterLayout = null;
		}
	};
	
	
	public ScrollControlListView(Context context) {
		super(context);
	}

	public ScrollControlListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollControlListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public Integer scrollToAfterLayout() {
		return m_scrollToAfterLayout;
	}

	public void scrollToAfterLayout(Integer scrollTo) {
		m_scrollToAfterLayout = scrollTo;
	}
	
	/**
	 * Posting instead of selecting directly lets the current layout pass finish before the
	 * selection moves.
	 */
	@Override protected void layoutChildren() {
		super.layoutChildren();
		if ( m_scrollToAfterLayout != null ) post( SCROLL_TASK );
	}
	
	@Override public boolean onTouchEvent(MotionEvent ev) {
		// Returns false when the base handler throws.
		boolean res = false;
		try {
			res = super.onTouchEvent( ev );
		} catch (Throwable e) { S.err( "onTouchEvent error caught!", e ); }
		
		return res;
	}
}
