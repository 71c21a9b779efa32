/*
 * Installs the inherited UI notifier hook. When it runs, it looks up the activity held by the
 * client's login subscription and, only if that is the login screen, posts its initUseSsl refresh
 * to the UI thread.
 */
package branelia.app;

import android.app.Activity;

import branelia.activity.login.LoginActivity;
import branelia.shared.app.BaseConmanSSLChecker;

public class AConmanSSLChecker extends BaseConmanSSLChecker {
    public static void init() {
        s_uiNotifier = new Runnable() {
            public void run() {
                final Activity activity = Client.instance().loginSubscription().activity();
                if (activity instanceof LoginActivity) {
                    Runnable initUseSslRun = new Runnable() {
                        public void run() {
                            ((LoginActivity) activity).initUseSsl();
                        }
                    };
                    activity.runOnUiThread(initUseSslRun);                    
                }
            }
        };
    }
}
