package branelia.shared.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import branelia.shared.R;
import branelia.shared.i18n.L;

import utils.S;

/**
 * A view swiping widget.
 */
public class ViewSwiper implements View.OnTouchListener, View.OnKeyListener {

	/**
	 * Minimum horizontal travel a fling needs to change page, read from an integer resource.
	 */
	private static final int SWIPE_MIN_DISTANCE = L.getInteger(R.integer.swipe_min_distance);
	
	/**
	 * A fling that drifts more than this vertically is ignored, so mostly vertical movement never
	 * turns a page.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
	/**
	 * Horizontal speed a fling must exceed, so a slow drag past the minimum distance does not turn
	 * a page.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * onBeforeChange and onAfterChange wrap each switch synchronously. onAnimationEnd comes later,
	 * once both slide animations have finished, and only for animated switches.
	 */
	public interface INotification {
		void onBeforeChange(); /* before actual change */
		void onAnimationEnd(); /* animation ended */
		void onAfterChange(); /* after actual change */
	}

	private final ViewFlipper m_viewFlipper;
	/**
	 * Set when an animated switch starts and cleared shortly after both animations end. While it
	 * is set, showNext, showPrevious and gotoPage(int) do nothing.
	 */
	private boolean m_inAnimation;
	private final Animation m_slideLeftIn;
	private final Animation m_slideLeftOut;
	private final Animation m_slideRightIn;
	private final Animation m_slideRightOut;
	private final GestureDetector m_gestureDetector;
	private final INotification m_viewChangeNotification;


	public View getCurrentView() {
		return m_viewFlipper.getCurrentView();
	}

	public boolean isThereNextPage() {
		return m_viewFlipper.getDisplayedChild() != m_viewFlipper
		.getChildCount() - 1;
	}

	public boolean isTherePrevPage() {
		return m_viewFlipper.getDisplayedChild() != 0;
	}

	public Rect getFlipperSize() {
		return new Rect(0, 0, m_viewFlipper.getWidth(),
				m_viewFlipper.getHeight());
	}

	public boolean inAnimation() {
		return m_inAnimation;
	}

	@SuppressWarnings("deprecation")
	public ViewSwiper(Activity activity, int viewFlipperId,
			INotification viewChangeNotification) {
		// The activity's content view must already be set, otherwise the flipper is not found and
		// every later call fails.
		m_viewFlipper = (ViewFlipper) activity.findViewById(viewFlipperId);
		m_slideLeftIn = AnimationUtils.loadAnimation(activity,
			R.anim.slide_left_in);
		m_slideLeftOut = AnimationUtils.loadAnimation(activity,
			R.anim.slide_left_out);
		m_slideRightIn = AnimationUtils.loadAnimation(activity,
			R.anim.slide_right_in);
		m_slideRightOut = AnimationUtils.loadAnimation(activity,
			R.anim.slide_right_out);

		// This is the deprecated constructor without a context, which is why the constructor
		// suppresses deprecation warnings.
		m_gestureDetector = new GestureDetector(new SwipeDetector());

		m_viewChangeNotification = viewChangeNotification;
	}

	public ArrayList<View> getAllViews() {
		final ArrayList<View> retVal = new ArrayList<View>();
		for (int i = 0; i < m_viewFlipper.getChildCount(); i++) {
			retVal.add(m_viewFlipper.getChildAt(i));
		}
		return retVal;
	}

	public void removeAllViews() {
		m_viewFlipper.removeAllViews();
	}

	public int getViewsCount() {
		return m_viewFlipper.getChildCount();
	}

	public View getViewAt(int index) {
		return m_viewFlipper.getChildAt(index);
	}

	public void addView(View v) {
		m_viewFlipper.addView(v);
		// Each page sends its touches to this swiper so flings on the page are detected.
		// removeView clears the listener again.
		v.setOnTouchListener(this);
	}

	public int getCurrentIndex() {
		return m_viewFlipper.getDisplayedChild();
	}

	/**
	 * Removes a view.
	 * 
	 * @param view
	 *            the view to be removed.
	 * @remarks this method raises the before and after change notifications.
	 */
	public void removeView(View view) {
		viewChangeNotify(true);
		m_viewFlipper.removeView(view);
		viewChangeNotify(false);
		view.setOnTouchListener(null);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return m_gestureDetector.onTouchEvent(event);
	}

	public boolean onTouch(View v, MotionEvent event) {
		return onTouchEvent(event);
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key releases navigate, so one press moves exactly one page. The press itself is
		// left unconsumed.
		if (event.getAction() != KeyEvent.ACTION_UP)
			return false;

		boolean retval = false;

		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			showNext();
			retval = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			showPrevious();
			retval = true;
		}

