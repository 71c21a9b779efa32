/*
 * Subscription for NewsDetailsActivity: it registers itself in SubscriptionMgr. On binding, it
 * hands the activity's view logic in as the news-details callback. Binding to any other activity
 * type throws IllegalArgumentException after the superclass preBind has already run.
 */
package branelia.activity.news;

import android.app.Activity;

import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.news.NewsDetailsSubscription;

public class NewsDetailsActivitySubscription extends NewsDetailsSubscription {
    public NewsDetailsActivitySubscription(String orderId, BaseSubscription.SubscriptionKey key) {
		super(orderId, key);
	}

	@Override protected void subscribeInMgr() {
		SubscriptionMgr.setSubscription( this);
	}
    
	@Override protected void preBind( Activity activity) {
		super.preBind( activity);
		if ( activity instanceof NewsDetailsActivity) {
			newsDetailsCallback( ((NewsDetailsActivity)activity).uiCallback() );
			return;
		}
		throw new IllegalArgumentException( activity + " has wrong type. Is expected NewsDetailsActivity");
	}
}
