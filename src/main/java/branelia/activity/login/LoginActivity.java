/*
 * Main login screen offering paid login through the inherited form, a demo login and five
 * free-utility entries. initActivity builds the auto-logout dialog, reads the auto-logout state
 * from the intent and AutoLogoutMgr, wires the free-utility views and may start a read-only login
 * at once. onResumeGuarded arranges the paid and free sections, resets state when no login is
 * running, and shows the auto-logout dialog after the service binds. Demo, free-utility and normal
 * paid clicks pass through isLoginBlocked, which allows at most one attempt per second and asks
 * the login subscription whether a login may start; the back key shares the same timestamp.
 */
package branelia.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import control.Control;
import control.MktDataAvailability;

import login.UserCredentials;
import login.UserType;

import branelia.R;
import branelia.activity.base.IRootActivity;
import branelia.activity.base.PrivateHotKeyManager;
import branelia.activity.image.AboutActivity;
import branelia.activity.main.NavMenuAdapter;
import branelia.activity.pdf.APdfManager;
import branelia.app.Client;
import branelia.app.LoginSubscription;
import branelia.app.TwsApp;
import branelia.app.TwsUncaughtExceptionHandler;
import branelia.shared.activity.login.ILoginActProvider;
import branelia.shared.activity.login.LanguageManager;
import branelia.shared.activity.login.LoginActLogic;
import branelia.shared.app.AutoLogoutMgr;
import branelia.shared.app.FeatureIntroManager;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.log.Uploader;
import branelia.shared.msg.SuppressibleDialog;
import branelia.shared.persistent.Config;
import branelia.shared.persistent.IPersistentStorage;
import branelia.shared.persistent.PersistentStorage;
import branelia.shared.persistent.UserPersistentStorage;
import branelia.util.RootActivityDescription;
import branelia.util.UIUtil;

import utils.S;
import utils.StringUtils;

/** 
 * Main login screen: paid login, demo login and free utilities.
 */
public class LoginActivity extends LoginAbstractActivity implements IRootActivity, ILoginActProvider {
	/**
	 * Kept so onFreeUtilityClick can map the clicked view to a user type by identity, and so
	 * visibility can be toggled later.
	 */
	private View freeQuotesView;
	private View freeScannersView;
	private View freeAlertsView;
	private View freeResearchView;
	private View freeProbLabView;
	
	private LoginActLogic loginActLogic;
	private SuppressibleDialog suppressibleDialog;
	
	/**
	 * Both flags are set in initActivity and consumed and cleared by the next onResumeGuarded.
	 */
	private boolean autoLogoutPending;
	private boolean autoLogoutNotified;
	/**
	 * Held so onBeforeDestroy can dismiss the dialog before the activity goes away.
	 */
	private LanguageManager.SelectLanguageDialog languageDialog;
	
	private boolean hasBooleanExtra( String key) { return getIntent().getBooleanExtra( key, false); } 
	
	private static IPersistentStorage persistentStorage() { return PersistentStorage.instance(); }
	private static boolean hasReadOnlyAccessKey() { return persistentStorage().readOnlyAccessKey() != null; }

	@Override protected int layoutResId() { return R.layout.paid_login_content_full_access; }
	
