/*
 * Full-screen, title-less about screen that swipes through the ABOUT images supplied by
 * AboutSubscription. initActivity lets the base class pick the subscription, builds the view
 * swiper and then fills it, restoring the page saved under the same key the base class writes in
 * saveLogicState. A page indicator follows the swiper on touches and is hidden when the activity
 * pauses.
 */
package branelia.activity.image;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import branelia.R;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.ui.component.PageIndicator;

public class AboutActivity extends BaseAdImageActivity {

    private PageIndicator pageIndicator;

    @Override
    protected BaseAdImageSubscription createSubscription() {
    	return this.createAboutSubscription();
    }
    
    @Override
    public BaseSubscription.SubscriptionKey createSubscriptionKey() {
    	return SubscriptionMgr.ABOUT;
    }

    /**
     * Called by createSubscription; overriding it changes the subscription type without touching
     * that method.
     */
    protected AboutSubscription createAboutSubscription() {
    	return new AboutSubscription(SubscriptionMgr.ABOUT);
    }
    
    @Override
    protected void initActivity(Bundle savedInstanceState) {
        // Must run first because it sets the subscription that getTorveNia() reads inside
        // populateImages.
        super.initActivity( savedInstanceState );

        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.aboutpack);
   
        TextView about_app_version = (TextView) findViewById(R.id.about_app_version);
        about_app_version.setText("1.0.625");

        this.pageIndicator = new PageIndicator(this, 5);

        // Page 0 on first launch; after recreation, the index stored by saveLogicState.
        final int lastPageNumber = savedInstanceState != null
                ? savedInstanceState.getInt("branelia.activity.image.aboutPageNumber") : 0; 

        // The swiper must exist before populateImages, which adds its views to it.
        this.createViewSwiper(savedInstanceState);

        populateImages(lastPageNumber);
    }

    @Override
	protected void onPause() {
		this.pageIndicator.hide();
		super.onPause();
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // Refreshes before the base class passes the event to the swiper, so it shows the index as
        // it was before this touch; onPageChanged refreshes it again after a page change.
        updatePageIndicator();
        return super.onTouchEvent( event );
    }

	@Override
	protected void updatePageIndicator() {
        this.pageIndicator.update(this.getCurrentIndex(), this.getViewsCount());
	}
}
