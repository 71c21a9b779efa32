/*
 * Acts as the entry screen and decides between the normal startup path and a crash-report path. It
 * exits at once when this package's task already holds more than one activity. Otherwise it sets
 * up the header, the gradient background and the info text, then reads the crash file timestamp.
 * With no crash, or one older than 30 seconds, it opens StartupActivity and finishes. Otherwise it
 * initializes the platform if needed and wires the start and upload buttons through Adapter. The
 * upload button is enabled once the platform is bound. The static launchCount and
 * BaseActivity.sDisplayFlag are shared across instances and change how later launches behave.
 */
package branelia.activity.launcher;

import amc.util.TwsColor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import control.Control;

import java.util.List;

import lang.CL;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.activity.base.TwsPlatformBindHelper;
import branelia.activity.image.StartupActivity;
import branelia.app.TwsApp;
import branelia.app.TwsPlatform;
import branelia.app.TwsUncaughtExceptionHandler;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.app.AutoLogoutMgr;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.log.ALogImplementation;
import branelia.shared.log.Uploader;
import branelia.shared.ui.component.SemiGradient;

import utils.S;

public class LauncherActivity extends Activity {
	
	/**
	 * Incremented in openStartupActivity only while sDisplayFlag is set. A nonzero value toggles
	 * the flag in the constructor, cuts the task scan short and lets the regular path fall into
	 * the crash path.
	 */
	public static int launchCount = 0;
	private TwsPlatformBindHelper bindHelper;
	private Adapter adapter;
	
	public LauncherActivity() {
		super();
		if (launchCount != 0) {
			BaseActivity.sDisplayFlag = !BaseActivity.sDisplayFlag;
		}
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The extra value is added to the bundle before the base class saves its own state.
		BaseActivity.addFakeValue(outState);
		super.onSaveInstanceState(outState);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Checked before any setup, so a duplicate launch only finishes and returns.
		if (isDuplicateTask()) {
			Log.e(ALogImplementation.TAG, "Duplicate task run detected exiting..");
			finish();
			return;
		}
		
		TwsApp.instance().correctStartUp(true);
		AutoLogoutMgr.SystemNotification.cancelAll(this);
		
		WindowHeaderAdapter.changeHeaderToCustom(this);
		
		setContentView(R.layout.launcher);
		WindowHeaderAdapter hdrA = new WindowHeaderAdapter(this);
		if (Control.standaloneProbLab()) { // standalone probability lab build
			hdrA.setCaption("Acme Probability Lab");
		}
		
		//Background
		View comp = findViewById(R.id.launcher_root);
	    comp.setBackgroundDrawable(new SemiGradient(TwsColor.LOGIN_DUMMY_GRADIENT_END,
				TwsColor.LOGIN_DUMMY_GRADIENT_START));

		
		TextView ficsView = (TextView) findViewById(R.id.FICS_view);
		if (ficsView != null) {
			// Uses L when it is initialized, otherwise the raw resource with the ${mobileTws} tag
			// applied; if the text ends up null (per S.isNull), the layout text is left as is.
			String text = null;
			if (L.isInitialized()) {
				text = L.getWhiteLabeledString(R.string.launcher_info_text, "${mobileTws}");
			} else {
				Resources res = getApplicationContext().getResources();
				if (res != null) {
					text = res.getString(R.string.launcher_info_text);
					text = CL.applyWhiteLabeledTags(text, new String[] { "${mobileTws}" });
				}
			}
			if (!S.isNull(text)) {
				ficsView.setText(text);
			}
		}
		


		long currTime = System.currentTimeMillis();
		long lastCrashTime = TwsUncaughtExceptionHandler.crashFileTimeStamp();
		
		if (lastCrashTime > 0) {
			Log.i(ALogImplementation.TAG, "Found crash report timestamp=" + lastCrashTime);
		}
		
		// Worked example: a crash stamped 45000 ms ago exceeds 30000, so startup is regular; one
		// stamped 10000 ms ago leads to the crash screen. With launchCount nonzero, the regular
		// path also continues below.
		if (lastCrashTime == 0 || (currTime - lastCrashTime) > 30000L) {
			Log.i(ALogImplementation.TAG, "Starting in regular manner");
			openStartupActivity();
			if (launchCount == 0) {
				return;
			}
		} 
		
		Log.i(ALogImplementation.TAG, "Crash report found ! Requesting upload ...");	

		try {
			// Initializes only when the platform is neither initialized nor instantiated, so an
			// existing instance is never replaced.
			if (!TwsPlatform.initialized() && TwsPlatform.instance() == null) {
				TwsPlatform.initPlatform();
			}
			adapter = new Adapter(findViewById(R.id.launcher_buttons), this);
			bindHelper = new TwsPlatformBindHelper(this);
			// Adapter is assigned before the bind task is registered, because enableAdapterTask
			// dereferences it when the platform binds.
			bindHelper.addOnBindTask(enableAdapterTask);
	 	} catch(Throwable t) {
	 		// Any failure while setting up the crash path falls back to the normal startup.
	 		Log.e(ALogImplementation.TAG, "Failed to report about crash!", t);
	 		openStartupActivity();
	 	}
	}
	