	/** Overriding initActivity(). */
	@Override protected void initActivity( final Bundle savedInstanceState) {
		// Read before super.initActivity, which may increment loginCounter, so it holds the value
		// on entry.
		boolean atLoginActivity = loginCounter != 0; 
		super.initActivity( savedInstanceState);
		
		// clear the root activity description
		RootActivityDescription.clearRootActivity();
		
		// init auto-logout suppressible dialog
		suppressibleDialog = new SuppressibleDialog( this, SharedDialogId.AUTOLOGOUT_NOTIFICATION);
		suppressibleDialog.setMessage( L.getWhiteLabeledString( R.string.LOGOUT_MSG, "${mobileTws}"));
		suppressibleDialog.setPositiveButton( L.getString( R.string.OK), null);
		suppressibleDialog.setIcon( R.drawable.mobile_s_logo);
		
		// Pending when the intent carries the system-notification extra or the manager reports a
		// timeout logout. Notified is therefore true exactly when the extra is present. clearState
		// then resets the manager, so a later creation does not see the same timeout.
		autoLogoutPending = hasBooleanExtra( "branelia.activity.login.autoLogoutSystemNotofocation") || 
				AutoLogoutMgr.state() == AutoLogoutMgr.STATE.TIMEOUT_LOGOUT ? true : false;
		autoLogoutNotified = autoLogoutPending && hasBooleanExtra( "branelia.activity.login.autoLogoutSystemNotofocation");
		AutoLogoutMgr.clearState();
		
		freeQuotesView = createFreeUtilityViewWithTextId( R.id.freeQuotes, R.drawable.promo_quotes, R.string.FREE_QUOTES, MktDataAvailability.DELAYED);
		freeScannersView = createFreeUtilityViewWithTextId( R.id.freeScanners, R.drawable.promo_scanner, R.string.FREE_SCANNERS, MktDataAvailability.DELAYED);
		freeAlertsView = createFreeUtilityViewWithTextId( R.id.freeAlerts, R.drawable.alerts, R.string.alerts, MktDataAvailability.REALTIME);
		freeResearchView = createFreeUtilityViewWithTextId( R.id.freeResearch, R.drawable.promo_research, R.string.research, MktDataAvailability.BLANK);
		freeProbLabView = createFreeUtilityViewWithTextId( R.id.freeProbLab, R.drawable.chart, R.string.PROBABILITY_LAB, MktDataAvailability.DELAYED);

		// White-labeled builds hide research, probability lab and the password label.
		if ( Control.whiteLabeled() ) {
			freeResearchView.setVisibility( View.GONE);
			freeProbLabView.setVisibility( View.GONE);
			
			View pwdLable = findViewById( R.id.password_label);
			if ( null != pwdLable) {
				pwdLable.setVisibility( View.GONE);
			}
		}
		if ( Control.ONLY_STANDALONE_PROBLAB) {
			freeProbLabView.setVisibility( View.GONE);
		}
		TextView title = (TextView)findViewById( R.id.demo_login_disclaimer);
		if (title != null)
			title.setText( L.getWhiteLabeledString( R.string.DEMO_LOGIN_DISCLAIMER, "${mobileTws}"));
		loginActLogic = new LoginActLogic(this);
		initUseSsl();
		
		// process r/o login if necessary
		Bundle extras = getIntent().getExtras();
		// Runs only on a fresh creation, so recreation does not repeat it, and only when a
		// read-only key is stored, a login is allowed and the intent carries the read-only extra.
		// readOnlyLoginStarted then suppresses the auto-logout dialog.
		if ( hasReadOnlyAccessKey() && Client.instance().loginSubscription().allowLogin() && savedInstanceState == null) {
			if ( extras != null && extras.containsKey( "branelia.form.login.ro")) {
				onPaidLoginClick( null, true);
				readOnlyLoginStarted = true;
			}
		}

		if ( atLoginActivity) {
			// Flips sDisplayFlag (false to true, true to false) when loginCounter was non-zero on
			// entry.
			sDisplayFlag = !sDisplayFlag ? true: false;
		}
	}
	
	@Override protected void onBeforeDestroy() {
		super.onBeforeDestroy();

		if ( null != languageDialog) {
			languageDialog.dismiss();
			languageDialog = null;
		}
	}