		return retval;
	}

	/**
	 * Switches to the next view.
	 * 
	 * @remarks this method triggers the change view events such as both of
	 *          before and after notifications.
	 */
	public void showNext() {
		if (inAnimation())
			return;

		if (!isThereNextPage())
			return;

		// The animations must be set before the flipper switches, because the flipper applies the
		// in and out animations that are set when the child changes.
		setupAnimation(true, false);

		viewChangeNotify(true);

		S.debug("showNext() inAnimation => true");
		// The flag is raised before the switch, so navigation requested from onAfterChange is
		// ignored until the animations finish.
		m_inAnimation = true;
		m_viewFlipper.showNext();
		viewChangeNotify(false);
	}

	/**
	 * Switches to the previous view.
	 * 
	 * @remarks this method triggers the change view events such as both of
	 *          before and after notifications.
	 */
	public void showPrevious() {
		if (inAnimation())
			return;

		if (!isTherePrevPage())
			return;

		setupAnimation(false, false);

		viewChangeNotify(true);

		S.debug("showPrevious() inAnimation => true");
		m_inAnimation = true;
		m_viewFlipper.showPrevious();
		viewChangeNotify(false);
	}

	/**
	 * Navigates to the specific item by giving its index and raises change view
	 * notification.
	 * 
	 * @param index
	 *            the index of the item to be navigated.
	 */
	public void gotoPage(int index) {
		if (!inAnimation()) {
			gotoPage(index, false);
		}
	}

	/**
	 * Navigtes to the specific item by giving its index and specialize whether
	 * suppress change view notification or not.
	 * 
	 * @param index
	 *            the index aof the item to be navigated.
	 * @param doNotNotify
	 *            specialize whether to suppress notification or not.
	 */
	@SuppressWarnings("deprecation")
	public void gotoPage(int index, boolean doNotNotify) {
		// The flag is raised only when an animation will really run. For the same index, or with
		// notifications suppressed, no animation runs and nothing would ever clear the flag.
		m_inAnimation = !doNotNotify
				&& (m_viewFlipper.getDisplayedChild() != index);
		// null stands for the current index and removes the animations, since there is no visible
		// change.
		setupAnimation(index == getCurrentIndex() ? null
				: index > getCurrentIndex(), doNotNotify);
		if (!doNotNotify)
			viewChangeNotify(true);
		S.debug("gotoPage(suppressNotification=" + doNotNotify
				+ ") pageIndex=" + index + "; displayedChild="
				+ m_viewFlipper.getDisplayedChild() + "  inAnimation => "
				+ m_inAnimation);
		// ViewFlipper wraps an out-of-range index to the other end instead of throwing.
		m_viewFlipper.setDisplayedChild(index);
		if (!doNotNotify)
			viewChangeNotify(false);
	}

	@SuppressWarnings("deprecation")
	private void setupAnimation(final Boolean toRight, boolean doNotNotify) {

		// true means a later page, which uses the left-sliding pair. Suppressed notifications also
		// mean no animation.
		boolean suppressAnimation = doNotNotify || (toRight == null);

		final Animation inAnim = suppressAnimation ? null
				: (toRight ? m_slideLeftIn : m_slideRightIn);
		m_viewFlipper.setInAnimation(inAnim);

		final Animation outAnim = suppressAnimation ? null
				: (toRight ? m_slideLeftOut : m_slideRightOut);
		m_viewFlipper.setOutAnimation(outAnim);

		if (!suppressAnimation) {

			/** notifies the animation end once both the in and out animations have ended **/
			final AtomicInteger counter = new AtomicInteger(2);
			// The same Animation objects are reused for every switch, so each listener removes
			// itself. A stale listener would otherwise decrement an old counter.
			inAnim.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					inAnim.setAnimationListener(null);
					notifyAnimationsFinishedIfNeeded(counter);
				}
			});

			outAnim.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					outAnim.setAnimationListener(null);
					notifyAnimationsFinishedIfNeeded(counter);
				}
			});
		}
	}

	@SuppressWarnings("deprecation")
	protected void notifyAnimationsFinishedIfNeeded(AtomicInteger counter) {
		// Example: the in-animation ends and the counter goes 2 to 1; the out-animation ends and
		// it goes 1 to 0. onAnimationEnd is raised once, whichever animation ends first.
		if (counter.decrementAndGet() == 0) {
			viewChangeNotify(null);

			// The flag is cleared on a later message, not at once, so navigation requested from
			// onAnimationEnd is still ignored.
			m_viewFlipper.postDelayed(new Runnable() {

				public void run() {
					m_inAnimation = false;
				}
			}, 20);
		}
	}

	/**
	 * Calls the before change, after change or animation end notification.
	 * 
	 * @param pre
	 *            Whether to call before notification or after notification.
	 * 
	 * @remarks null indicates the animation end notification must be invoked.
	 */
	private void viewChangeNotify(Boolean pre) {
		if (m_viewChangeNotification != null) {
			// null selects the animation-end callback. Without a notification object every call
			// does nothing.
			if (pre == null) {
				m_viewChangeNotification.onAnimationEnd();
			} else if (pre.booleanValue()) {
				m_viewChangeNotification.onBeforeChange();
			} else {
				m_viewChangeNotification.onAfterChange();
			}
		}
	}

	private class SwipeDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean retVal = false;

			// Exceptions from page changes, including those thrown by notification callbacks, are
			// logged and the fling is reported as not consumed.
			try {
				// Deltas are start minus end, so a right-to-left swipe gives a positive dx and
				// shows the next page.
				final float dy = (e1.getY() - e2.getY());
				final float dx = (e1.getX() - e2.getX());
				retVal = ViewSwiper.this.onFling(dx, dy, velocityX, velocityY);
			} catch (Exception e) {
				S.err(e);
			}

			return retVal;
		}
	}

	/**
	 * Handles gesture on flinging.
	 * 
	 * @param dx
	 *            delta X value.
	 * @param dy
	 *            delta Y value.
	 * @param velocityX
	 *            velocity X value.
	 * @param velocityY
	 *            velocity Y value.
	 * @return TRUE if the event was consumed, FALSE otherwise.
	 */
	protected boolean onFling(final float dx, final float dy,
			final float velocityX, final float velocityY) {

		boolean retVal = false;

		if (Math.abs(dy) > SWIPE_MAX_OFF_PATH)
			return false;
		// The negated comparison also rejects a NaN velocity.
		if (!(Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY))
			return false;

		// Example with a minimum distance of 100: dx 150 shows the next page, dx -150 the previous
		// one, and dx 50 is not consumed.
		if (dx > SWIPE_MIN_DISTANCE) {
			showNext();
			retVal = true;
		} else if (-dx > SWIPE_MIN_DISTANCE) {
			showPrevious();
			retVal = true;
		}		

		return retVal;
	}
}
