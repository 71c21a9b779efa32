package branelia.activity.image;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import control.Control;

import branelia.activity.base.BaseActivity;
import branelia.app.TwsApp;
import branelia.app.TwsPlatform;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.torvenia.ATorveNia;
import branelia.shared.persistent.Config;
import branelia.shared.persistent.PersistentStorage;

import utils.S;

/** Handles ads display logic.
 * 1) waits for Platform initialization;
 * 2) shows splash image if ads are available;
 * 3) notifies activity when it can proceed with next screen */
public class StartupSubscription extends BaseSubscription {

	/**
	 * States only move forward: 0, then loading, optionally ads, then next screen.
	 */
	public static final int STATE_SHOW_LOADING      		= 1;
	public static final int STATE_SHOW_ADS          		= 2;
	public static final int STATE_LOAD_NEXT_SCREEN  		= 3;

	/**
	 * The splash is shown while the count is below 3, i.e. at most 3 times per reset window unless
	 * the window has expired.
	 */
	private static final int MAX_SPLASH_SHOW_COUNT 			= 3;
    
	private static final int INITIAL_STATE 					= 0;
	private static final long SHORT_DELAY_MS            	= 2000L;
	private static final long ADS_DELAY_MS              	= 4000L;

	private boolean delayElapsed;
	private boolean adsInitialized;
	private String randomImageName;
	/**
	 * 23 × 3,600,000 ms = 82,800,000 ms.
	 */
	private long resetIntervalMs = 82800000L;	// 23 hours
	
	private int currentState = INITIAL_STATE;

	// will notify activity when it's time to hide loading screen
    // will show loading screen for some time in any case
	private final Runnable delayedShowTask = new Runnable() {
        @Override public void run() {
        	// Keeps the loading screen up for at least 2 s. advance() also waits for prepareAds().
        	delayElapsed = true;
        	advance();
        }
    };
	
	// will force show of next window after ads delay
	private final Runnable adsTimeoutTask = new Runnable() {
        @Override public void run() {
        	// Moves to the next screen 4 s after the splash was shown, regardless of the ads.
        	currentState = STATE_LOAD_NEXT_SCREEN;
        	notifyActivity();
        }
    };

