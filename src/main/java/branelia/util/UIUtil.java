/*
 * Collects static UI helpers for an Android app on top of BaseUIUtil: inflating label/value and
 * section-header rows, building Intents that target activities through a package context,
 * measuring the screen to decide whether to advertise a tablet app, and wiring single-field input
 * dialogs and editor actions. The input dialog routes Enter, the IME Done action and the OK button
 * through confirmInputDialog into handleInputOk, which dismisses the dialog by its request code
 * only when the callback accepts the text. Logout and startup state from AutoLogoutMgr and the app
 * instance decide whether an activity may show or must finish.
 */
package branelia.util;

import amc.util.TwsColor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import branelia.R;
import branelia.activity.base.ActivityStackCollapser;
import branelia.activity.base.BaseActivity;
import branelia.activity.image.StartupActivity;
import branelia.activity.login.FullAccessLoginActivity;
import branelia.app.Client;
import branelia.app.TwsApp;
import branelia.app.TwsPlatform;
import branelia.shared.app.AutoLogoutMgr;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.msg.CustomDialogButtonsAdapter;
import branelia.shared.msg.SuppressibleDialog;
import branelia.shared.util.BaseUIUtil;
import branelia.shared.util.IInputDialogCallback;
import branelia.shared.util.LabelValueHolder;

import utils.S;
import utils.StringUtils;

public class UIUtil extends BaseUIUtil {

	/**
	 * Package-private entry shared by the key listener, the editor listener and the OK button of
	 * createInputDialog, so all three confirm paths behave the same.
	 */
	static void confirmInputDialog 			(final BaseActivity activity, int requestCode, final EditText editText, final IInputDialogCallback callback) { handleInputOk(activity, requestCode, editText, callback); }

	/**
	 * A value that isMarketValueDown reports as falling gets the frozen-down colour for price or
	 * PnL cells and CHERRY otherwise; any other value gets the frozen-up colour or MKT_DATA_GREEN.
	 */
	public  static int  getPositionRelatedTextColor(boolean isPriceOrPnlValue, String value) { return isMarketValueDown( value) ? (isPriceOrPnlValue ? TwsColor.MKT_DATA_FROZEN_CHANGE_DOWN_FG : TwsColor.CHERRY) :
	                                                                                                                             (isPriceOrPnlValue ? TwsColor.MKT_DATA_FROZEN_CHANGE_UP_FG   : TwsColor.MKT_DATA_GREEN); }
	/**
	 * Inflated with a null parent, so the root's layout params are not applied until the caller
	 * adds the header to a container.
	 */
	public  static ViewGroup   createSectionHeader (Context ctx,	   int resourceId) 			  { ViewGroup v = (ViewGroup)LayoutInflater.from( ctx).inflate( R.layout.section_header, null);
		findTextView( v, R.id.section_header_label).setText( ctx.getString( resourceId));
		return v;}
	public  static ViewGroup   createLableValue    (LayoutInflater inflater, int resourceId) 	  { return createLableValue( inflater, resourceId, true); }
	public  static ViewGroup   createLableValue    (LayoutInflater inflater, int resourceId, boolean divider) {ViewGroup v = (ViewGroup)inflater.inflate( R.layout.label_value_row, null);

        TextView key = (TextView)v.findViewById( R.id.label);
        key.setText( L.getString( resourceId));

        // The tag carries a LabelValueHolder so callers can later set the label or value text
        // without another findViewById.
        v.setTag( new LabelValueHolder( key, (TextView)v.findViewById( R.id.value)));

        // Passing divider as false removes the separator view from the row; the one-argument
        // overload keeps it.
        if (!divider) {
        	v.removeView( v.findViewById( R.id.separator01));
        }

        return v;}

	/**
	 * Uses the application instance as context, so it can be called without an activity.
	 */
	public  static DisplayMetrics getDisplayDimension( ) { return getDisplayDimension( TwsApp.instance( ) ); }

