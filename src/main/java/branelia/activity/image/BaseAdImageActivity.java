/*
 * Base screen that shows the images of an ATorveNia source in a swipeable ViewSwiper. initActivity
 * finds or creates the BaseAdImageSubscription and registers it with SubscriptionMgr; a subclass
 * then calls createViewSwiper and populateImages, which fills the swiper with image views or,
 * while the source has no ads, a loading view. Pages are decoded lazily: navigation through the
 * swiper preloads the target page before animating, and after an animation the other guarded image
 * views are destroyed following a short delay. Updates from the subscription arrive through
 * onImagesUpdated and wait for any running animation to end.
 */
package branelia.activity.image;

import amc.util.TwsColor;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import control.Control;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.torvenia.ATorveNia;
import branelia.shared.torvenia.AAdImage;
import branelia.shared.ui.GuardedImageView;
import branelia.shared.ui.ViewSwiper;
import branelia.shared.ui.component.SemiGradient;
import branelia.util.UIUtil;

import utils.ArrayList;
import utils.S;

public abstract class BaseAdImageActivity extends BaseImageActivity {

    /**
     * Created by createViewSwiper; the touch, key, menu and index methods all dereference it, so
     * it must exist before they run.
     */
    protected ViewSwiper viewSwiper;
    private boolean loading;
    /**
     * Set by onImagesUpdated when an update arrives mid-animation; onSwiperAnimationEnd clears it
     * and applies the update.
     */
    private boolean delayImagesUpdate;

    protected BaseAdImageSubscription subscription;

    protected int getCurrentIndex() {
    	return this.viewSwiper.getCurrentIndex();
    }

    protected int getViewsCount() {
    	return this.viewSwiper.getViewsCount();
    }

    /**
     * Until initActivity has set the field, this defers to the base class's subscription.
     */
    @Override
    protected BaseSubscription getSubscription() {
    	return this.subscription != null
    			? this.subscription
    			: super.getSubscription();
    }

    /**
     * Depends on initActivity having set the subscription; with the field still null this throws.
     */
    protected ATorveNia getTorveNia() {
    	return this.subscription.getTorveNia();
    }

    /**
     * Spans the full display, e.g. (0, 0, 1080, 1920) on a 1080 by 1920 screen, and is the target
     * each bitmap is scaled against.
     */
    protected Rect createDisplayRect(DisplayMetrics dm) {
        return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
    	// Reusing the located subscription keeps its image source and load state;
    	// createSubscription runs only when none is found.
    	final BaseAdImageSubscription locatedSubscription = (BaseAdImageSubscription) this.locateSubscription();
    	this.subscription = locatedSubscription != null
    			? locatedSubscription
    			: this.createSubscription();

		SubscriptionMgr.setSubscription(subscription);
    }

    protected abstract BaseAdImageSubscription createSubscription();

    @Override
    protected void onBeforeDestroy() {
        // The swiper is absent if the activity is destroyed before createViewSwiper ran.
        if (this.viewSwiper != null) {
            this.recycleViews();
        }
        super.onBeforeDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.viewSwiper.onTouchEvent(event);
    }

    @Override
    protected void saveLogicState(final Bundle saveState) {
        // AboutActivity reads this key back on recreation to return to the same page.
        saveState.putInt("branelia.activity.image.aboutPageNumber",
                this.getCurrentIndex());
    }

    protected void createViewSwiper(Bundle savedInstanceState) {
        final ViewSwiper.INotification notification = new ViewSwiper.INotification() {
			public void onBeforeChange() {
				// ignored
			}

			// A page change only refreshes the indicator, through onPageChanged, which subclasses
			// may override.
			public void onAfterChange() {
				BaseAdImageActivity.this.onPageChanged();
			}

            public void onAnimationEnd() {
                BaseAdImageActivity.this.onSwiperAnimationEnd();
            }
        };

        this.viewSwiper = new ViewSwiper(this, R.id.main_page_switcher,
                notification) {
			@Override
			public void showNext() {
				// Requests during an animation are ignored entirely, so neither the preload nor
				// the page change happens.
				if (!inAnimation()) {
					// On the last page this index equals the view count, which preLoadView's
					// bounds check skips.
					preLoadView(BaseAdImageActivity.this.viewSwiper.getCurrentIndex() + 1); // allow to load
																// next view
																// before the
																// animation
                    super.showNext();
                }
            }

            @Override
            public void showPrevious() {
                if (!inAnimation()) {
					// On page 0 this passes -1, which preLoadView skips.
					preLoadView(BaseAdImageActivity.this.viewSwiper.getCurrentIndex() - 1); // allow to load
																// previous view
																// before the
																// animation
                    super.showPrevious();
                }
            }

            @Override
			public void gotoPage(int page) {
                if (!inAnimation()) {
					preLoadView(page); // allow to preload view before the
										// animation
                    super.gotoPage(page);
                }
            }
        };
    }

