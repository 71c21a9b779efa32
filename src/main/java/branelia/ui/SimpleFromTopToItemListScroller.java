/*
 * Animates a ListView so that the item at itemsToScroll slides up from below to the top of the
 * list. After startDelay, a starter posts a runnable that reposts itself each frame, calling
 * setSelectionFromTop with a shrinking offset until it reaches 0 or has moved far enough.
 * scrollingFinished then runs after finishDelay. The subclass's isStopped is checked before
 * starting, before each repost and before the finish hook.
 */
package branelia.ui;

import android.widget.ListView;

import utils.S;

public abstract class SimpleFromTopToItemListScroller {

	private static final int MIN_SCROLL_STEP = 10;
	/**
	 * Each frame moves a twentieth of the total distance, but never less than 10 pixels.
	 */
	private static final int SCROLL_DIVISOR = 20;

	private final ListView listView;
	private final int itemsToScroll;
	private final long finishDelay;
	private final long startDelay;
	private final int itemHeight;
	private final Runnable scrollStarter = new Runnable() {
		@Override public void run() {
			if( !isStopped() ) {
				listView.clearFocus();
				// When there is nothing to scroll, the start and finish hooks still run in the
				// same order.
				if( itemsToScroll < 1 ) {
					// no need to actually do the scroll
					scrollingStarted();
					finishScrolling();
					return;
				}
				// Number of rows now visible; for example, first 3 and last 9 gives 7.
				final int scrollCount = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1;
				// Rows below the target, clamped to between 0 and the visible count; with 20
				// items, a target of 15 and 7 visible rows, this is min(7, 5) = 5.
				final int realItemsToScroll = Math.max( 0, Math.min( scrollCount, listView.getCount() - itemsToScroll) );
				// If the last row is already showing, the offset starts at 0; otherwise the target
				// starts itemsToScroll * itemHeight below the top, for example 15 * 40 = 600.
				final int startPosition = listView.getLastVisiblePosition() == listView.getCount() - 1 ? 0 :
					itemsToScroll * itemHeight;
				// With the numbers above, 600 - (7 - 5) * 40 = 520 pixels to travel.
				final int initialDistance = Math.max(0, startPosition - (scrollCount - realItemsToScroll) * itemHeight);
				// For example, 520 / 20 gives a step of 26, while a distance of 100 gives 5, which
				// is raised to 10.
				final int stepSize = Math.max( MIN_SCROLL_STEP, initialDistance / SCROLL_DIVISOR);
				scrollingStarted();
				listView.post( new Runnable() {
					private int currentPosition = startPosition;
					// Starting at MAX_VALUE means the first frame can never be mistaken for a
					// stalled one.
					private int[] lastLocation = { Integer.MAX_VALUE, Integer.MAX_VALUE };
					private int lastFirstVisible = -1;
					@Override public void run() {
						boolean sel = UiPlay.debug;
						try {
							// The offset falls by one step each frame and never goes below 0.
							currentPosition -= stepSize;
							currentPosition = Math.max(0, currentPosition);
							listView.setSelectionFromTop( itemsToScroll, currentPosition);
							// The animation continues while the offset is above both 0 and
							// startPosition - initialDistance - itemHeight; with 600, 520 and 40
							// that means while it is above 40.
							if( currentPosition > 0 
								&& currentPosition > startPosition - initialDistance - itemHeight) {
								int firstVisible = listView.getFirstVisiblePosition();
								final int[] location = new int[2];
								listView.getChildAt( 0).getLocationOnScreen(location);
								
								// If neither the first visible position nor the first child's
								// screen y changed since the last frame, the offset drops to 0, so
								// the next frame places the target at the top and finishes.
								if( firstVisible == lastFirstVisible && location[1] == lastLocation[1] ) {
									// if the selection has not changed and the location has not changed 
									// just do something forceful
									currentPosition = 0;
									if(sel) {
										lastFirstVisible = firstVisible;
										lastLocation[1] = location[1];
									}
								} else {
									lastFirstVisible = firstVisible;
									lastLocation[1] = location[1];
								}
								
								if( !isStopped() ) {
									// If the scroller is stopped at this point, no further frame
									// is posted.
									listView.post( this);
								}
								if(!sel) return;
							}
							// Reached once the offset hits 0 or passes the travel limit.
							finishScrolling();
						} catch( Exception e) {
							// for sanity try to fall back to something
							try {
								listView.setSelectionFromTop( itemsToScroll, currentPosition);
							} catch( Exception e2) {
								S.err("Fall back scroll failed", e2);
							}
							try {
								finishScrolling();
							} catch( Exception e2) {
								S.err("Fall back scroll finish failed", e2);
							}
						}
					}
				});
			}
		}

		// scrollingFinished is skipped if the scroller was stopped during finishDelay.
		protected void finishScrolling() {
			listView.postDelayed( new Runnable() {
				@Override public void run() {
					if( !isStopped() ) {
						scrollingFinished();
					}
				}
			}, finishDelay);
		}
	};
	
	public SimpleFromTopToItemListScroller( ListView listView,
			int itemsToScroll, long startDelay, long finishScrollDelay, int itemHeight) {
		this.listView = listView;
		this.startDelay = startDelay;
		this.finishDelay = finishScrollDelay;
		this.itemHeight = itemHeight;
		this.itemsToScroll = itemsToScroll;
	}
	
	/**
	 * Returning true cancels any remaining frames and hooks at the next check.
	 */
	protected abstract boolean isStopped();
	
	public void scrollingStarted() {
	}
	
	public void scrollingFinished() {
	}
	
	/** @return The number of items that will be scrolled in all. The default
	 * implementation returns the number of items passed to the constructor. */
	protected int getTargetItemCount() {
		return itemsToScroll;
	}
	
	public void startScrolling() {
		// The starter runs on the list's UI thread after startDelay milliseconds.
		listView.postDelayed( scrollStarter, startDelay);
	}
}
