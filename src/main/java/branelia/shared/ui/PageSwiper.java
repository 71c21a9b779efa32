/*
 * Pages through content in a ViewFlipper with slide animations, while subclasses supply the views
 * and the page rules. Each change calls onBeforeChange, appends the view from getView, and flips
 * with the animation pair for the chosen direction. When the in-animation ends it calls
 * onAfterChange, then the optional task, and after 200 ms removes and destroys the old view.
 * m_animationRunnig is set at the flip and cleared only by that delayed removal, so changes cannot
 * overlap and the flipper holds at most two children.
 */
package branelia.shared.ui;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import branelia.shared.R;

public abstract class PageSwiper {
	/**
	 * getView receives null for the first page, one of the two shared constants, or an index a
	 * subclass passes to showOtherPageRight or showOtherPageLeft; the constants are compared by
	 * identity.
	 */
	protected static class PageIndex {
		public static PageIndex PREV_PAGE = new PageIndex(-1);
		public static PageIndex NEXT_PAGE = new PageIndex(-2);
		
		public int index() {
			return m_index;
		}

        private final int m_index;
        public PageIndex(int index) {
            m_index = index;
        }
    }

	
    private final ViewFlipper m_viewFlipper;
    private final Animation m_slideLeftIn;
    private final Animation m_slideLeftOut;
    private final Animation m_slideRightIn;
    private final Animation m_slideRightOut;
    /**
     * Requests made while this is true are dropped, not queued.
     */
    private boolean m_animationRunnig;

    public boolean isAnimationRunnig() {
		return m_animationRunnig;
	}
	
	public PageSwiper(Activity parent, int flipperResId) {
		m_viewFlipper = (ViewFlipper)parent.findViewById(flipperResId);
		
		m_slideLeftIn = AnimationUtils.loadAnimation(parent, R.anim.slide_left_in);
		m_slideLeftOut = AnimationUtils.loadAnimation(parent, R.anim.slide_left_out);
		m_slideRightIn = AnimationUtils.loadAnimation(parent, R.anim.slide_right_in);
		m_slideRightOut = AnimationUtils.loadAnimation(parent, R.anim.slide_right_out);
		
        // getView runs during this constructor, before subclass field initializers, so overrides
        // must not depend on subclass fields.
        View welcomeView = getView(null);

        m_viewFlipper.addView(welcomeView);
	}
    
    public void requestFocus() {
    	m_viewFlipper.requestFocus();
    }
	
	protected abstract boolean isThereNextPage();
	protected abstract boolean isTherePrevPage();
	protected abstract View getView(PageIndex index);
	protected abstract void onBeforeChange(PageIndex index);
	protected abstract void onAfterChange(PageIndex index);
	
	protected void destroyView(final View viewForClean) {}
	
	/**
	 * A swipe with isRight true goes to the next page; any other swipe goes back.
	 */
	public void onSwipe(boolean isRight) {
        if (isRight) {
            showNext();
        } else {
        	showPrevious();
        }
	}
	
	public void showNext() {
		showNext(null);
	}
	
	/**
	 * The task runs only if a change actually starts; it is dropped when there is no next page or
	 * an animation is running.
	 */
	public void showNext(final Runnable task) {
		if (isThereNextPage()) {
			showOtherPageRight(PageIndex.NEXT_PAGE, task);
		}
	}
	
    public void showPrevious() {
    	if (isTherePrevPage()) {
    		showOtherPageLeft(PageIndex.PREV_PAGE, null);
    	}
    }
    
    /**
     * Moving right uses the left-sliding pair, and moving left uses the right-sliding pair.
     */
    protected void showOtherPageRight(final PageIndex index, final Runnable task) {
    	showOtherPage(index, m_slideLeftIn, m_slideLeftOut, task);
    }
    
    protected void showOtherPageLeft(final PageIndex index, final Runnable task) {
    	showOtherPage(index, m_slideRightIn, m_slideRightOut, task);
    }
    
	private void showOtherPage(final PageIndex index, Animation animIn, Animation animOut, final Runnable task) {
		if( m_animationRunnig) {
			// if animation is currently running just ignore
			return;
		}

		// onBeforeChange runs before getView for the same index, so the view can reflect the
		// updated state.
		onBeforeChange(index);
		
        // The new view always goes after the current one, and the flipper always moves forward,
        // even when going back.
        m_viewFlipper.addView(getView(index));

        // Captured before the flip so the outgoing view can be removed later.
        final View currentView = m_viewFlipper.getCurrentView();

        m_viewFlipper.setInAnimation(animIn);
        m_viewFlipper.setOutAnimation(animOut);
        
        // The Animation objects are shared across changes, so the listener is replaced each time
        // and cleared once it fires.
        setupAnimationEnd(animIn, currentView, task, index);

        m_animationRunnig = true;

        m_viewFlipper.showNext();
	}

	private void setupAnimationEnd(Animation animIn, final View currentView, final Runnable task, final PageIndex index) {
		animIn.setAnimationListener(new AnimationEndListener() {
            public void onAnimationEnd(Animation animation) {
            	animation.setAnimationListener(null);
            	animationFinished(currentView, task, index);
            }
        });
	}

	private void animationFinished(final View currentView, final Runnable task, PageIndex index) {
		// Clearing the animations keeps later flipper changes made outside this class unanimated.
		m_viewFlipper.setInAnimation(null);
		m_viewFlipper.setOutAnimation(null);
		m_viewFlipper.requestFocus();
		
		onAfterChange(index);
		if (task != null) {
			task.run();
		}
		
        //removing viewFlipper child after 200 ms.
        m_viewFlipper.postDelayed(new Runnable() {
            public void run() {
            	m_viewFlipper.removeView(currentView);
            	destroyView(currentView);
            	// The flag drops only after the old view is gone, so a new change never adds a
            	// third child.
            	m_animationRunnig = false;
            }
        }, 200);
	}
    
    /**
     * Empty start and repeat callbacks leave only onAnimationEnd to implement.
     */
    private abstract class AnimationEndListener implements Animation.AnimationListener
    {
        public void onAnimationRepeat(Animation animation)
        {}

        public void onAnimationStart(Animation animation)
        {}
    }
}