	//-----------------------------------------------------------------------------------------------
	// Helper methods of dimension management
	//-----------------------------------------------------------------------------------------------
	public static int screenLongestSide() {
	  // Width and height swap with orientation, so taking the max gives the same value in portrait
	  // and landscape; for example 1080x1920 gives 1920.
	  DisplayMetrics dm = getDisplayDimension();
	  int height = dm.heightPixels;
	  int width = dm.widthPixels;
	  return Math.max(height, width);
	}

	public static int screenShortestSide() {
	  // The min is likewise orientation-independent; for 1080x1920 it gives 1080.
	  DisplayMetrics dm = getDisplayDimension();
	  int height = dm.heightPixels;
	  int width = dm.widthPixels;
	  return Math.min(height, width);
	}

	/**
	 *  Creates Intent intent with context "mContext" and sets a String customized extra "name", with a corresponding String value
	 */
	public static Intent createIntentWithStringExtra(Context mContext, Class activityClass, String name, String value) {
		Intent intent = createIntent(mContext, activityClass);
		// Extras are added only when both name and value are non-null; otherwise the Intent, or
		// null if it could not be created, is returned without them.
		if (intent != null && name != null && value != null){
			intent.putExtra(name, value);
		}
		return intent;
	}

	/**
	 *  Creates Intent intent with context "mContext" and passes a bundle of extras
	 */
	public static Intent createIntentWithBundleExtras(Context mContext, Class activityClass, Bundle extras) {
		Intent intent = createIntent(mContext, activityClass);
		// A null bundle leaves the Intent without extras; a null Intent is passed straight
		// through.
		if (intent != null && extras != null){
			intent.putExtras(extras);
		}
		return intent;
	}

	/**
	 *  Creates Intent intent with context "mContext"
	 */
	public static Intent createIntent(Context mContext, Class activityClass) {
		// Returns null when activityClass is null or when the package context for APP_PACKAGE_NAME
		// cannot be found; the failure is logged, not thrown, so callers must check for null.
		Intent intent = null;
		if (activityClass != null) {
			try {
				// The component is resolved against a context created for APP_PACKAGE_NAME rather
				// than against mContext's own package.
				intent = new Intent(mContext.createPackageContext(APP_PACKAGE_NAME, 0), activityClass);
			} catch (PackageManager.NameNotFoundException e){
				S.err("Activity could not be created: " + activityClass.getSimpleName(), e);
			}
		}
		return intent;
	}

    public static void finishOnLogout(Activity activity) {
    	// During logout the login screen is shown first; only a StartupActivity after a correct
    	// startup is kept alive, and every other case falls through and finishes the activity.
    	if (AutoLogoutMgr.loggingOut()) {      //activity is closed on logout / login screen is displayed
    		AutoLogoutMgr.showLoginActivityOnLogout(activity);
    		if (TwsApp.correctStartUp() && activity instanceof StartupActivity) {
    			return;
    		}
    	}

    	logState(StringUtils.concatAll("Finish activity forced: logout=", Boolean.valueOf(AutoLogoutMgr.loggingOut()), " corrStart=", String.valueOf(TwsApp.correctStartUp())), activity);
        activity.finish();
    }

    public static boolean screenCapableForTabletVersion(){
       boolean flag = toggleFlag;
       int longSide = screenLongestSide();
       int shortSide = screenShortestSide();


       // Pixel sizes are divided by the display density to get dip; for example 2560x1600 pixels
       // at density 2.0 gives 1280x800 dip, which passes the long-side test.
       int lside = (int) (longSide/ density());
       int sside = (int) (shortSide/ density());

       // Either threshold alone qualifies: a long side of at least 800 dip or a short side of at
       // least 500 dip.
       boolean isCapable =  (lside >= 800) || (sside >= 500);
       S.log("Screen size is " + (isCapable? "": "not") + " Capable for Tablet version" + ",in dip : " + lside + " X " + sside, true);

       if  (BaseActivity.sDisplayFlag){
  	    	 toggleFlag = ! flag;
  	     }

       return isCapable;
    }

    public static boolean toggleFlag = false;

