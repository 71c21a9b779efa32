/*
 * Abstract base for the app's activities, whose final onCreate, onResume and onSaveInstanceState
 * run a fixed sequence of logging, permission gating, screen-count accounting through
 * RootActivityDescription and delegation to a BaseActivityLogic helper. Subclasses supply
 * initActivity and optional hooks. Dialogs, key-ups, pause, resume and destroy are forwarded to
 * that helper. Every intent started from here is tagged with an increasing counter extra. The
 * started activity turns that counter into its SubscriptionKey, which is used to look up its
 * subscription in SubscriptionMgr. A static lifecycle listener is notified after each stage, and
 * gated activities take part in ActivityStackCollapser collapses.
 */
package branelia.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import branelia.R;
import branelia.activity.main.IAwayNavigationActivity;
import branelia.activity.main.NavMenuAdapter;
import branelia.app.SubscriptionMgr;
import branelia.app.TwsApp;
import branelia.app.TwsPlatform;
import branelia.shared.activity.alerts.AlertsDialogFactory;
import branelia.shared.activity.base.ActivityStateMask;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.IActivityInstanceStateProvider;
import branelia.shared.activity.base.ICollapseToFinishedCallback;
import branelia.shared.activity.login.LanguageManager;
import branelia.shared.app.ADeviceInfo;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.log.ALogImplementation;
import branelia.shared.persistent.Config;
import branelia.util.RootActivityDescription;
import branelia.util.UIUtil;

import utils.S;
import utils.StringUtils;

public abstract class BaseActivity extends Activity implements IActivityServiceInterface, IActivityInstanceStateProvider {
    /**
     * Prefix for every lifecycle line written by logState.
     */
    private static final String ACTIVITY_STATE_PREFIX = "ActivityState:";
    public static boolean fallThrough;
    public static boolean sDisplayFlag;
    public static boolean debugMode;
    public static boolean guardSwitch;
    public static boolean toggled;
    /**
     * Created only when the activity was allowed to run and RootActivityDescription.onCreate
     * accepted it; until then it is null.
     */
    private BaseActivityLogic logic;    
    /**
     * Read once in onCreate from the "branelia.activity.transparent" extra; defaults to false.
     */
    private boolean transparent;
    private BaseSubscription.SubscriptionKey subscriptionKey;
    
    public static class DialogId extends SharedDialogId {}
    
    /**
     * Static and shared by all instances. It starts at 1 and is incremented per tagged intent, so
     * -1 can mean "untagged" in createSubscriptionKey.
     */
    private static int intentCounter = 1;
    
    /**
     * One process-wide listener. Each callback is guarded by a null check, so leaving it unset is
     * allowed.
     */
    private static BaseActivityLifecycleListener sLifecycleListener;
    public static BaseActivityLifecycleListener lifecycleListener() { return sLifecycleListener;}
    public static void lifecycleListener(BaseActivityLifecycleListener l) { sLifecycleListener = l;}
    
    /**
     * No-op base so listeners override only the stages they need.
     */
    public static class BaseActivityLifecycleListener {
        public void onCreate(BaseActivity activity) {}
        public void onPause(BaseActivity activity) {}
        public void onDestroy(BaseActivity activity) {}
        public void onSaveInstanceState(BaseActivity activity) {}
        public void onResume(BaseActivity activity) {}    
        public void onStart(BaseActivity activity) {}
        public void error(BaseActivity activity, InflateException exc) {}
        public void onData() {}
    }
    
    /**
     * Called exactly once, from onCreate, after logic has been created.
     */
    protected abstract void initActivity(Bundle savedInstanceState);
    
    @Override
    public TwsPlatform service() { return logic.service(); }

    @Override
    public TwsPlatformBindHelper serviceHelper() { return logic.serviceHelper(); }
    
    protected boolean isTransparent() { return transparent; }
    
    protected boolean inPortraitNow() {
        return getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT;
    }
    
    public boolean hasBulletins() { return logic.hasBulletins(); }
    
    protected void onBeforeDestroy() {}
    protected void onDestroyGuarded() {}
    
    /**
     * Built lazily and cached. Example: an intent carrying counter 7 gives
     * SubscriptionKey(className, 7); an intent without the extra gives SubscriptionKey(className).
     */
    public BaseSubscription.SubscriptionKey createSubscriptionKey() {
        if (subscriptionKey == null) {
            int subKey = getIntent().getIntExtra("branelia.intent.counter", -1);
            String className = getClass().getName();
            
            subscriptionKey = subKey == -1? new BaseSubscription.SubscriptionKey(className): new BaseSubscription.SubscriptionKey(className, subKey);
        }
        return subscriptionKey;
    }
   
