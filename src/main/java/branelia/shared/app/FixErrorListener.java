/*
 * When a fix error is reported in a debug build, posts a log upload with the unusual-behavior
 * caption to the top-most activity's decor view, to run 200 ms later. In other builds, or when
 * there is no activity or decor view, nothing happens.
 */
package branelia.shared.app;

import android.app.Activity;
import android.view.View;

import messages.FixErrorHandler;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedBaseActivityLogic;
import branelia.shared.log.Uploader;
import branelia.shared.persistent.Config;

public class FixErrorListener implements FixErrorHandler.IFixErrorListener {
	@Override
	public void onFixError() {
		if (Config.INSTANCE.isDebug()) {
			final Activity activity = SharedBaseActivityLogic.topMostActivity();
			if (activity != null) {
				View decor = activity.getWindow().getDecorView();
				if (decor != null) {
					decor.postDelayed(new Runnable() {
						@Override
						public void run() {
							Uploader.uploadLog(activity, true, L.getString(R.string.UNUSUAL_BEHAVIOR));
						}
					}, 200);
				}
			}
		}
	}
}
