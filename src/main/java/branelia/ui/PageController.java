/*
 * Wires the activity's next and previous navigation views and a row of tappable page dots to an
 * INextPrevPage listener. The constructor looks up the views and attaches the click handlers.
 * update rebuilds the dot row only when the page index or count changes. When the layout has a
 * sibling group, a CompositeTouchDelegate on it extends the touch areas of the previous and next
 * views.
 */
package branelia.ui;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import branelia.R;
import branelia.shared.util.CompositeTouchDelegate;

/** Allows a user to select a page to display. */
public class PageController {
	/**
	 * Callbacks fired on taps; gotoPage receives the zero-based index of the tapped dot.
	 */
	public static interface INextPrevPage {
		void showNextPage();
		void showPrevPage();
		void gotoPage(int pageIdx);
	}
	
	private final Activity activity;
	private INextPrevPage listener;
	/**
	 * Both start at -1, so the first update with real values never hits the unchanged check and
	 * always builds the dots.
	 */
	private int currentPage = -1;
	private int pageCount = -1;
	private ViewGroup container;

	public PageController( Activity activity, INextPrevPage listener) {
		this.activity = activity;
		this.listener = listener;
		// update uses this row without a null check, so the layout has to contain it.
		container = (ViewGroup)activity.findViewById( R.id.group_index);
		
		View nextView = activity.findViewById( R.id.pg_nav_next);
		nextView.setOnClickListener( new OnClickListener() {
			@Override public void onClick(View v) {
				listener.showNextPage();
			}
		});
		
		View prevView = activity.findViewById( R.id.pg_nav_prev);
		prevView.setOnClickListener( new OnClickListener() {
			@Override public void onClick(View v) {
				listener.showPrevPage();
			}
		});
		
		// make the page controller easier to hit
		View siblingView = activity.findViewById( R.id.group_siblings);
		// If the layout has no sibling group, no touch delegation is set up and the hit areas stay
		// at the views' own bounds.
		if( siblingView != null) {
			CompositeTouchDelegate compositeDelegate = new CompositeTouchDelegate( siblingView);
			siblingView.setTouchDelegate( compositeDelegate);
			compositeDelegate.addDelegate( prevView, -5, -20, 5, 30);
			compositeDelegate.addDelegate( nextView, -5, -30, 5, 20);
		}
	}
	
	public void update( int currentPage, int pageCount) {
		// Returning early keeps repeated calls with the same state from recreating every dot view.
		if( currentPage == this.currentPage && pageCount == this.pageCount) {
			return;
		}
		this.currentPage = currentPage;
		this.pageCount = pageCount;
		// The row is rebuilt from scratch; for example update(2, 4) gives four dots with only
		// index 2 using the current-page drawable, and a pageCount of 0 leaves it empty.
		container.removeAllViews();
		for( int i=0; i < pageCount; i++) {
			ImageView pageDotView = new ImageView(activity);
			pageDotView.setImageResource( getDotResource(i == currentPage));
			int padding = getDotPadding(); 
			pageDotView.setPadding( padding, padding, padding, padding);
			container.addView( pageDotView);
			// A final copy of the loop index gives each click listener its own page number.
			final int idx = i;
			pageDotView.setOnClickListener( new OnClickListener() {
				@Override public void onClick(View v) {
					listener.gotoPage( idx);
				}
			});
		}
	}
	
	/**
	 * setPadding takes raw pixels; subclasses can override this and getDotResource to restyle the
	 * dots.
	 */
	protected int getDotPadding() {
		return 6;
	}
	
	protected int getDotResource( boolean selected) {
		return selected ? R.drawable.page_indicator_current : R.drawable.page_indicator;
	}
}