	private void updateFreeUtilityVisibility() {
		if ( Control.whiteLabeled()) {
			// In white-labeled builds, alerts, quotes, scanners and their caption are shown only
			// after a paid login has happened at least once.
			int visibility = Config.INSTANCE.paidWasLogged() ? View.VISIBLE : View.GONE;
			freeAlertsView.setVisibility( visibility);
			freeQuotesView.setVisibility( visibility);
			freeScannersView.setVisibility( visibility);
			
			View freeUtilsCaption = findViewById( R.id.paid_login_header);
			if ( null != freeUtilsCaption) {
				freeUtilsCaption.setVisibility( visibility);
			}
		}
	}
	
	/** Overriding method from BaseActivity. */
	@Override protected boolean isAllowedToRun( boolean init) { return TwsApp.correctStartUp();	}
	
	/** Overriding method from AbstractActivity class. */
	@Override protected void onResumeGuarded() {
		super.onResumeGuarded();
		
		// With no login in progress, per-user storage is reset and the PDF manager, when present,
		// is reset too.
		if ( !Client.instance().isLoginStarted() ) {
			UserPersistentStorage.reset();
			
			APdfManager pdfManager = APdfManager.instance();
			if ( pdfManager != null ) {
				pdfManager.reset( true);
			}
		}
		initUseSsl();
		
		RelativeLayout.LayoutParams paidHeaderParams = (RelativeLayout.LayoutParams)findViewById( R.id.paid_login_header).getLayoutParams();
		RelativeLayout.LayoutParams freeHeaderParams = (RelativeLayout.LayoutParams)findViewById( R.id.freeUtilityList).getLayoutParams();
		boolean loginOnTop = Config.INSTANCE.loginOnTop();
		// With loginOnTop, the free list is pinned to the top and the paid header moves below the
		// password label. The second block runs when loginOnTop is off or loginCounter is
		// non-zero; it then overrides the first, pinning the paid header to the top with the free
		// list below the research item.
		if ( loginOnTop) {
			freeHeaderParams.addRule( RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			freeHeaderParams.addRule( RelativeLayout.BELOW, -1);
			paidHeaderParams.addRule( RelativeLayout.ALIGN_PARENT_TOP, 0);
			paidHeaderParams.addRule( RelativeLayout.BELOW, R.id.password_label);
		}
		if ( !loginOnTop || loginCounter != 0) {
			freeHeaderParams.addRule( RelativeLayout.ALIGN_PARENT_TOP, 0);
			freeHeaderParams.addRule( RelativeLayout.BELOW, R.id.freeResearch);
			paidHeaderParams.addRule( RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			paidHeaderParams.addRule( RelativeLayout.BELOW, -1);
		}
		// Needed so the changed layout rules take effect.
		findViewById( R.id.loginLayout).requestLayout();
		
		updateFreeUtilityVisibility();
		
		Client.instance().loginSubscription().showDelayedMessageIfExists();
		
		// clear password values if asked
		clearPasswordIfNeeded();
		
		// handle autologout
		if ( autoLogoutPending) {
			service().autoLogoutMgr().clearAutologoutNotification();
			if ( !autoLogoutNotified && !readOnlyLoginStarted) {
				serviceHelper().addOnBindTask( new Runnable() {
					@Override public void run() { suppressibleDialog.showDialog(); }
				});
			}
		}
		autoLogoutNotified = false;
		autoLogoutPending = false;
		
		TwsUncaughtExceptionHandler.deleteCrashReport();
		FeatureIntroManager.INSTANCE.resetChecked();
	}
	
	public void initUseSsl() { loginActLogic.initUseSsl(); }

	/** Cleans password value if it's requested by Client. */
	public void clearPasswordIfNeeded() {
		LoginSubscription loginSubscription = Client.instance().loginSubscription();
		if ( loginSubscription.clearPassword()) {
			getPasswordField().setText( "");
			fillSavedUsername();
			loginSubscription.clearPassword( false);
		}
	}
	
	private View createFreeUtilityViewWithTextId( int componentId, int imageId, int stringId, MktDataAvailability availability) {
		View view = createFreeUtilityView( componentId, imageId, availability);
		((TextView)view.findViewById( R.id.freeUtilityText)).setText( stringId);
		return view;
	}
	
	private View createFreeUtilityViewWithText( int componentId, int imageId, String text, MktDataAvailability availability) {
		View view = createFreeUtilityView( componentId, imageId, availability);
		((TextView)view.findViewById( R.id.freeUtilityText)).setText( text);
		return view;
	}
	
	/** Create free utility view. */
	protected View createFreeUtilityView( int componentId, int imageId, MktDataAvailability availability) {
		View view = findViewById( componentId);
		view.setOnClickListener( new View.OnClickListener() {
			@Override public void onClick( View v) {
				onFreeUtilityClick( v);
			}
		});
		((ImageView)view.findViewById( R.id.freeUtilityImage)).setImageDrawable( L.getDrawable( imageId));
		
		TextView availabilityLabel = (TextView)view.findViewById( R.id.freeUtilityAvailability);
		if ( availability == MktDataAvailability.BLANK) {
			availabilityLabel.setVisibility( View.GONE);
			if ( loginCounter == 0) {
				return view;
			}
		}
		availabilityLabel.setText( availability.name());
		availabilityLabel.setTextColor( UIUtil.getMktDataAvailabilityFg( availability) );
		
		return view;
	}

	@Override public Activity getActivity() { return this; }

	// -------------------------- onclick listener -----------------------------------
	public void onDemoLoginClick( final View v) {
		S.log( "Demo login clicked");
		// Demo login uses the fixed EDEMO credentials, so no field input is read.
		if ( !isLoginBlocked()) {
			Client.instance().login( UserCredentials.EDEMO, UserType.DEMO_USER);
		}
	}

	/** Opens the free utility that was clicked. */
	public void onFreeUtilityClick( final View v) {
		CharSequence text = (( TextView)v.findViewById( R.id.freeUtilityText)).getText();
		S.log( "Login activity: " + StringUtils.concatAll( text, " clicked"));
		if ( !isLoginBlocked()) {
			// Any view that is not one of the first four maps to the probability lab type.
			Intent intent = NavMenuAdapter.createFreeUtilsIntent( this, (v == freeQuotesView ) ? UserType.FREE_QUOTES :
								(v == freeScannersView ) ? UserType.FREE_SCANNERS :
								(v == freeResearchView) ? UserType.FREE_RESEARCH : 
								(v == freeAlertsView) ? UserType.FREE_ALERTS :  UserType.FREE_PROB_LAB);
			NavMenuAdapter.processFreeUtility( this, intent);
		}
	}
	
	/** Starts a paid login. */
	@Override public void onPaidLoginClick( View v, boolean readOnly) {
		// Read-only logins bypass isLoginBlocked, skipping both the one-second throttle and the
		// allowLogin check; the call from initActivity has already checked allowLogin.
		if ( !isLoginBlocked() || readOnly) { doPaidLogin( readOnly); } 
	}
	
	private void doPaidLogin( boolean readOnly) {
		if ( S.debugEnabled() ) {
			S.debug( "loginPressed");
		}
		UserCredentials credentials = buildCredentials( readOnly);
		
		// NULL credentials stop here; buildCredentials has already shown the toast.
		if ( !UserCredentials.isNull( credentials)) {
			Client.instance().loginSubscription().doPaidLogin( credentials);
		}
	}
	
	/** Overriding method from AbstractActivity class. */
	@Override public boolean onCreateOptionsMenu( Menu menu) {
		 MenuInflater inflater = getMenuInflater();
		 inflater.inflate( R.menu.login, menu);
		 return true;
	 }
	 
	 /** Overriding method. */
	 @Override public boolean onPrepareOptionsMenu( Menu menu) {
		 // White-labeled builds drop the About item; the language item follows the config setting.
		 if ( Control.whiteLabeled() && null != menu.findItem( R.id.about)) {
			 menu.removeItem( R.id.about);
		 }
		 menu.findItem( R.id.language).setVisible( Config.INSTANCE.languageEnabled());
		 return super.onPrepareOptionsMenu( menu);
	 }
	 
	 /** Overriding method from AbstractActivity class. */
	 @Override public boolean onOptionsItemSelected( MenuItem item) {
		 boolean result = true;
		 switch( item.getItemId()) {
			 case R.id.about:
				startActivity( new Intent( this, AboutActivity.class));
				break;
			 case R.id.language:
				 languageDialog = LanguageManager.showLanguageDialog( this);
				 break;
			 case R.id.upload_log:
				 Uploader.uploadLog( this, false);
				 break;
			 default:
				 result = super.onOptionsItemSelected( item);
		 }
		 
		 return result;
	}

	/** Overriding method from Activity class. */
	@Override protected Dialog onCreateDialog( int id) {
		
		Dialog dialog = null;
		
		// LoginActLogic gets the first chance to build a dialog; a non-null result wins over the
		// cases below.
		if ( loginActLogic != null )
		{
			dialog = loginActLogic.onCreateDialog( id );
			if ( dialog != null )
				return dialog;
		}
		
		switch( id) {

		case SharedDialogId.EXIT_CONFIRMATION:
			dialog = UIUtil.createExitAppDialog( this);
			break;
		
		case SharedDialogId.AUTOLOGOUT_NOTIFICATION:
			// Returns the dialog configured in initActivity, so its message and icon are already
			// set.
			dialog = suppressibleDialog;
			break;
			
		default:
			dialog = super.onCreateDialog( id);
		}
		
		
		return dialog;
	}
	
	/**
	 * Shared by the back-key handler and isLoginBlocked, so a back press also throttles logins and
	 * the reverse.
	 */
	private long lastLoginAttemptMillis = 0;
	
	/** Overriding method from Activity class. */
	@Override public boolean onKeyDown( int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is always consumed. The exit confirmation appears unless an attempt was
		// stamped less than one second earlier or the activity is paused; for example, a login at
		// 0 ms followed by back at 400 ms is ignored.
		if ( keyCode == KeyEvent.KEYCODE_BACK) { 
			if ( !isTooFrequent()) {
				lastLoginAttemptMillis = System.currentTimeMillis();
				showDialog( SharedDialogId.EXIT_CONFIRMATION);
			}
			result = true;
		} else {
			result = super.onKeyDown( keyCode, event);
		}
		return result;
	}
	
	 private boolean isTooFrequent() {
		 return System.currentTimeMillis() - lastLoginAttemptMillis < 1000 || states().paused();
	 }

	/**
	 * The time is stamped only when the attempt is not too frequent, so repeated fast taps do not
	 * extend the block. The result is false only when the subscription allows a login.
	 */
	private boolean isLoginBlocked() {
		boolean result = true;
		if ( isTooFrequent()) {
			S.log( "Too frequent attempt to login. Ignoring.");
		} else {
			lastLoginAttemptMillis = System.currentTimeMillis();
			if ( !Client.instance().loginSubscription().allowLogin()) {
				S.log( "Finish login in progress. Ignoring.");
			} else {
				result = false;
			}
		}
		return result;
	}
	
	/** Fifth-click handling: opens the backdoor screen. */
	@Override public boolean installFifthClick() { return true; }
	/**
	 * Each fifth click on the header opens the backdoor screen; white-labeled builds use the
	 * header label as the target.
	 */
	@Override public void onFifthClick() { PrivateHotKeyManager.showBackdoorScreen( this); }
	@Override public int fifthClickResId() { return Control.whiteLabeled() ? R.id.header_label : super.fifthClickResId(); }
	@Override public RootActivityDescription description() { return RootActivityDescription.CLEANER; }

	/**
	 * Set in initActivity when a read-only login starts, and checked in onResumeGuarded to
	 * suppress the auto-logout dialog.
	 */
	private boolean readOnlyLoginStarted;
}