    public static boolean isCapableForTabletAdvertisement(){
    	// Short-circuits, so the screen is measured and logged only when the tablet package is not
    	// found.
    	return !isTabAppInstalled() && screenCapableForTabletVersion();
    }
    private static boolean isTabAppInstalled(){
    	boolean isInstalled = isPackageInstalled("branelia.tab.app");
    	S.log("branelia.tab.app" + (isInstalled ? " has been already installed":" isn't installed yet."), true);
        return isInstalled;
    }

    private static boolean isPackageInstalled(final String packageIdentifier){
    	PackageManager pm = TwsApp.instance().getPackageManager();
    	// Scans the installed applications and compares each package name case-insensitively after
    	// passing it through S.notNull.
    	List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo appInfo : packages) {
        	if (S.notNull(appInfo.packageName).equalsIgnoreCase(packageIdentifier)) {
	            return true;
        	}
        	if  (toggleFlag){
        		return false;
        	}

        }
        return false;
    }



	public static boolean startFullAuthIfNeeded(Activity caller) {
		// Only a read-only paid user lacks full access; for anyone else nothing is started and
		// false is returned.
		boolean full = !Client.instance().isReadOnlyPaidUser();

		if (!full) {
			try {
				if (caller != null) {  //smth is wrong in case of missing caller
					// Launches FullAccessLoginActivity through the APP_PACKAGE_NAME package
					// context with the transparent extra set; the method still returns true when
					// caller is null or the package is not found and no activity was started.
					Intent myIntent = new Intent(caller.createPackageContext(APP_PACKAGE_NAME, 0), FullAccessLoginActivity.class);
					myIntent.putExtra( "branelia.activity.transparent", true);
					caller.startActivity(myIntent);
					if  (toggleFlag){
						S.err("Unable to start full atuh procedure due to missing caller activity!");
					}

				}else{
					S.err("Unable to start full atuh procedure due to missing caller activity!");
				}

			} catch (final PackageManager.NameNotFoundException e) {
				S.err(e);
			}
		}

		return !full;
	}

	/**
	 * create input dialog with single EditText
	 */
	public static IInputDialogCallback.Wrapper createInputDialog(final BaseActivity activity, final int requestCode, String title, String hint, String okImeuiLabel, final IInputDialogCallback callback) {
		// Uses the default page_input_dialog layout; a custom layout passed to the other overload
		// must contain views with the ids label and entry_edit.
		return createInputDialog(R.layout.page_input_dialog, activity, requestCode, title, hint, okImeuiLabel, callback);
	}

	public static IInputDialogCallback.Wrapper createInputDialog(final int layout, final BaseActivity activity, final int requestCode, String title, String hint, String okImeuiLabel, final IInputDialogCallback callback) {
		boolean flag = toggleFlag;

		final View dialogView = LayoutInflater.from(activity).inflate(layout, null);


		//title
		((TextView) dialogView.findViewById(R.id.label)).setText(title);

		//editor
		final EditText editText = ((EditText) dialogView.findViewById(R.id.entry_edit));
		editText.setHint(hint);

		if (S.isNotNull(okImeuiLabel)) {
			// The same label is set for three IME action ids, so the keyboard shows it whichever
			// of these actions it presents.
			editText.setImeActionLabel( okImeuiLabel, EditorInfo.IME_ACTION_DONE);
			editText.setImeActionLabel( okImeuiLabel, EditorInfo.IME_ACTION_GO);
			editText.setImeActionLabel( okImeuiLabel, EditorInfo.IME_ACTION_SEARCH);
		}

		View.OnKeyListener keyListener = new View.OnKeyListener() {
		   @Override
		   public boolean onKey(View v, int keyCode, KeyEvent event) {
		       // Only the Enter key-down on the entry field is consumed, so key-up and other keys
		       // still reach the EditText.
		       if ( (v.getId() == R.id.entry_edit ) && (event.getAction() == KeyEvent.ACTION_DOWN) &&
		           (keyCode == KeyEvent.KEYCODE_ENTER) )
		       {
		    	   confirmInputDialog(activity, requestCode, editText, callback);
		           return true;
		       }
		       return false;
		   }
		};

		TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					confirmInputDialog(activity, requestCode, editText, callback);
				}
				// Returns false even after confirming on Done, so the default IME handling still
				// runs.
				return false;
			}
		};

		editText.setOnKeyListener(keyListener);
		editText.setOnEditorActionListener(editorListener);



		//dialog declaration
		final Dialog dialog = new Dialog( activity);
		// The no-title feature has to be requested before setContentView, as Android rejects
		// feature requests once content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogView);

		//add cancel/OK actions placed at the bottom command panel
		final CustomDialogButtonsAdapter helper = new CustomDialogButtonsAdapter(dialogView, dialog, true);
		helper.setOKButton(    L.getString( R.string.OK),   new Runnable() { @Override public void run() {confirmInputDialog( activity, requestCode, editText, callback); } } );
		// Cancel only dismisses through the adapter and never calls the callback.
		helper.setCancelButton(L.getString( R.string.CANCEL),new Runnable() { @Override public void run() {helper.dismissDialog();} });

		// Forces the soft keyboard to be visible when the dialog window appears.
		dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		// The dialog is not shown here; the caller receives it in the wrapper together with the
		// EditText.
		IInputDialogCallback.Wrapper wrapper = new IInputDialogCallback.Wrapper(dialog, editText );
		if  (flag){
			BaseActivity.sDisplayFlag = ! BaseActivity.sDisplayFlag;
		}
		return wrapper;
	}



	/**
	 * Callback on OK action at input Dialog
	 */
	private static void handleInputOk(BaseActivity activity, int requestCode, EditText editText, IInputDialogCallback callback) {
		// If onOK returns false the dialog stays open with the keyboard up, so the callback can
		// reject input; dismissal uses requestCode, so the dialog must be managed by the activity
		// under that id.
		if( callback.onOK( editText.getText().toString())) {
			hideVK( activity, editText.getWindowToken());
			activity.dismissDialog( requestCode);
		}

	}



    /* Checks whether activity can be visible in display activity logic */
    public static boolean allowedToShow(Activity activity) {
    	// All three conditions must hold: a correct startup, no logout in progress, and the
    	// activity stack not collapsing to this activity.
    	return SharedFactory.getTwsApp().correctStartUp() && !AutoLogoutMgr.loggingOut() && !ActivityStackCollapser.instance().collapsingToActivity( activity);
    }


    public static void setEditorAction(final Activity activity, final int viewId, final Runnable runnable) {
   	 // viewId must name an EditText in the activity's current layout, since the listeners are
   	 // attached to the result without a check.
   	 final EditText editText = ((EditText) activity.findViewById( viewId));
     editText.setOnKeyListener( new View.OnKeyListener() {
         @Override
         public boolean onKey(View v, int keyCode, KeyEvent event) {
             if ((v.getId() == viewId) && (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            	 // Enter hides the keyboard before running the action, while the IME path below
            	 // runs it without hiding.
            	 hideVK( activity, editText.getWindowToken());
            	 runnable.run();
                 return true;
             }
             return false;
         }
     }
     );

     editText.setOnEditorActionListener( new EditText.OnEditorActionListener() {
             @Override
             public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                 // Both Done and Send run the action and are consumed; other IME actions fall
                 // through to default handling.
                 if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND) {
                	 runnable.run();
                     return true;
                 }
                 return false;
             }
         }
     );

   }


   public static Dialog createExitAppDialog(final Activity activity) {
		Runnable exitApp = new Runnable(){
			@Override
			public void run() {
				// The WebView cache is cleared and the activity finished before the platform
				// destroys the app.
				clearWebViewCache(activity);
		    	activity.finish();
		    	TwsPlatform.instance().destroyApp(true);
			}};

		// The same exitApp runnable is the OK action and the dialog's default action under the
		// EXIT_CONFIRMATION id; Cancel has no action and just closes the dialog.
		SuppressibleDialog dialog = new SuppressibleDialog(activity, SharedDialogId.EXIT_CONFIRMATION);
		dialog.setDefaultAction(exitApp);
		dialog.setMessage(R.string.ARE_YOU_SURE_YOU_WANT_TO_EXIT);
		dialog.setPositiveButton(L.getString(R.string.OK), exitApp);
		dialog.setNegativeButton(L.getString(R.string.CANCEL), null);
 	    return dialog;
	}
}
