/*
 * Shows a full-screen, swipeable sequence of intro images with close, next and previous controls
 * and a dot page indicator, and fits those controls around whichever image is on screen.
 * initActivity builds the layout and the view swiper, wires the buttons, and posts the first image
 * load so that it runs after initialization returns. The page controller reflects getCurrentIndex
 * and getViewsCount. Page changes, image updates and the first load all go through postGapUpdate,
 * which waits 300 ms before applyGaps reads the displayed ImageView's matrix to place the close
 * and more views and resize the next and previous buttons.
 */
package branelia.activity.pdf;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import control.Control;

import branelia.R;
import branelia.activity.image.BaseAdImageActivity;
import branelia.activity.image.BaseAdImageSubscription;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.i18n.L;
import branelia.ui.PageController;
import branelia.util.UIUtil;

import utils.S;

public class PdfIntroActivity extends BaseAdImageActivity implements PageController.INextPrevPage {
	
	/**
	 * The posted first-load task calls updatePageIndicator, which uses this field; the field is
	 * assigned later in the same initActivity run, after that post call.
	 */
	private PageController pageController;
	/**
	 * Also serves as the handler for all delayed work (the first load and gap updates), so it must
	 * be set before postGapUpdate can run.
	 */
	private View closeButton;
	
	@Override
	protected BaseAdImageSubscription createSubscription() {
	    return createIntroSubscription();
	}
	
	@Override
	public BaseSubscription.SubscriptionKey createSubscriptionKey() {
	    return SubscriptionMgr.PDF_INTRO;
	}
	
    protected PdfIntroSubscription createIntroSubscription() {
        return new PdfIntroSubscription( SubscriptionMgr.PDF_INTRO);
    }

	/**
	 * Returns the swiper's flipper bounds and ignores the display metrics passed in.
	 */
	@Override
	protected Rect createDisplayRect(DisplayMetrics displayMetrics) {
		return viewSwiper.getFlipperSize();
	}

	@Override
	public void showNextPage() {
		viewSwiper.showNext();
	}

	@Override
	public void showPrevPage() {
		viewSwiper.showPrevious();
	}

	@Override
	public void gotoPage(int page) {
		viewSwiper.gotoPage( page);
	}
	
    /**
     * Every image is fit-centered whatever the window and image sizes, so a scaled image that fits
     * leaves equal gaps on opposite sides; applyGaps depends on that.
     */
    @Override
    protected ImageView.ScaleType computeScaleType(int wndWidth, int wndHeight, int imgWidth, int imgHeight) {
        return ImageView.ScaleType.FIT_CENTER;
    }
    
    @Override
    protected void onPageChanged() {
        super.onPageChanged();
        
        // The new page's image may scale to a different size, so the control gaps are
        // recalculated.
        postGapUpdate();
    }

	@Override
	protected void initActivity(final Bundle bundle) {
		super.initActivity(bundle);
		
		// Window features must be requested before setContentView below; requesting them
		// afterwards throws.
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView( UIUtil.createLayeredLayout( this, R.layout.widget_more_pdf_intro, Control.standaloneProbLab()) );
		
    	// Created before any button handler or posted task can reach viewSwiper.
    	createViewSwiper( bundle);
    	
    	closeButton = findViewById( R.id.pdf_intro_close);
    	closeButton.setOnClickListener( new View.OnClickListener() {
			@Override public void onClick( View v) {
				finish();
			}
		});
    	findViewById( R.id.pdf_intro_next_button).setOnClickListener( new View.OnClickListener() {
			@Override public void onClick( View v) {
				showNextPage();
			}
		});
    	findViewById( R.id.pdf_intro_prev_button).setOnClickListener( new View.OnClickListener() {
			@Override public void onClick( View v) {
				showPrevPage();
			}
		});
		
    	// Posted so it runs after initActivity returns. The starting page is the one saved in the
    	// bundle under the aboutPageNumber key, or 0 on a fresh launch.
    	closeButton.post( new Runnable() {
			@Override public void run() {
				final int page = bundle != null
					? bundle.getInt( "branelia.activity.image.aboutPageNumber")
					: 0;
				populateImages( page);
				updatePageIndicator();
				
				postGapUpdate();
			}
		});

    	// Anonymous subclass: the current page gets the back-dot drawable and the others the plain
    	// dot, spaced by a dimension resource.
    	pageController = new PageController( this, this) {
            @Override protected int getDotResource(boolean current) {
                return current
                    ? R.drawable.pagectrl_dot_back
                    : R.drawable.pagectrl_dot;
            }
            
            @Override
            protected int getDotPadding() {
                return L.getDimensionPixels( R.dimen.pdf_guide_page_dot_padding);
            }
		};
	}
	