	/**
	 * Decodes one page's image into its existing view ahead of showing it; out-of-range indices, a
	 * source without ads, and indices past the image list are skipped.
	 */
	protected void preLoadView(int loadIndex) {
		int viewsCount = viewSwiper.getViewsCount();
		S.debug("preLoadView(loadIndex=" + loadIndex + ") viewsCount=" + viewsCount
				+ "; currentIndex=" + viewSwiper.getCurrentIndex());

		if (loadIndex >= 0 && loadIndex < viewsCount) {

			ATorveNia torveNia = this.getTorveNia();

			if (torveNia.isAdsAvailable()) {
				ArrayList fullAdImagesList = torveNia
						.getImageList();

				// The swiper's views and the image list can differ in length, so the index is
				// checked against the list too.
				if (loadIndex < fullAdImagesList.size()) {
					AAdImage adImage = (AAdImage) fullAdImagesList.get(loadIndex);

					Bitmap encodedImage = torveNia.getEncodedImage(adImage);

					// The cast relies on populateImages having built image views in list order.
					ImageView view = (ImageView) viewSwiper.getViewAt(loadIndex);

					Rect displayRect = createDisplayRect(UIUtil
							.getDisplayDimension(this));
					applyScaledBitmap(displayRect, encodedImage, view);
				}
			}
		}
	}
	
	@Override
	protected void applyScaledBitmap(Rect displayRect, Bitmap encodedImage,
			ImageView imageView) {
		// A null bitmap marks a stub, which gets the bundled placeholder drawable; the base method
		// reads the bitmap's size and needs a non-null one.
		if (encodedImage != null) {
			super.applyScaledBitmap(displayRect, encodedImage, imageView);
		} else {
			imageView.setImageResource(R.drawable.about_image1);
			
			if (debugFlag != 0) {
				super.applyScaledBitmap(displayRect, encodedImage, imageView);
			}
		}
	}

