/*
 * Manages the alerts table model for AlertsListActivity. Subscribing starts the model's data and
 * registers this object with SubscriptionMgr; unsubscribing stops the data. The bind and unbind
 * hooks attach or detach the activity's table. Cleanup destroys the model and then runs the base
 * cleanup.
 */
package branelia.activity.alerts;

import android.app.Activity;

import branelia.app.SubscriptionMgr;
import branelia.shared.activity.alerts.AlertsTableModel;
import branelia.shared.activity.alerts.BaseAlertsSubscriptionLogic;
import branelia.shared.activity.alerts.IAlertsSubscription;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.StatefullSubscription;

import utils.S;

public class AlertsSubscription extends BaseAlertsSubscription implements IAlertsSubscription {
	private AlertsTableModel model;
    /**
     * Each of these three hooks casts the activity to AlertsListActivity, so any other activity
     * type would throw ClassCastException.
     */
    @Override protected void cleanup(Activity activity) { cleanupActivity((AlertsListActivity)activity); }
    @Override protected void postUnbind(Activity activity) { unbindFromActivity((AlertsListActivity)activity); }
    @Override protected void preBind(Activity activity) { bindToActivity((AlertsListActivity)activity); }
    public AlertsTableModel model() { return model; }
    
	public AlertsSubscription(AlertsTableModel model, BaseSubscription.SubscriptionKey key) { 
        super(key);
	    this.model = model; 
	}
	
    /**
     * Uses the plain BaseAlertsSubscriptionLogic rather than an editor logic subclass.
     */
    @Override protected BaseAlertsSubscriptionLogic createLogic(StatefullSubscription subscription) { return new BaseAlertsSubscriptionLogic(subscription); }
	/**
	 * Both the registration with SubscriptionMgr and the model's data subscription happen on each
	 * subscribe call.
	 */
	@Override protected void subscribe() { model.subscribeData(); SubscriptionMgr.setSubscription(this); S.log("Alerts subscribed", true); }
	@Override protected void unsubscribe() { model.unsubscribeData(); S.log("Alerts unsubscribed", true); }
	/**
	 * The model is destroyed before the base cleanup runs; after this, the model is not used
	 * again.
	 */
	protected void cleanupActivity(AlertsListActivity activity) { model.destroy(); super.cleanup(activity); }
	protected void bindToActivity(AlertsListActivity activity) { activity.bindTable(); }
    protected void unbindFromActivity(AlertsListActivity activity) { activity.unbindTable(); }
}