	@Override protected void updatePageIndicator() {
	    pageController.update( getCurrentIndex(), getViewsCount() );
	}
	
	@Override
	public void onImagesUpdatedInt() {
	    super.onImagesUpdatedInt();

	    postGapUpdate();
	}
	
	/**
	 * The 300 ms delay gives the ImageView time to lay out and compute the image matrix that
	 * applyGaps reads. Each call posts a new task, and earlier pending ones are not cancelled.
	 */
	private void postGapUpdate() {
	    closeButton.postDelayed( new Runnable() {
	        @Override public void run() {
	            applyGaps();
	        }
        }, 300);
	}

	/**
	 * Finds the image's on-screen size by mapping its intrinsic bounds through the image matrix,
	 * then derives gaps from the leftover display space. Example: on a 1080x1920 display, an image
	 * scaled to 900x1600 leaves 180x320 extra, so xgap = 90 + 60 = 150 and ygap = 160 + 106.67,
	 * truncated to 266.
	 */
	private void applyGaps() {
        ViewFlipper viewFlipper = (ViewFlipper) findViewById( R.id.main_page_switcher);
        int displayedChild = viewFlipper.getDisplayedChild();
        S.debug( "updateGaps() viewFlipper size = " + viewFlipper.getWidth() + "x" + viewFlipper.getHeight() + "; displayedChild=" + displayedChild);
        View child = viewFlipper.getChildAt( displayedChild);
        // Returns without changes when the flipper has no displayed child or that child is not an
        // ImageView.
        if (child == null || ! (child instanceof ImageView) ) {
            return;
        }
        
        S.debug( " child[0] size = " + child.getWidth() + "x" + child.getHeight() + "; child=" + child);
        ImageView imageView = (ImageView) child;

        Matrix matrix = imageView.getImageMatrix();
        S.debug( "  imageMatrix=" + matrix);
        
        // Measured against the full display size, not the flipper size that createDisplayRect
        // returns.
        DisplayMetrics dim = UIUtil.getDisplayDimension();
        int width = dim.widthPixels;
        int height = dim.heightPixels;
        
        Drawable drawable = imageView.getDrawable();
        int dwidth = drawable.getIntrinsicWidth();
        int dheight = drawable.getIntrinsicHeight();
        S.debug( "   drawable[" + dwidth + "x" + dheight + "]");
        
        RectF rect = new RectF( 0, 0, dwidth, dheight);
        matrix.mapRect( rect);
        S.debug( "     rect transformed=" + rect);
        
        // now get size of the rect after matrix was applied
        float rdwidth = rect.width();
        float rdheight = rect.height();
        S.debug( "      scaled[" + rdwidth + "x" + rdheight + "]");
        
        // check if transformed(scaled) image is larger than screen
        int exthaWidth = (int) (width - rdwidth);
        int exthaHeight = (int) (height - rdheight);
        S.debug( "       exthaWidth=" + exthaWidth + "; exthaHeight=" + exthaHeight);
        
        if (exthaWidth < 0 || exthaHeight < 0) {
            return; // ignore, image is bigger than screen
        }
        
        // gaps = half of extra space + size * 1/15
        int xgap = (int) (exthaWidth / 2 + rdwidth / 15);
        int ygap = (int) (exthaHeight / 2 + rdheight / 15);
        S.debug( "        xGap=" + xgap + "; yGap=" + ygap);
        
        View closeView = findViewById( R.id.pdf_intro_close);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) closeView.getLayoutParams();
        // Only the right and bottom margins are set; the left and top margins are reset to zero.
        lp.setMargins( 0, 0, xgap, ygap);
        closeView.requestLayout();
        
        View moreView = findViewById( R.id.pdf_intro_more_view);
        lp = (ViewGroup.MarginLayoutParams) moreView.getLayoutParams();
        // The more view gets only a left margin of xgap; its other margins are zeroed.
        lp.setMargins( xgap, 0, 0, 0);
        moreView.requestLayout();
        
        // resize next-prev gray buttons: width = 2 * xgap, height = 1/3 of image height
        int w = (int) (xgap * 2f);
        int h = (int) (rdheight/3);
        S.debug( "        nextPrevWidth=" + w + "; nextPrevHeight=" + h);
        // In the 900x1600 example, both buttons become 300x533.
        setViewSize( R.id.pdf_intro_next_button, w, h);
        setViewSize( R.id.pdf_intro_prev_button, w, h);
    }

	/**
	 * Overwrites only width and height and keeps the existing margins; the cast requires the
	 * view's parent to supply margin layout params.
	 */
	private void setViewSize(int resId, int w, int h) {
        View view = findViewById( resId);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        view.requestLayout();
	}
	
}