	/**
	 * Scans up to 600 running tasks; the first task whose base activity is in this package
	 * decides, and more than one activity there counts as already running. When launchCount is
	 * nonzero, only the first task is examined.
	 */
	private boolean isDuplicateTask() {
		int Max_Running_Task_limit = 600;
		ActivityManager m = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTasks = m.getRunningTasks(Max_Running_Task_limit);
		if (!runningTasks.isEmpty()) {
			String packageName = getPackageName();
			Log.i(ALogImplementation.TAG, "Scaning running tasks size:"+ runningTasks.size());
			for (ActivityManager.RunningTaskInfo taskInfo : runningTasks) {
				String runningPackage = taskInfo.baseActivity.getPackageName();
				if (packageName.equals(runningPackage)) {
					Log.i(ALogImplementation.TAG, "Mine task found activities count:" + taskInfo.numActivities);
					return taskInfo.numActivities > 1; //some activity already running
				}
				if (launchCount != 0) {
					break;
				}
			}
		}
		return false;
	}

	/**
	 * Finishes right after starting StartupActivity, so the launcher is not left on the back
	 * stack.
	 */
	void openStartupActivity() {
		startActivity(new Intent(this, StartupActivity.class));
		finish();
		if (BaseActivity.sDisplayFlag) {
			++launchCount;
		}
	}
	
	private final Runnable enableAdapterTask = new Runnable() {
        @Override public void run() {
        	adapter.enableUploadButtonNow();
        }
    };
    
    void uploadCrashReport() {
    	// startupTask is handed to the uploader as the follow-up to run, which leads to the normal
    	// startup.
    	Uploader.uploadErrorReport(this, startupTask);
    }
	
	private final Runnable startupTask = new Runnable() {
        @Override public void run() {
        	openStartupActivity();
        }
    };
    
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Destroying the app waits until the platform is bound; finally makes sure the
            // activity finishes even if destroyApp throws.
            bindHelper.addOnBindTask(new Runnable() {
                @Override public void run() {
                	try {
                		bindHelper.platform().destroyApp(true);
                	} finally {
                		finish();
                	}
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
	}
	
	@Override protected Dialog onCreateDialog(int id) {
        if (id == SharedDialogId.LOG_UPLOAD_PROGRESS) {
            return Uploader.createProgressDialog(this);
        }
        return super.onCreateDialog(id);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Both buttons share one listener, which tells them apart by view identity.
	 */
	static class Adapter {
	
		private final Button startButton, uploadButton;
		private final LauncherActivity activity;

		Adapter(View root, LauncherActivity activity) {
			startButton = (Button) root.findViewById(R.id.launcher_start_button);
			// clickListener is a field initializer, and those run before the constructor body, so
			// it is already set here.
			startButton.setOnClickListener(clickListener);
		
			uploadButton = (Button) root.findViewById(R.id.launcher_submit_button);
			uploadButton.setOnClickListener(clickListener);

			this.activity = activity;
		}
	
		void enableUploadButtonNow() {
			uploadButton.setEnabled(true);
		}
	
		private final View.OnClickListener clickListener = new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				if (v == startButton) {
					activity.openStartupActivity();
				}
				if (v == uploadButton) {
					activity.uploadCrashReport();
				}
			}
		};
	}
}
