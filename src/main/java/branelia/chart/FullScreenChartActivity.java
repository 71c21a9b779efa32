/*
 * Shows a chart in a full-screen, untitled window and hands almost all of its work to a
 * FullScreenChartActLogic instance, which it exposes through the IFullScreenChartProvider
 * interface. initActivity builds the window and creates the logic. It must run before
 * getOrCreateSubscription builds a subscription, because a new subscription is seeded with
 * logic.record(). The subscription is looked up among registered ones before a new one is made,
 * and then cached in a field shared by both subscription getters. Focus, dialog and destroy
 * callbacks are forwarded to the logic, in a fixed order relative to the base class.
 */
package branelia.chart;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import branelia.activity.base.BaseActivity;
import branelia.app.R;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.chart.FullScreenChartActLogic;
import branelia.shared.chart.IChartPaintCallback;
import branelia.shared.chart.IFullScreenChartProvider;
import branelia.shared.chart.IFullScreenChartSubscription;

public class FullScreenChartActivity extends BaseActivity implements IFullScreenChartProvider  {
	public static int subscriptionCount = 0;
	
	private FullScreenChartSubscription subscription; // located or created lazily in getOrCreateSubscription
	/**
	 * Assigned in initActivity; the forwarding methods below dereference it without a null check.
	 */
	private FullScreenChartActLogic logic;
	
	/**
	 * The base class reaches the subscription through this hook, so it gets the same cached object
	 * as getISubscription.
	 */
	@Override protected BaseSubscription getSubscription() { return getOrCreateSubscription(); }
	@Override protected boolean isTransparent() { return true; }
	
	/**
	 * Every instance returns the same shared FULL_CHART key.
	 */
	@Override public BaseSubscription.SubscriptionKey createSubscriptionKey() { return SubscriptionMgr.FULL_CHART; }
	/**
	 * Needs logic set by initActivity first, since building a new subscription calls
	 * logic.record().
	 */
	protected FullScreenChartSubscription getOrCreateSubscription() {
		// Only the first call does the lookup; later calls return the cached field.
		if (subscription == null) {
			subscription = (FullScreenChartSubscription)locateSubscription(); // reuse an already registered subscription
			int subsCount = subscriptionCount;
			if ( subscription == null || (subsCount != 0) ) subscription = new FullScreenChartSubscription( logic.record(), createSubscriptionKey() );
		}
		return subscription;
	}
	
	@Override
	public boolean inPortraitNow() {
		return super.inPortraitNow();
	}
	
	@Override
	public IFullScreenChartSubscription getISubscription() { return getOrCreateSubscription();	}
	@Override
	protected void initActivity( Bundle savedInstanceState) {
		boolean afterCreation= (subscriptionCount != 0);
		
		// This must come before setContentView, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout._frag_full_chart);
		logic = new FullScreenChartActLogic();
		// Runs after setContentView, so the decor view already contains the inflated layout.
		logic.init(this, getWindow().getDecorView() );
		if ( afterCreation ) sDisplayFlag = !sDisplayFlag;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged( hasFocus);
		logic.onWindowFocusChanged(hasFocus);
	}
	
	public void onShowChartSettings( View view )  {
		logic.onShowChartSettings(view);
	}
	
	@Override
	protected Dialog  onCreateDialog(int id) {
		// The logic gets first choice; a null result sends the id to the base activity.
		Dialog dlg = logic.onCreateDialog(id);
		if (dlg == null)
			dlg = super.onCreateDialog(id);
		return dlg;
	}
	
	@Override
	protected void  onPrepareDialog(int id, Dialog dialog) {
		// The logic adjusts the dialog before the base class prepares it.
		logic.onPrepareDialog(id, dialog);
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	protected void onBeforeDestroy() {
		// The logic is torn down before the base class does its own destroy work.
		logic.onDestroyGuarded();
		super.onBeforeDestroy();
	}
	
	@Override // IFullScreenChartProvider
	public void updateFromRecord() {
		logic.updateFromRecord();
	}
	
	@Override // IFullScreenChartProvider
	public IChartPaintCallback getChartPaintCallback() {
		return logic.getChartPaintCallback();
	}

	@Override 
	public Activity getActivity() {
		// Lets shared logic that only sees the provider interface reach the Android activity.
		return this;
	}

	@Override
	public void baseNotifyOnData() {
		notifyOnData();
	}
	
	
}
