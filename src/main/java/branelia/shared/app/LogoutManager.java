/*
 * Logs why the app is logging out, asks the shared client to log out, and decides per reason
 * whether the user goes to the login screen; in some cases the stored read-only access key is
 * cleared too.
 */
package branelia.shared.app;

import android.app.Activity;

import control.Control;
import control.ErrorReason;
import control.LogoutState;

import branelia.shared.interfaces.IClient;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.persistent.IPersistentStorage;

import utils.S;
import utils.StringUtils;

public class LogoutManager {
    private static IPersistentStorage store() {
        return SharedFactory.getPersistentStorage();
    }

    private static IClient client() {
        return SharedFactory.getClient();
    }

    /**
     * Never goes to the login screen; the given activity, if any, is finished before the client
     * logs out.
     */
    public static void applicationRegularLogOut(LogoutState reason, Activity activity) {
        logLogoutState(reason, false);

        if (activity != null) {
            activity.finish();
        }

        client().applicationLogOut(false);
    }

    /**
     * Every reason the three-argument form handles then leads to the login screen, with UNKNOWN as
     * the error reason.
     */
    public static void applicationLogOut(LogoutState reason) {
        applicationLogOut(reason, true, ErrorReason.UNKNOWN);
    }

    /**
     * A permanent-token login or a pending switch to RW mode can force the login screen even when
     * toLogin is false: ERROR with toLogin false and a permanent token passes true. Reasons not
     * listed here cause no client logout.
     */
    public static void applicationLogOut(LogoutState reason, boolean toLogin, ErrorReason errorReason) {
        logLogoutState(reason, toLogin);

        boolean permanentTokenUsed = client().permanentTokenAuth();
        boolean switchingToRW = Control.instance().switchingToRw();

        if (reason == LogoutState.MESSAGE_TIMEOUT) {
            doLogoutAndPauseReadOnly(toLogin);
        } else if (reason == LogoutState.AUTH_ERROR) {
            // Only this branch also clears the read-only key, and only when a permanent token was
            // used.
            doLogoutAndPauseReadOnly(toLogin || permanentTokenUsed || switchingToRW, permanentTokenUsed);
        } else if (reason == LogoutState.AUTO || reason == LogoutState.REGULAR || reason == LogoutState.FREE_PDF_NOT_ALLOWED) {
            doLogoutAndPauseReadOnly(toLogin);
        } else if (reason == LogoutState.COMPETITION_CANCELL || reason == LogoutState.INTERRUPTED_BY_USER) {
            doLogoutAndPauseReadOnly(toLogin || permanentTokenUsed);
        } else if (reason == LogoutState.ERROR) {
            doLogoutAndPauseReadOnly(toLogin || permanentTokenUsed || switchingToRW);
        } else if (reason == LogoutState.SSL_SWITCH) {
            doLogoutAndPauseReadOnly(true);
        }

        // Checked apart from the reason, so the key is cleared even when no logout happened.
        if (errorReason == ErrorReason.READ_ONLY_LOGIN_FAILED) {
            store().clearReadOnlyAccessKey();
        }
    }

    private static void doLogoutAndPauseReadOnly(boolean toLogin) {
        doLogoutAndPauseReadOnly(toLogin, false);
    }

    private static void doLogoutAndPauseReadOnly (final boolean toLogin, boolean clearRoKey) {
        client().applicationLogOut(toLogin);

        if (clearRoKey) {
            store().clearReadOnlyAccessKey();
        }
    }

    private static void logLogoutState(LogoutState reason, boolean toLoginScreen) {
        String msg = StringUtils.concatAll("Logging out due to :", reason, " [toLogin=", String.valueOf(toLoginScreen), "]");
        S.log(msg, true);
    }
}
