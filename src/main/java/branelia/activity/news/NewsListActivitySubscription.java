/*
 * Subscription behind the global news list. It reports no server id and no contract, registers
 * itself in SubscriptionMgr, and binds or unbinds the list activity's table as activities attach
 * and detach. Both hooks cast to NewsListActivity, so binding any other activity type throws
 * ClassCastException.
 */
package branelia.activity.news;

import android.app.Activity;

import contract.ConidEx;

import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.news.NewsListSubscription;

public class NewsListActivitySubscription extends NewsListSubscription {			
    /**
     * Protected, so NewsListActivity in the same package can create it, and subclasses can too.
     */
    protected NewsListActivitySubscription(BaseSubscription.SubscriptionKey key) {
		super(key);
	}
    
	@Override public String serverId() {
		return null;
	}
	@Override public ConidEx conidEx() {
		return null;
	}
	@Override protected void postUnbind( Activity activity) {
		unbindActivityTable( (NewsListActivity)activity);
	}
	@Override protected void preBind( Activity activity) {
		bindActivityTable( (NewsListActivity)activity);
	}
	/**
	 * Kept as separate protected methods so subclasses can change how the table is bound and
	 * unbound.
	 */
	protected void bindActivityTable( NewsListActivity activity) {
		activity.bindTable();
	}
	protected void unbindActivityTable( NewsListActivity activity) {
		activity.unbindTable();
	}
	@Override protected void subscribeInMgr() {
		SubscriptionMgr.setSubscription( this);
	}
}