    public BaseSubscription locateSubscription() { return locateSubscriptionByOwnKey(); }
    public BaseSubscription locateSubscriptionByOwnKey() { return locateSubscription( createSubscriptionKey() ); }
    public BaseSubscription locateSubscription( BaseSubscription.SubscriptionKey key) { return SubscriptionMgr.getSubscriptionByKey(key); }

	@Override
	final protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any gating.
        LanguageManager.setPrefLocale(this);
        logState("onCreate()");
		try {
		    super.onCreate(savedInstanceState);
			
	        Bundle extras = getIntent() != null? getIntent().getExtras(): null;
	        if (extras != null) {
			    transparent = extras.getBoolean("branelia.activity.transparent", false);			
	        }
			
			// The default isAllowedToRun delegates to isAllowedToShow; subclasses may override it.
			if (isAllowedToRun(true) ) {
				// False means the screen limit is reached, so no logic is built, a toast is shown
				// and the activity finishes.
				boolean created = RootActivityDescription.onCreate(this);
				if ( created ) {
					logic = new BaseActivityLogic(new BaseActivityLogic.IBaseActivity() {
					    public Activity getActivity() { return BaseActivity.this; }
	
					    @Override
                        public BaseSubscription getSubscription() { return BaseActivity.this.getSubscription();   }
					    public boolean isTransparent() { return BaseActivity.this.isTransparent(); }
					});					
					initActivity(savedInstanceState);
				    PrivateHotKeyManager.openKeyboardOnFifthClick(this);  // open keyboard on 5th click
				}
				if ( !created || PrivateHotKeyManager.fallThrough ) {
					// no more screens may be created
	                showScreensLimitReached();
                    finish();
                    if (PrivateHotKeyManager.fallThrough) {
    					cleanUpOnCollapseIfNeeded( true );
                        UIUtil.finishOnLogout( this);
                    }
				}
			}
			else {
				// Not allowed to run: any active collapse is told the activity was aborted before
				// it finishes on logout.
				cleanUpOnCollapseIfNeeded( true );
				UIUtil.finishOnLogout( this);
			}
			
			if (sLifecycleListener != null) {sLifecycleListener.onCreate(this);}
		} 
		catch (InflateException e) {
		    S.err("Low memory : " + e, e);
			new AlertDialog.Builder(this)
					.setTitle("Error").setMessage("Low memory. Please restart application.")
					.create().show();
			finish();
			if (sLifecycleListener != null) {sLifecycleListener.error(this, e);}
		} 
		catch (Throwable e) {
			// Any other failure is only logged; the activity stays open, possibly without logic.
			S.err("Error in onCreate() on " + this + " : " + e, e);
		}
	}
	
	public void showScreensLimitReached() {
	    Toast.makeText(this, R.string.MAX_SCREENS_REACHED, Toast.LENGTH_LONG).show();
	}

    protected void showMemoryLog(String msg) {
        CharSequence memMsg = ADeviceInfo.logMemory(msg);
        if (ADeviceInfo.s_logMemory) {
            Toast.makeText(this, memMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStart() {
        logState("onStart()");
        super.onStart();
        if (sLifecycleListener != null) {sLifecycleListener.onStart(this);}
    }
    		
	@Override
	final protected void onResume() {
		// stateMask is updated before anything else, so states() already reports resumed during
		// the rest of this method.
		stateMask.onResume();
		logState("onResume()");
		showMemoryLog("resume");
        super.onResume();
		
		if ( isAllowedToShow() ) {
			// Delegates to logic.onResume.
			onResumeGuarded();
			RootActivityDescription.onResume( this);
            if (PrivateHotKeyManager.fallThrough) {
                cleanUpOnCollapseIfNeeded( false);
                UIUtil.finishOnLogout( this);
            }
		}
		else {
			// Not allowed to show, so the activity is offered to any running collapse
			// (activityAborted false) and then finished on logout.
			cleanUpOnCollapseIfNeeded( false);
			UIUtil.finishOnLogout( this);
		}
		
		if (sLifecycleListener != null) {sLifecycleListener.onResume(this);}
	}
 
	/**
	 * isCollapsingToActivity has side effects. On a target match it fires the collapse callback
	 * and resets; on the login screen it starts QuotesActivity. Only when this activity is to be
	 * dropped is its subscription notified through onCollapse.
	 */
	public void cleanUpOnCollapseIfNeeded( boolean activityAborted) {        
		if ( isCollapsingToActivity() ) {
			BaseSubscription subscr = locateSubscription();
			if (subscr != null) {
				subscr.onCollapse( activityAborted);
			}
		}
	}
		
	protected boolean isAllowedToRun( boolean restoring) { return isAllowedToShow(); }
	protected boolean isAllowedToShow() { return UIUtil.allowedToShow(this); }
	protected boolean isCollapsingToActivity() { return ActivityStackCollapser.instance().collapsingToActivity(this); }
	
	protected void onResumeGuarded() { logic.onResume(); }    
    
    public void onResumeScreenOn() {
        S.log(" onResumeScreenOn() on " + this);
        logic.onResume();
    }

    public static void notifyOnData() {
        BaseActivityLifecycleListener listener = lifecycleListener();
        if (listener != null)
            listener.onData();
    }
	
	/**
	 * Shows the navigation menu dialog. An IAwayNavigationActivity receives it through
	 * navigateAway and decides when to run it.
	 */
	private final Runnable navMenuAction = new Runnable() {
    	public void run() {
    		showDialog( SharedDialogId.NAV_MENU);
    	}
	};
	
    public void onNavMenuClick(View v) {        
    	if (this instanceof IAwayNavigationActivity) {
    		((IAwayNavigationActivity)this).navigateAway(navMenuAction);
    		if (!PrivateHotKeyManager.fallThrough) {
    			return;
    		}
    	}
    	navMenuAction.run();
    }
    
	
	/**
	 * Replays stored collapse data into onActivityResult as if a startActivityForResult call had
	 * returned.
	 */
	public void passActivityResult(ActivityStackCollapser.CollapseResultData data) {
	    onActivityResult(data.getRequestCode(), data.getResultCode(), data.getIntent());
	}
		
	@Override
	final protected void onSaveInstanceState(Bundle outState) {
		// Recorded first, so isKeyDownAllowed can ignore BACK once state saving has happened.
		stateMask.onSaveInstanceState();
		logState("onSaveInstanceState()");
        if ( isAllowedToRun(false) ) {
            RootActivityDescription.onSaveInstanceState( this);
            saveLogicState(outState);
            logic.onSaveInstanceState(outState);
        }
        
        // Writes one constant entry into every non-null bundle regardless of the gate above.
        addFakeValue(outState);
		super.onSaveInstanceState(outState);
		
		if (sLifecycleListener != null) {sLifecycleListener.onSaveInstanceState(this);}
	}
	
	public static void addFakeValue(Bundle outState) {
        if (outState != null) {
            outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");	    
        }
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event) {
		// A disallowed key is reported as consumed (true) without reaching super.
		return isKeyDownAllowed(keyCode, this, this) ? super.onKeyDown(keyCode, event) : true;
	}
	
    /**
     * Only BACK is filtered. It is ignored after onSaveInstanceState, and otherwise consumed when
     * NavMenuAdapter opens the nav menu. All other keys pass.
     */
    public static boolean isKeyDownAllowed(int keyCode, IActivityInstanceStateProvider provider, Activity activity) {
		boolean allowed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (provider.states().saveInstanceState()) {
                S.err("KEYCODE_BACK for '" + provider.getClass().getName() + "' was ignored since 'saveInstanceState' was already processed.");
                if (!PrivateHotKeyManager.fallThrough) {
                    return false;
                }
            }			
			// open nav menu on KEYCODE_BACK if necessary
			allowed = !NavMenuAdapter.openNavMenuIfNecessary(keyCode, activity);
		}
		
		return allowed;
	}
	
    protected void saveLogicState(Bundle saveTo) {}
    
	/**
	 * Called from onPause when finishing rather than from onDestroy. The hooks and logic teardown
	 * run only if logic was created, and any exception is logged and swallowed.
	 */
	final protected void onDestroyLogic() {
	    logState("onDestroyLogic()");
	    try {
	        if (logic != null) {
	            onBeforeDestroy();
	            onDestroyGuarded();
	            logic.onDestroy();
	        }
	        
	        if (sLifecycleListener != null) {sLifecycleListener.onDestroy(this);}
	    } catch (Throwable e) {
	        S.err("Error in onDestroyLogic() on " + this + " : " + e, e);
	    }
	}   

	@Override
	protected void onPause() {
		logState("onPause()");
		stateMask.onPause();
		if (logic != null) {logic.onPause();}
		RootActivityDescription.onPause( this);
		
		super.onPause();
		
		if (sLifecycleListener != null) {sLifecycleListener.onPause(this);}

		showMemoryLog("pause");
		
		// Teardown happens at pause time only for a finishing activity; a paused, non-finishing
		// activity keeps its logic.
		if (isFinishing()) {
			onDestroyLogic();
		}
	}

	@Override
	protected void onDestroy() {
	    logState("onDestroy()");
	    super.onDestroy();
	    // The mask is marked destroyed after super.onDestroy returns.
	    stateMask.onDestroy();
	}
    
	/**
	 * Default subscription handed to logic; subclasses override to provide a real one.
	 */
	protected BaseSubscription getSubscription() { return BaseSubscription.NULL_SUBSCRIPTION; }
	
	/**
	 * Initialised with the instance, so it exists before onCreate touches it.
	 */
	private final ActivityStateMask stateMask = new ActivityStateMask();
	@Override
    public ActivityStateMask states() { return stateMask; }
	
	/**
	 * After a correct startup, lines go through S.log; otherwise they go to android.util.Log under
	 * ALogImplementation.TAG.
	 */
	private void logState(String methodCall) {
	    StringBuilder text = new StringBuilder();
	    text.append( StringUtils.concatAll(ACTIVITY_STATE_PREFIX, "(", this, ").", methodCall) );
	    if (TwsApp.correctStartUp()) {
	        S.log(text.toString(), true);
	        if (!PrivateHotKeyManager.fallThrough) return;
	    }
	    Log.i( ALogImplementation.TAG, text.toString() );	        
	}
	
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		// Handled here before logic. Other ids go to logic first and fall back to super when logic
		// returns null.
		if (dialogId == SharedDialogId.FREE_ALERTS_WARNING) {
			return AlertsDialogFactory.createFreeAlertsWarningDialog(this, new Runnable() {
				public void run() {
					NavMenuAdapter.onFreeAlertsConfirmed(BaseActivity.this);
				}
			});
		}
		
		Dialog rv = logic.onCreateDialog(dialogId);
		if (rv == null) {rv = super.onCreateDialog(dialogId);}
		return rv;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		logic.onPrepareDialog(id, dialog);
	}
		
	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event) {
		logic.onKeyUp(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}
	
	public void updateHaltedAlertIfNeeded() { logic.updateHaltedAlertIfNeeded(); }
	
    public boolean startFullAuthIfNeeded() {
        return UIUtil.startFullAuthIfNeeded(this);
    }
    
    public void collapseTo(final Class targetClass) {
        collapseTo(targetClass, null);
    }

    public void collapseTo(final Class targetClass, ICollapseToFinishedCallback finishedCallback) {
        ActivityStackCollapser.instance().collapseTo(this, targetClass, finishedCallback);
    }

    
    @Override
    public void startActivity(Intent intent) {
        // When the screen limit is reached, the intent is dropped after a toast and nothing is
        // started.
        if ( tagIntentWithCounter(intent) ) {
            super.startActivity(intent);
        }
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if ( tagIntentWithCounter(intent) ) {
            super.startActivityForResult(intent, requestCode);
        }
    }
    
    /**
     * Adds the counter only when the extra is absent, so a re-sent intent keeps its key. Example:
     * the first two new intents get 1 and 2.
     */
    private final boolean tagIntentWithCounter(Intent intent) {
        if ( !RootActivityDescription.canCreateOneMore() ) {
            showScreensLimitReached();
            return false;
        }
        
        Bundle bundle = intent.getExtras();
        if ( (bundle == null || bundle.get("branelia.intent.counter") == null) ) {
            intent.putExtra("branelia.intent.counter", BaseActivity.intentCounter++);
        }
        return true;
    }
    
    
    public boolean installFifthClick() {
        // The fifth-click hotkey is installed only when Config exists and debugKeys() is true.
        return Config.INSTANCE != null && Config.INSTANCE.debugKeys();
    }
    
    public int fifthClickResId() { return R.id.header_right; }
    
    public void onFifthClick() {
        PrivateHotKeyManager.showHotkeyDialog(this);
    }


    }