    private BroadcastReceiver platformReadyReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if ("branelia.app.service.PLATFORM_READY".equals(intent.getAction())) {
                // Ads are prepared before advance(), so adsInitialized is already true when
                // advance() checks it.
                prepareAds();
                advance();
            }
        }
    };

    @Override protected void bind(Activity activity) { bindActivity((StartupActivity) activity); }
    @Override protected void unbind(Activity activity) { unbindActivity((StartupActivity) activity); }
    protected void bindActivity(StartupActivity a) {}
    protected void unbindActivity(StartupActivity a) {}

    public StartupSubscription(SubscriptionKey key) {
        super(key);
        
		if (TwsPlatform.initialized()) {
			// The platform is already up, so no broadcast is awaited. Nulling the receiver also
			// makes prepareAds() skip unregistering it.
			platformReadyReceiver = null;
			prepareAds();
			if (BaseImageActivity.debugFlag != 0) {
				BaseActivity.sDisplayFlag = !BaseActivity.sDisplayFlag;
				TwsApp.instance().registerReceiver(platformReadyReceiver, new IntentFilter("branelia.app.service.PLATFORM_READY"));
			}
        }
		else {
		    TwsApp.instance().registerReceiver(platformReadyReceiver, new IntentFilter("branelia.app.service.PLATFORM_READY"));
		}
		
		// Handler binds to the constructing thread's Looper, so construction must happen on a
		// thread that has one.
		new Handler().postDelayed(delayedShowTask, SHORT_DELAY_MS);
		currentState = STATE_SHOW_LOADING;
    }
    
    public int state() { return currentState; }
    public String randomImageName() { return randomImageName; }
    @Override public boolean isMarketSubscription() { return false; }

	/** Prepares ads to be displayed and starts their update if necessary. */
	private void prepareAds() {	
    	boolean whiteLabeled = Control.whiteLabeled();
		if (!whiteLabeled) {
    		ATorveNia.init();
    	}
		// Set for white-labeled builds too, otherwise advance() would never proceed.
		adsInitialized = true;
		
        // start ads update if necessary
		if (!whiteLabeled && !Control.standaloneProbLab()) {
			long currentTime = System.currentTimeMillis();

			// The splash is refreshed only if no paid login is recorded, and either no splash is
			// available or the last load is over 24 h (86,400,000 ms) old.
			if (!Config.INSTANCE.paidWasLogged()         
					&& (!ATorveNia.SPLASH.isAdsAvailable() || currentTime - Config.INSTANCE.lastSplashLoadTime() > 86400000L)) {
				ATorveNia.SPLASH.startUpdate();	// start loading splash image
			}
			
			// Loading images refresh if either config is missing or the last load is over 24 h
			// old.
			if (   S.isNull(PersistentStorage.instance().getLoadingConfig(true )) 
					|| S.isNull(PersistentStorage.instance().getLoadingConfig(false)) 
					|| (currentTime - Config.INSTANCE.lastLoadscreenLoadTime() > 86400000L)) {
		
				S.log("Starting \"loadscreen.jpg\" update", true);
				ATorveNia.LOADING.startUpdate();	// start loading loadscreen image
			}			
		}	
		
		// unregister platform ready receiver
		if (platformReadyReceiver != null) {
			// The receiver is unregistered after the first PLATFORM_READY, so prepareAds() runs at
			// most once per broadcast path.
			TwsApp.instance().unregisterReceiver(platformReadyReceiver); 
		}
    }

	private void notifyActivity() {
		// With no bound activity the state is not delivered here. StartupActivity reads state() on
		// resume instead.
		if (activity() != null) {
			((StartupActivity) activity()).onStateChange(currentState);
		}
	}
    
    private void advance() {
    	// Called from both the delay task and the platform broadcast. Whichever fires last
    	// actually advances.
    	if (adsInitialized && delayElapsed) {
    		// we've either to display some ads, or proceed with loading screen
    	    if (!shouldShowSplashAds() || !ATorveNia.SPLASH.isAdsAvailable()) {
    	        // send notification to activity to proceed with next screen
    	        currentState = STATE_LOAD_NEXT_SCREEN;
    	    }
    	    else {
    			// The counter is updated only when the splash will be shown.
    			updateSplashCounter();

    			// we've to display some splash ads image
    	        currentState = STATE_SHOW_ADS;
    	        randomImageName = ATorveNia.SPLASH.getRandomImageName();
    			// after some delay send notification to activity to proceed with next screen
	            new Handler().postDelayed(adsTimeoutTask, ADS_DELAY_MS);
    	        if (BaseImageActivity.debugFlag != 0) currentState = STATE_LOAD_NEXT_SCREEN;    // don't show splash screen
	        }
	        notifyActivity();
    	}
    }

    /** Learn if we should reset stored counter or increment it. */
	private void updateSplashCounter() {
		Config config = Config.INSTANCE;
    	long currentTime = System.currentTimeMillis();
        
    	long time = config.nextSplashResetTime();
        // Example of "too far ahead": now = 1,000 and stored = 100,000,000 gives a gap of
        // 99,999,000 > 82,800,000, so the counter resets.
        if (time == 0 || time < currentTime || time - currentTime > resetIntervalMs) {	// reset if unset, expired or too far ahead
        	config.nextSplashResetTime(currentTime + resetIntervalMs);	// next reset time is in 23 hrs
        	// After a reset the count starts at 1, covering the current show.
        	config.splashShowCount(1);
            if (BaseImageActivity.debugFlag == 0) return;	// don't increment after reset
        }
        int count = config.splashShowCount();
        config.splashShowCount(count + 1);
	}
    
	/** Check not reached ads display limit. */
	private static boolean shouldShowSplashAds() {
	    if (Control.whiteLabeled() || Control.standaloneProbLab()) return false;  // don't show splash for white label builds
	    
	    long currentTime = System.currentTimeMillis();
		Config config = Config.INSTANCE;
        long nextResetTime = config.nextSplashResetTime();
        
    	if ( config.paidWasLogged()) return false;
    	
    	// An unset or expired window allows a show even when the count is 3 or more.
    	// updateSplashCounter() then resets it.
    	if (nextResetTime == 0 || nextResetTime < currentTime || config.splashShowCount() < MAX_SPLASH_SHOW_COUNT) {
	        return true;
	    }

      return false;
	}
    
	@Override protected void subscribe() {}
	@Override protected void unsubscribe() {}
}
