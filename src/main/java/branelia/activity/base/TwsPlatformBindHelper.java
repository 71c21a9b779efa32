/*
 * Lets an activity send resume, pause and other tasks to TwsPlatform whether or not the platform
 * has finished starting. Tasks run at once when a platform is known and otherwise wait in
 * pendingTasks. If the platform is not initialized at construction, a PlatformReadyReceiver is
 * registered with the app for the ready broadcast; it later sets the platform and replays the
 * queue.
 */
package branelia.activity.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import branelia.app.TwsApp;
import branelia.app.TwsPlatform;
import branelia.shared.log.ALogImplementation;

/** 
 * BindHelper utility needed to manage on bind tasks execution for TwsPlatform
 */
public class TwsPlatformBindHelper {
	private final Activity activity;
	private TwsPlatform platform;
	/**
	 * Raw LinkedList of Runnables: addOnBindTask appends to it and PlatformReadyReceiver drains
	 * it.
	 */
	private volatile List pendingTasks = new LinkedList();
	private final Runnable resumeTask = new ResumeTask(this);
	private final Runnable pauseTask = new PauseTask(this);
	private BroadcastReceiver platformReadyReceiver = new PlatformReadyReceiver(this);

	public TwsPlatformBindHelper(Activity activity) {
		this.activity = activity;
		// When the platform is already initialized, no receiver is registered and the queue stays
		// empty.
		if (TwsPlatform.initialized() ) {
			platform = TwsPlatform.instance();			
		} else {
			Log.i(ALogImplementation.TAG, "********* Starting activity before system init done********");
			TwsApp.instance().registerReceiver(platformReadyReceiver, new IntentFilter("branelia.app.service.PLATFORM_READY"));
		}
	}
	
	public TwsPlatform platform() {
		return platform;
	}

	void setPlatform(TwsPlatform platform) {
		this.platform = platform;
	}

	List pendingTasks() {
		return pendingTasks;
	}

	Activity activity() {
		return activity;
	}

	BroadcastReceiver platformReadyReceiver() {
		return platformReadyReceiver;
	}

	public void reportOnResume() {
		 addOnBindTask(resumeTask);
	}
	
	public void reportOnPause() {
		 addOnBindTask(pauseTask);
	}
	
	public void addOnBindTask(Runnable task) {
		// Once platform is set, tasks run on the caller's thread. Before that they wait for the
		// receiver, which hands them to the UI thread.
		if (platform != null ) {
			task.run();
		} else {
			pendingTasks.add(task);
		}
	}
	
}
