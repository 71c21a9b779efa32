/*
 * Finishes TwsPlatformBindHelper's deferred start. When a broadcast arrives, it stores the
 * TwsPlatform instance in the helper. On the platform-ready action it also hands each queued task,
 * in queue order, to the activity's runOnUiThread and clears the queue. In every case it
 * unregisters itself.
 */
package branelia.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import branelia.app.TwsApp;
import branelia.app.TwsPlatform;

import utils.S;

class PlatformReadyReceiver extends BroadcastReceiver {
	
	final TwsPlatformBindHelper helper;

	PlatformReadyReceiver(TwsPlatformBindHelper helper) {
		this.helper = helper;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// The platform is set before the action is checked, so later addOnBindTask calls run
			// at once instead of queueing.
			helper.setPlatform(TwsPlatform.instance());
			String action = intent.getAction();
			if ("branelia.app.service.PLATFORM_READY".equals(action)) {
				for (Runnable task : (List<Runnable>) helper.pendingTasks()) {
					helper.activity().runOnUiThread(task);
				}
				// The queue is cleared only after every task has been handed to runOnUiThread.
				helper.pendingTasks().clear();
				S.log(helper.activity().getClass().getSimpleName() + " on service ready recieved", true);
			}
		} catch (Exception e) {
			S.err("Error while processing on onBind task", e);
		} finally {
			// Unregistering in finally means this receiver handles one broadcast, even when
			// processing throws or the action differs.
			TwsApp.instance().unregisterReceiver(helper.platformReadyReceiver());
		}
	}

}