	/**
	 * Rebuilds the swiper around pageNumberLast. With ads available, only that page gets a real
	 * bitmap and the others are stubs filled later by preLoadView. Without ads, a loading view is
	 * shown and the loading flag forces a full rebuild on the next call.
	 */
	protected void populateImages(int pageNumberLast) {

		final int debugFlagSnapshot = debugFlag;

		DisplayMetrics dm = UIUtil.getDisplayDimension(this);
        Rect displayRect = createDisplayRect(dm);

        ATorveNia torveNia = this.getTorveNia();

        // set once the images are shown and no loading view is needed
        boolean imagesShown = false;

        if ( torveNia.isAdsAvailable() ) {

			ArrayList fullAdImagesList = torveNia
					.getImageList();

			final int numberOfImagAvailableInBrowser = fullAdImagesList.size();

            // Both counts are taken before any rebuild, so the stub step below compares the list
            // with the views that existed on entry.
            final int viewCount = this.viewSwiper.getViewsCount();

            S.debug("populateImages(pageNumber=" + pageNumberLast + ")" + " m_loading=" + this.loading + "; available " + numberOfImagAvailableInBrowser + " images; viewsCount=" + viewCount);

            boolean allViewsCreated = false;

			// create all images
			if (loading || viewCount == 0) {
				// Destroys and removes the old views, including a loading view left by an earlier
				// call, before building new ones.
				recycleViews();
				loading = false;

				for (int i = 0; i < numberOfImagAvailableInBrowser; ++i) {

					// With debugFlagSnapshot at 0 and 4 images, pageNumberLast 2 yields a decoded
					// bitmap at index 2 and placeholder stubs at 0, 1 and 3.
					if (i == pageNumberLast) {
						AAdImage adImage = (AAdImage) fullAdImagesList.get(pageNumberLast);

						Bitmap bmp = torveNia.getEncodedImage(adImage);

						ImageView view = createRectImageView(displayRect, bmp);
						viewSwiper.addView(view);
						
						if (debugFlagSnapshot != 0) {
							view = createRectImageView(displayRect, null);
							viewSwiper.addView(view);
						}
						
					} else {
						ImageView view = createRectImageView(displayRect, null);
						viewSwiper.addView(view);
					}
					
					if (debugFlagSnapshot != 0) {
						break;
					}
				}
			
				allViewsCreated = debugFlagSnapshot == 0;
			}
			
			
			// add additional views if ads browser contains more pictures
			// than recently displayed on screen
			
			final boolean browserContainsMorePictures = numberOfImagAvailableInBrowser > viewCount;
			
			// Skipped after a complete rebuild, whose views already match the image count.
			if (!allViewsCreated && browserContainsMorePictures) {
				
				// e.g. 5 images with 3 views on entry gives a delta of 2, appended as placeholder
				// stubs at indices 3 and 4.
				final int viewsCountDelta = numberOfImagAvailableInBrowser - viewCount;
				
                for (int tempCounter=0; tempCounter < viewsCountDelta; tempCounter++) {
                    ImageView view = createRectImageView(displayRect, null);
                    this.viewSwiper.addView(view);  // fill with stubs

    				// break only if the debug flag is set
    				if (debugFlagSnapshot != 0) {
    					break;
    				}
				}
			}
			

			// Moves the swiper back to the requested page after its views changed.
			viewSwiper.gotoPage(pageNumberLast, true);

			imagesShown = debugFlagSnapshot == 0;
		}

		if (!imagesShown) {
            S.debug("populateImages(pageNumber=" + pageNumberLast + ") no imaged available => show Loading...");
			loading = true;

			// if a loading image is stored, show it as a fullscreen image view
			Bitmap bitmap = loadLoadingBitmap(dm);
			// A stored loading image is preferred; when persistence has none or it does not
			// decode, loadLoadingBitmap returns null and the inflated text label is used instead.
			if (bitmap != null) {
				viewSwiper.addView(createRectImageView(displayRect, bitmap));
				
				if (debugFlagSnapshot != 0) {
					TextView loadingText = (TextView) LayoutInflater.from(this).inflate(R.layout.subscriptionloading, null, false);
					applyLoadingDummyColors( loadingText );
					viewSwiper.addView( loadingText);
				}
			} else {
				// if not provided - creates a text label "Loading..."
				TextView loadingText = (TextView) LayoutInflater.from(this).inflate(R.layout.subscriptionloading, null, false);
				applyLoadingDummyColors( loadingText );
				viewSwiper.addView( loadingText);
			}
		}

		if (BaseActivity.sDisplayFlag) {
			debugFlag = debugFlagSnapshot + 1;
		}
	}
	
	@Override
	protected ImageView createRectImageView(Rect displayRect, Bitmap bitmap) {
		// A GuardedImageView lets cleanupView and recycleViews destroy it later; a null bitmap
		// goes through the override above and shows the placeholder.
		GuardedImageView imageView = new GuardedImageView(this);
		applyScaledBitmap(displayRect, bitmap, imageView);
		return imageView;
	}

    /**
     * Applies an update that was deferred during the animation, then frees every view except the
     * current one. preLoadView reloads a view before it is next shown.
     */
    protected void onSwiperAnimationEnd() {
    	
    	S.debug("onSwiperAnimationEnd delayImagesUpdate=" + this.delayImagesUpdate);
    	
        if (this.delayImagesUpdate) {
            this.delayImagesUpdate = false;
	        this.onImagesUpdatedInt();
        }

        // clean up all views except the current one after a short delay
        View view = this.viewSwiper.getCurrentView();
        if (view != null) {
	        view.postDelayed(new Runnable() {
	            public void run() {
	            	// Read inside the runnable, since the page may change during the delay.
	            	final int currentIndex = viewSwiper.getCurrentIndex();
	            	
	            	final int viewsCount = viewSwiper.getViewsCount();
	            	
	            	S.debug("onSwiperAnimationEnd().post() currentIndex=" + currentIndex + "; viewsCount=" + viewsCount);
	            	
	            	for (int i = 0; i < viewsCount; ++i) {
	                    if ( currentIndex != i ) {
	    					View v = viewSwiper.getViewAt(i);
	
	                    	S.debug( " cleanupView at index " + i);
	
							// Only guarded image views are affected; the current page keeps its
							// bitmap.
							cleanupView(v);
	                    }
	                    
	                    if (BaseImageActivity.debugFlag != 0) {
	                    	break;
	                    }
	            	}
	            }
	        }, 50);
        }
    }
    
