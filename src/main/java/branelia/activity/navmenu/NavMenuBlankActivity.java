/*
 * Acts as a blank root activity behind the navigation menu. On a fresh creation it starts the
 * first screen the client may use, checked in a set order. A trouble area is shown and an error is
 * logged if the screen stays resumed for TROUBLE_DELAY_MS without a pause or a new resume. If the
 * activity shows again after a restore while the activity stack is not collapsing, it opens
 * QuotesActivity. collapsingState and restoredFromState carry that decision from isAllowedToRun
 * and initActivity into isAllowedToShow, which then clears both.
 */
package branelia.activity.navmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import control.LogoutState;

import branelia.R;
import branelia.activity.alerts.AlertsListActivity;
import branelia.activity.base.ActivityStackCollapser;
import branelia.activity.base.BaseActivity;
import branelia.activity.base.INavigationRootActivity;
import branelia.activity.base.IRootActivity;
import branelia.activity.links.LinksListActivity;
import branelia.activity.main.NavMenuAdapter;
import branelia.activity.pdf.PdfContractActivity;
import branelia.activity.quotes.QuotesActivity;
import branelia.activity.scanners.ScannersListActivity;
import branelia.app.Client;
import branelia.shared.activity.base.INavMenuHeaderContainer;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.app.LogoutManager;
import branelia.shared.log.Uploader;
import branelia.shared.persistent.IUserPersistentStorage;
import branelia.shared.persistent.UserPersistentStorage;
import branelia.util.RootActivityDescription;
import branelia.util.UIUtil;

import utils.S;

public class NavMenuBlankActivity extends BaseActivity implements INavMenuHeaderContainer, INavigationRootActivity, IRootActivity {
	/**
	 * Delay before the trouble area appears: 1000 ms, one second after each resume.
	 */
	private static final int TROUBLE_DELAY_MS = 1000;
	public static boolean loginInProgress;

	/**
	 * Static accessor the anonymous troubleRunnable uses to reach the view.
	 */
	static View getTroubleView(NavMenuBlankActivity t) { return t.troubleView; }

	private Handler handler;
	private View troubleView;
	/**
	 * Posted on each resume and removed on pause; it runs only if the activity stays resumed for
	 * the full delay.
	 */
	private Runnable troubleRunnable = new Runnable() {
		@Override public void run() {
			getTroubleView( NavMenuBlankActivity.this).setVisibility(View.VISIBLE);
			S.err( "Trouble Aarea shown on NAV Blank !");
		}
	};
	/**
	 * Collapse state captured in isAllowedToRun when a collapse starts; null means nothing was
	 * captured, so isAllowedToShow asks ActivityStackCollapser directly.
	 */
	private Boolean collapsingState;
	/**
	 * True only right after a fresh creation has started the initial activity; it stops
	 * isAllowedToShow from also opening quotes.
	 */
	private boolean restoredFromState;
	
	@Override protected boolean isAllowedToRun( boolean collapseStarting) {
		if( collapseStarting)
			collapsingState = ActivityStackCollapser.instance().isCollapsing();
		// Returns the base class check directly, so the quotes fallback in this class's
		// isAllowedToShow is not run from here.
		return super.isAllowedToShow();
	}
	
	@Override protected void initActivity(Bundle savedInstanceState) {
		int num = loginInProgress ? 1 : 0;
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView( R.layout.nav_menu_blank);
		handler = new Handler();
		troubleView = findViewById( R.id.trouble_container);
		new WindowHeaderAdapter( this);
		
		// open the initial activity only on first creation
		if( savedInstanceState == null) {
			// Runs only when savedInstanceState is null; after a restore the earlier screens are
			// expected to exist already.
			openInitialActivity( this);
			restoredFromState = true;
		}
		if( sDisplayFlag) loginInProgress = num == 0;
	}
	
	@Override protected boolean isAllowedToShow() {
		// Example: after a restore savedInstanceState is non-null, so restoredFromState stays
		// false; with no collapse going on, QuotesActivity opens.
		if( (collapsingState != null && !collapsingState ||
		     collapsingState == null && !ActivityStackCollapser.instance().isCollapsing() ) &&
		    !restoredFromState) {
			// open quotes if the activity stack is not collapsing
			startActivity( new Intent( this, QuotesActivity.class) );
			S.err( "restoring NavMenuBlankActivity when not collapsing - open QuotesActivity");
		}
		// Both flags are reset so the captured state and the fresh-creation marker affect only
		// this one check.
		collapsingState = null;
		restoredFromState = false;
		return super.isAllowedToShow();
	}
	
