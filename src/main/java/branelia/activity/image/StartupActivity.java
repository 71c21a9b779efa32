/*
 * Shows a full-screen startup screen whose progress is driven by a StartupSubscription stored in
 * SubscriptionMgr under the STARTUP key, so the subscription outlives a recreated activity. The
 * subscription reports its state through onStateChange. The loading state draws the loading bitmap
 * or text and posts platform initialization once. The ads state draws the splash bitmap the
 * subscription picked. The final state drops the subscription and shows the terms dialog. The
 * terms default action opens the login form and finishes this screen, while the runnable given at
 * dialog creation finishes it and destroys the app.
 */
package branelia.activity.image;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import control.Control;

import lang.CL;

import branelia.R;
import branelia.activity.base.IRootActivity;
import branelia.app.LoginSubscription;
import branelia.app.SubscriptionMgr;
import branelia.app.TwsPlatform;
import branelia.msg.TermsMessage;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.torvenia.ATorveNia;
import branelia.util.RootActivityDescription;
import branelia.util.UIUtil;

/**
 * Displays loading screen.
 * 1) waits for Platform initialization;
 * 2) shows splash image if ads are available;
 * 3) shows terms and starts login screen afterwards
 */
public class StartupActivity extends BaseImageActivity implements IRootActivity {

    /** Initializes the platform if there is no platform instance yet. */
    private static final Runnable initPlatformTask = new Runnable() {
        @Override
        public void run() {
            // The null check lets the task be posted again, for example by a recreated activity
            // with a new handler, without initializing the platform a second time.
            if (TwsPlatform.instance() == null) {
                TwsPlatform.initPlatform();
            }
        }
    };
    
    /**
     * Stays null until the first loading state in this activity instance; once set it stops
     * initPlatformTask from being posted again.
     */
    private Handler handler;
    /**
     * Re-read on every resume; while null, getSubscription falls back to NULL_SUBSCRIPTION.
     */
    private StartupSubscription subscription;
    private TermsMessage termsMessage;
    
    @Override public BaseSubscription.SubscriptionKey createSubscriptionKey() { return SubscriptionMgr.STARTUP; }

    @Override protected void initActivity(Bundle savedInstanceState) {
    	// Window features must be requested before setContentView, which Android rejects
    	// afterwards, so these two calls come first.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
    	// On recreation the existing subscription is kept, so its timers and current state are not
    	// restarted.
    	if (locateSubscription() == null) {
    		SubscriptionMgr.setSubscription(new StartupSubscription(createSubscriptionKey()));
    	}
    	
    	setContentView(R.layout.startup_activity);

    	TextView appVersionView = (TextView) findViewById(R.id.app_version_title);
    	appVersionView.setText("1.0.625");
    	
        termsMessage = new TermsMessage(this);
        termsMessage.setDefaultAction(new Runnable() {
            @Override public void run() {
                // The terms dialog is suppressed first, then the login activity opens with the
                // "branelia.form.login.ro" extra. finish() keeps this screen off the back
                // stack.
                termsMessage.suppress();
                // show exactly login.ro form
                Class<?> loginActivityClass = LoginSubscription.loginActivityClass();
				Intent intent = new Intent(StartupActivity.this, loginActivityClass);
                intent.putExtra("branelia.form.login.ro", true);
                startActivity(intent);  
                finish();
            }
        });
        // For example, a 20 px loading text becomes 16 px here; other builds keep the layout
        // string and size.
        if (Control.whiteLabeled() || Control.standaloneProbLab()) {
            // apply localized loading string
            TextView loadingView = (TextView) findViewById(R.id.loading_string);
            if (loadingView != null) {
                loadingView.setText(CL.LOADING_STRING);
                loadingView.getPaint().setTextSize(loadingView.getPaint().getTextSize() * 0.8f);  // make text smaller
            }
        }
    }

    /** Restores saved subscription after activity state recovering. */
    @Override protected void onResumeGuarded() {
    	// The activity may be recreated while the subscription lives on, so it is fetched again
    	// and its current state is replayed to redraw the matching screen.
    	subscription = (StartupSubscription) locateSubscription();
    	super.onResumeGuarded();
    	if (subscription != null) {
    	    onStateChange(subscription.state());
    	}
    }

    @Override protected BaseSubscription getSubscription() { return subscription != null ? subscription : BaseSubscription.NULL_SUBSCRIPTION; }

    @Override protected Dialog onCreateDialog(int id) { 
        switch(id) {
        case TermsMessage.ID: 
            // The passed runnable is the dialog's exit path: it closes this screen and destroys
            // the whole app.
            termsMessage.init(new Runnable() {
                @Override public void run() {
                    // force app destroy
                    finish();
                    service().destroyApp(true);
                }
            });
            return termsMessage;
        default: 
            return super.onCreateDialog(id);
        }
    }

    /**
     * With debugFlag zero, each state returns after its own branch. With a nonzero flag, control
     * falls through into the later state checks.
     */
    public void onStateChange(int state) {
        TextView loadingView = (TextView) findViewById(R.id.loading_string);
        
        if (state == StartupSubscription.STATE_SHOW_LOADING) {
            // if we have loading screen loaded - just show it, otherwise - just show loading string
            DisplayMetrics metrics = UIUtil.getDisplayDimension(this);
            Bitmap b = loadLoadingBitmap(metrics);
            // Without a loading bitmap the text stays visible and only gets the placeholder
            // colors.
            if (b != null) {
                loadingView.setVisibility(View.INVISIBLE);
                setMetricsBitmap(metrics, b, (ImageView) findViewById(R.id.loading_image));
                if (debugFlag != 0) BaseAdImageActivity.applyLoadingDummyColors(loadingView);
            } else {
                BaseAdImageActivity.applyLoadingDummyColors(loadingView);
            }
            
            // start platform initialization
            if (handler == null) {
                handler = new Handler();
                // Posted with a 50 ms delay instead of being run inline, so initialization starts
                // after this call returns.
                handler.postDelayed(initPlatformTask, 50);
            }
            if (debugFlag == 0) return;
        }

        if (state == StartupSubscription.STATE_SHOW_ADS) {
            loadingView.setVisibility(View.INVISIBLE);
            DisplayMetrics metrics = UIUtil.getDisplayDimension();
            // The name was set by the subscription before it entered this state; if no bitmap
            // exists for it, the image view keeps what it already showed.
            Bitmap b = ATorveNia.SPLASH.getBitmap(subscription.randomImageName());
            if (b != null) {
                setMetricsBitmap(metrics, b, (ImageView) findViewById(R.id.loading_image));
            }
            
            if (debugFlag == 0) return;
        }
        
        if (state == StartupSubscription.STATE_LOAD_NEXT_SCREEN) {
            // remove subscription
        	SubscriptionMgr.removeSubscription(createSubscriptionKey());
            termsMessage.showDialog();
        }
    }
    
    /** Suppress KEY_BACK event. */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed so startup cannot be left halfway; other keys go to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // just suppress this event
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override public RootActivityDescription description() {
		return RootActivityDescription.CLEANER;
	}

}