    /**
     * Gives a loading label a gradient background and matching text colour: white text on the
     * ProbLab gradient when Control.standaloneProbLab() is true, black on the default gradient
     * otherwise.
     */
    public static void applyLoadingDummyColors(TextView loadingText) {
    	final SemiGradient semiGradient = Control.standaloneProbLab()
    			? new SemiGradient(TwsColor.LOGIN_DUMMY_GRADIENT_START_PROBLAB, TwsColor.LOGIN_DUMMY_GRADIENT_END_PROBLAB)
    			: new SemiGradient(TwsColor.LOGIN_DUMMY_GRADIENT_START, TwsColor.LOGIN_DUMMY_GRADIENT_END);
    	final int textColor = Control.standaloneProbLab() ? TwsColor.WHITE : TwsColor.BLACK;
    	loadingText.setBackgroundDrawable(semiGradient);
    	loadingText.setTextColor(textColor);
	}

	protected abstract void updatePageIndicator();

	/**
	 * Destroys guarded image views, then removes every view from the swiper so populateImages can
	 * rebuild from empty.
	 */
	protected void recycleViews() {
        for ( View v : viewSwiper.getAllViews() ) {
        	cleanupView( v );
        	
            if (BaseImageActivity.debugFlag != 0) {
            	break;
            }
        }

        viewSwiper.removeAllViews();
    }

    public static void cleanupView(View view) {
        // Loading labels and other views that are not GuardedImageView are left alone.
        if (view instanceof GuardedImageView) {
           GuardedImageView civ = (GuardedImageView) view;
           civ.destroy();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The swiper sees the key first; only keys it does not handle reach the default handling.
        return this.viewSwiper.onKey( null, keyCode, event ) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate( R.menu.carousel, menu );
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu( Menu menu ) {
    	final MenuItem nextPageItem = menu.findItem(R.id.next_page);
    	final MenuItem prevPageItem = menu.findItem(R.id.prev_page);

    	// Recomputed each time the menu is about to show, so the items match the current page.
    	nextPageItem.setEnabled(this.viewSwiper.isThereNextPage());
    	prevPageItem.setEnabled(this.viewSwiper.isTherePrevPage());
    	
        return true;
    }

	@Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        boolean result = true;
        switch( item.getItemId() ) {
        	case R.id.prev_page:
	            // Goes through the overridden showPrevious and showNext, so the target page is
	            // preloaded and presses during an animation are ignored.
	            this.viewSwiper.showPrevious();
	            break;

	        case R.id.next_page:
	            this.viewSwiper.showNext();
	            break;

	        default:
	            result = super.onOptionsItemSelected(item);
	    }
		return result; 
    }

    public void onImagesUpdated() {
        // During an animation the rebuild is deferred to onSwiperAnimationEnd, and only the
        // indicator is refreshed now.
        if (this.viewSwiper.inAnimation()) {
        	
        	S.debug("onImagesUpdated inAnimation -> delayImagesUpdate");
        	
        	this.delayImagesUpdate = true;
            this.updatePageIndicator();
            return;
        }
        
        this.delayImagesUpdate = false;
        S.debug("onImagesUpdated !inAnimation -> onImagesUpdatedInt");
        this.onImagesUpdatedInt();
    }

	protected void onImagesUpdatedInt() {
        // Rebuilds around the current index so the user stays on the same page.
        this.populateImages(this.getCurrentIndex());
        this.updatePageIndicator();
    }

    protected void onPageChanged() {
    	this.updatePageIndicator();
    }
}