	@Override protected void onResumeGuarded() {
		super.onResumeGuarded();
		// A callback still pending from an earlier resume is removed first, so only one timer is
		// armed at a time.
		hideTroubleArea();
		handler.postDelayed( troubleRunnable, TROUBLE_DELAY_MS);
	}
	
	private void hideTroubleArea() {
		// The callback is removed before the view is hidden so a pending run cannot show it again
		// afterwards.
		handler.removeCallbacks( troubleRunnable);
		troubleView.setVisibility( View.GONE);
	}
	
	@Override protected void onPause() {
		super.onPause();
		hideTroubleArea();
	}
	
	private static void openInitialActivity( Activity a) {
		int num = loginInProgress ? 1 : 0;
		// Checks run in order quotes, scanners, research, alerts, pdf, then paid or demo; each
		// match starts its screen and returns unless loginInProgress is set.
		Client c = Client.instance();
		if( c.freeQuotesUser() ) {
			openQuotes( a);
			if( num == 0) return;
		}
		if( c.freeScannersUser() ) {
			openScanners( a);
			if( num == 0) return;
		}
		if( c.freeResearchUser() ) {
			openResearch( a);
			if( num == 0) return;
		}
		if( c.freeAlertsUser() ) {
			openAlerts( a);
			if( num == 0) return;
		}
		if( c.freePdfUser() ) {
			openPdf( a);
			if( num == 0) return;
		}
		
		// paid or demo user
		if( c.isPaidOrDemo() ) {
			IUserPersistentStorage s = UserPersistentStorage.instance();
			// Without user storage it falls back to quotes; a null last activity also falls back
			// to quotes in the call below.
			Class activityClass = s == null ? QuotesActivity.class : s.lastActiveActivity();
			S.log( "Restoring last activity:" + s + " " + activityClass);
			
			Intent intent = 
					NavMenuAdapter.getLastActiveActivityIntent(
							a, 
							activityClass == null ? QuotesActivity.class : activityClass);
			
			// check feature intro
			intent.putExtra( "branelia.check.feature.intro", true);
			a.startActivity( intent );
			if( num == 0) return;
		}
		
		// no initial activity found - log out
		S.warning("Nav blank can not define initial activity. Login cancelled already! Logging out...");
		// Reached when no check returned: the application logs out with LogoutState.REGULAR.
		LogoutManager.applicationLogOut( LogoutState.REGULAR);		
	}
	
	private static void openQuotes( Activity activity) {
		Intent intent = new Intent( activity, QuotesActivity.class);
		activity.startActivity( intent);
	}
	
	private static void openScanners( Activity activity) {
		Intent intent = new Intent( activity, ScannersListActivity.class);
		activity.startActivity( intent);
	}
	
	private static void openResearch( Activity activity) {
		// Research is LinksListActivity with the links type string extra set to Research.
		Intent intent =
			UIUtil.createIntentWithStringExtra(
				activity,
				LinksListActivity.class,
				"branelia.activity.links.linksType",
				"Research");
		activity.startActivity( intent);
	}
	
	private static void openAlerts( Activity activity) {
		Intent intent = new Intent( activity, AlertsListActivity.class);
		activity.startActivity( intent);
	}
	
	private static void openPdf( Activity activity) {
		Intent intent = new Intent( activity, PdfContractActivity.class);
		activity.startActivity( intent);
	}

	/**
	 * The single View parameter matches a click-handler signature; it uploads an error report with
	 * no extra data.
	 */
	public void onLogUpload(View v) {
		Uploader.uploadErrorReport( this, null);
	}
	
	/**
	 * Public entry to the same initial-screen choice for callers outside this activity.
	 */
	public static void proceedWithFreeLogin( Activity activity) {
		openInitialActivity( activity);
	}

	@Override public RootActivityDescription description() {
		return new RootActivityDescription( "", NavMenuBlankActivity.class);
	}
}
