/*
 * Runs the MTA alert editor screen by passing nearly every lifecycle, key, dialog and navigation
 * callback to an MtaActLogic bound to an MtaSubscription. initActivity must run first, because it
 * gets the subscription and then builds m_logic, which every later callback dereferences.
 * getSubscription reuses the cached subscription, then one from locateSubscription, and only then
 * builds a new one. Back and away navigation go through the logic, which decides whether leaving
 * may go ahead.
 */
package branelia.activity.mta;

import alerts.AlertInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.activity.base.INavigationRootActivity;
import branelia.activity.main.IAwayNavigationActivity;
import branelia.activity.main.NavMenuAdapter;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.INavMenuHeaderContainer;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.activity.mta.IMtaProvider;
import branelia.shared.activity.mta.IMtaSubscription;
import branelia.shared.activity.mta.MtaActLogic;

public class MtaActivity 
	extends BaseActivity 
	implements IMtaProvider, INavMenuHeaderContainer, IAwayNavigationActivity, INavigationRootActivity {
	public static int creationCount;
	private MtaSubscription m_subscription;
	private MtaActLogic m_logic;

	/**
	 * Key for a new subscription made in getSubscription, so each newly built subscription of this
	 * screen gets SubscriptionMgr.MTA.
	 */
	@Override 
	public BaseSubscription.SubscriptionKey createSubscriptionKey() {
		return SubscriptionMgr.MTA;
	}
	/**
	 * subscription() is called before MtaActLogic is built, so m_subscription is already set when
	 * it is passed to the logic's constructor.
	 */
	@Override protected void initActivity(Bundle savedInstanceState) {
		int num = creationCount;
		// Android only accepts requestWindowFeature before the content view is set, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView( R.layout.mta);
		new WindowHeaderAdapter( this );
		// locate or create the subscription
		subscription();
        // mta logic
        m_logic = new MtaActLogic( this, m_subscription ) {

			// Called by the logic once processing ends and the screen may close; the nav menu is
			// opened as if the back key had been pressed.
			@Override protected void processingDoneCanClose() {
				// open the NAV menu if necessary
				NavMenuAdapter.openNavMenuIfNecessary( KeyEvent.KEYCODE_BACK, MtaActivity.this );
			}
			
		};
        if( num != 0) sDisplayFlag = !sDisplayFlag; 
	}
	
	/**
	 * The base resume work runs before the logic resumes.
	 */
	@Override protected void onResumeGuarded() {
		super.onResumeGuarded();
		m_logic.onResumeGuarded();
	}	
	
	/**
	 * The logic writes its state into outState before the base class saves its own.
	 */
	@Override protected void saveLogicState(Bundle outState) {
		m_logic.onSaveInstanceStateGuarded( outState);
		super.saveLogicState( outState);
	}

	/**
	 * Lookup order: cached field, then locateSubscription, then a new MtaSubscription; the cast
	 * expects any located subscription to be an MtaSubscription.
	 */
	@Override protected BaseSubscription getSubscription() {
		if( m_subscription == null) {
			m_subscription = (MtaSubscription) locateSubscription();
		}
		if( m_subscription == null) {
			m_subscription = new MtaSubscription( createSubscriptionKey() );
		}
		return m_subscription;
	}
	
	@Override public IMtaSubscription subscription() {
		return (IMtaSubscription) getSubscription();
	}
	
	@Override public void updateFromAlertInfo(AlertInfo alertInfo) {
		m_logic.updateFromAlertInfo( alertInfo);
	}
	
	@Override public void addContract() {
		m_logic.addContract();
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		m_logic.onActivityResult( requestCode, resultCode, data);
	}
	
	/**
	 * The logic gets the first chance to build the dialog; null means the id is not its own, so
	 * the base class handles it.
	 */
	@Override protected Dialog onCreateDialog(int id) {
		Dialog dlg = m_logic.onCreateDialog( id);
		return dlg != null ? dlg : super.onCreateDialog( id);
	}
	
	/**
	 * Returning false means Android shows no options menu for this screen.
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A key the logic consumes returns true; otherwise the default activity handling decides.
		boolean handled = m_logic.onKeyDown( keyCode);
		return !handled ? super.onKeyDown( keyCode, event) : handled;
	}
	
	/**
	 * The logic is asked with finishOnAccepted false; only a true result runs navRunnable here,
	 * otherwise the runnable stays with the logic.
	 */
	@Override public void navigateAway(Runnable navRunnable) {
		if( m_logic.onBackPressed( false, navRunnable) ) {
			navRunnable.run();
		}
	}
	
	@Override public void onBackPressed(boolean finishOnAccepted, Runnable navRunnable) {
		m_logic.onBackPressed( finishOnAccepted, navRunnable);
	}
	
	@Override public void alertSubmited() {
		m_logic.alertSubmited();
	}

	@Override protected void onPause() {
		// The logic pauses before the base activity does.
		m_logic.onPause();
		super.onPause();
	}
	
	public void deleteAlert() {
		m_logic.deleteAlert(); 
	}
	
	@Override public Activity getActivity() {
		return this;
	}
}
