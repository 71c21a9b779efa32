/*
 * Schedules either a timed logout or a timed connection drop when the app pauses with a logged-in
 * user, and keeps the resulting state in static volatile fields shared by every instance. onPause
 * looks at the client and the allowed features. A paid user with socket dropping allowed goes
 * through dropConnection, which disconnects after 30 seconds and then chains autoLogout with those
 * 30 seconds subtracted. Other users go straight to autoLogout. The logout task either downgrades
 * a dropped session to read-only or posts a notification for paid users and logs out. onResume
 * clears the drop state and, if the socket is still down, reports a disconnect to the client.
 */
package branelia.shared.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import connect.CommunicationFailure;

import control.Control;
import control.LogoutState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.IClient;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.persistent.Config;
import branelia.shared.persistent.IPersistentStorage;

import utils.S;

/**
 * TimedManager settings for
 * auto logout functionality
 */
public class AutoLogoutMgr extends TimedManager {
    /** state of auto logout or socket dropper */
    public enum STATE {
        /**
         * No logout or drop is pending. clearState and onResume after a drop return here, and
         * onLogin replays onPause only in this state.
         */
        NONE,
        /** logout because of timeout */
        TIMEOUT_LOGOUT,
        /** other events during which a user may be logged out */
        OTHER_LOGOUT,
        /** disconnect or downgrade to RO */
        DROP_CONNECTION
    };

    /**
     * Written by the timer tasks, onResume, clearState and state(STATE), and read by the lifecycle
     * callbacks, so volatile keeps every reader on the latest value.
     */
    private static volatile STATE s_state = STATE.NONE;
    /** Is TWS in paused state, i.e. in background */
    private static volatile boolean s_paused;
    /** Did we try to execute startActivity(createLoginIntent(false)) */
    private static volatile boolean s_loginActivityIntentSent = false;


    // _________________________ static part _________________________

    public static STATE state() {
        return s_state;
    }

    /**
     * Only the two logout states count as logging out. DROP_CONNECTION and NONE return false.
     */
    public static boolean loggingOut() {
        return
            s_state == STATE.TIMEOUT_LOGOUT ||
            s_state == STATE.OTHER_LOGOUT;
    }

    /**
     * Also re-arms showLoginActivityOnLogout, so the next logout can start the login activity
     * again.
     */
    public static void clearState() {
        s_state = STATE.NONE;
        s_loginActivityIntentSent = false;
    }

    public static void state(STATE set) {
        s_state = set;
    }

    private static Control control() { return Control.instance(); }

    private static IClient client() { return SharedFactory.getClient(); }

    /**
     * Returns false instead of failing when no Control instance exists yet.
     */
    private static boolean isLoggedIn() { return control() != null && control().isLoggedIn();}

    private static Application app() { return SharedFactory.getTwsApp().instance(); }

    private static IPersistentStorage store() { return SharedFactory.getPersistentStorage(); };

    /**
     * In minutes. Free and demo users always get this value, and paid users fall back to it when
     * the configured value is unusable.
     */
    public static final long DEFAULT_LOGOUT_TIMEOUT = 20;  // min
    private static final long CONNECTION_DROP_TIMEOUT = 30; // seconds
    private static final long SEC_MS = 1000;
    /**
     * 30 * 1000 = 30000 ms. This value is also passed as elapsedTime, so the logout chained after
     * a drop fires that much earlier than its nominal timeout.
     */
    private static final long CONNECTION_DROP_TIMEOUT_MS = CONNECTION_DROP_TIMEOUT * SEC_MS;
    private static final long MINUTE_MS = 60 * SEC_MS;

    private SystemNotification m_logoutNotification;

    /**
     * Runs only when no timer has been started, so a repeated pause does not schedule a second
     * task. It is synchronized because onLogin can also call it. It returns without scheduling
     * anything when the user is logged out, the client is missing, the user gets free quotes only,
     * or standalone ProbLab is active.
     */
    @Override
    public synchronized void onPause() {
        // Set before any early return, so that onLogin can later tell that a login happened while
        // the app was paused.
        s_paused = true;

        if (!started()) {
            final IClient client = client();

            if (!isLoggedIn() || client == null || client.freeQuotesUser() || Control.standaloneProbLab())
                return;

            // The null check guards the second allowedFeatures() call. A socket drop needs both
            // the feature flag and a paid user. Everyone else goes to the logout timer with no
            // elapsed time credited.
            if (control().allowedFeatures() != null && control().allowedFeatures().allowSocketDropOnInactivity() && client.isPaidUser()) {
                dropConnection();
            }
            else {
                autoLogout(client, 0);
            }
        }
    }

    /** onLogin() may be called after onPause(), leaving the auto-logout not started */
    public void onLogin() {
        // Covers a login that completes while paused. Only when no timer is running and no logout
        // or drop state is set does it replay onPause, so the new session gets its timer.
        if (s_paused && !started() &&
            s_state == STATE.NONE)
        {
            S.log("Logged in in paused state!", true);
            onPause();
        }
    }

    /**
     * elapsedTime is the time in ms already waited, and it is subtracted from the timeout.
     * Example: a paid user configured for 60 min, after a connection drop, waits 60 * 60000 -
     * 30000 = 3570000 ms. The client must be non-null, because its type is read directly. A client
     * that is neither free, demo nor paid gets no timer.
     */
    private void autoLogout(final IClient client, long elapsedTime) {
        final Runnable logoutTask = new Runnable() {
            @Override
            public void run() {
                // The downgrade is tried only after a connection drop. Short-circuiting means
                // downgradeToReadOnly runs only when allowRoDowngrade passes. If either is false,
                // the task falls through to a full logout.
                if (s_state == STATE.DROP_CONNECTION && allowRoDowngrade(client) && client.downgradeToReadOnly(store().readOnlyAccessKey())) {
                    S.log("User login downgraded to RO", true);
                } else {
                    S.log("Autologout by timer", true);
                    if (client != null && client.isPaidUser())
                        displayLogoutNotification();

                    // Set before the logout call, so that loggingOut() already reports true and
                    // any login intent built afterwards carries the ro extra.
                    s_state = STATE.TIMEOUT_LOGOUT;
                    LogoutManager.applicationLogOut(LogoutState.AUTO);
                }
            }
        };

        if (client.isFreeUser() || client.isDemoUser()) {
            S.log("Autologout timer set for " + DEFAULT_LOGOUT_TIMEOUT + " min", true);
            start(DEFAULT_LOGOUT_TIMEOUT * MINUTE_MS - elapsedTime, logoutTask);
        } else if (client.isPaidUser()) {
            long timeout = autoLogoutTimeout();
            S.log("Autologout timer set for " + timeout + " min", true);
            start(timeout * MINUTE_MS - elapsedTime, logoutTask);
        }
    }

    /**
     * The drop task runs 30 s after the pause. Inside that task, unless the user is already a
     * read-only paid user, autoLogout is scheduled with 30000 ms credited.
     */
    private void dropConnection() {
        final Runnable dropTask = new Runnable() {
            @Override
            public void run() {
                S.log("Connection dropped by timer", true);
                // Set before disconnecting, so the chained logout task can choose the read-only
                // downgrade and onResume knows it must restore the connection.
                s_state = STATE.DROP_CONNECTION;
                SharedFactory.getSubscriptionMgr().unsubscribeAll();
                control().connection().disconnectDueToInactivity();
                IClient client = client();
                // A read-only paid user stays disconnected and gets no logout timer.
                if (!client.isReadOnlyPaidUser()) {
                    autoLogout(client, CONNECTION_DROP_TIMEOUT_MS);
                }
            }
        };

        S.log("Connection drop timer set for " + CONNECTION_DROP_TIMEOUT + " sec", true);
        start(CONNECTION_DROP_TIMEOUT_MS, dropTask);
    }

    /**
     * Requires a paid user who is not already read-only, plus read-only access enabled in storage
     * and a stored access key.
     */
    private boolean allowRoDowngrade(IClient client) {
        return client.isPaidUser() && !client.isReadOnlyPaidUser() && store().readOnlyAccessEnabled() && store().readOnlyAccessKey() != null;
    }

    @Override
    public void onResume() {
        s_paused = false;
        super.onResume();

        // Only the drop state is cleared here; a pending logout state is left as it is. If the
        // socket is still down, a failure built with the text RESTORE is handed to the client's
        // disconnect handler.
        if (s_state == STATE.DROP_CONNECTION) {
            s_state = STATE.NONE;

            if (!control().connection().isConnected()) {
                client().onDisconnected(CommunicationFailure.createCommonMessage(null, "RESTORE", 0));
            }
        }
    }

    /**
     * The first call builds and posts the notification under a new id. Later calls re-post under
     * that same id, so repeated timeout logouts reuse one notification until
     * clearAutologoutNotification drops it.
     */
    private void displayLogoutNotification() {
        if (m_logoutNotification == null) {
            m_logoutNotification = new SystemNotification(app())
                .shortDescription(L.getWhiteLabeledString(R.string.AUTO_EXIT_DISCLAIMER, "${mobileTws}"))
                .longDescription(L.getWhiteLabeledString(R.string.AUTO_EXIT_NOTIFICATION, "${mobileTws}"))
                .intent(createLoginIntent(true))
                .create();
        } else {
            m_logoutNotification.update();
        }
    }

    /**
     * @return true if there was a notification previously displayed;
     *         false otherwise (then the caller could take other actions)
     */
    public boolean clearAutologoutNotification() {
        // Dropping the reference makes the next displayLogoutNotification build a new notification
        // with a fresh id.
        boolean set = false;
        if (m_logoutNotification != null) {
            m_logoutNotification.cancel();
            m_logoutNotification = null;
            set = true;
        }
        return set;
    }

    /**
     * An intent made for the notification always carries both extras. The plain intent gets the ro
     * extra only after a timeout logout.
     */
    private static Intent createLoginIntent(boolean systemNotification) {
        // FLAG_ACTIVITY_NEW_TASK + FLAG_ACTIVITY_CLEAR_TOP: start the login activity in a task
        //   and clear the activities above an already existing instance of it
        final Intent intent = new Intent(app(), SharedFactory.getClassProvider().getLoginActivity());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_MAIN);
        if (systemNotification)
            intent.putExtra("branelia.activity.login.autoLogoutSystemNotofocation", true);
        if (systemNotification || s_state == STATE.TIMEOUT_LOGOUT)
            intent.putExtra("branelia.form.login.ro", true);
        return intent;
    }

    /**
     * The flag makes this start the activity once until clearState resets it, so repeated logout
     * callbacks do not stack login screens.
     */
    public static void showLoginActivityOnLogout(Context context) {
        if (!s_loginActivityIntentSent) {
            s_loginActivityIntentSent = true;
            context.startActivity(createLoginIntent(false));
        }
    }

    /**
     * Builder-style wrapper: set the texts and the intent, then create() takes an id from the
     * static counter and posts the notification. update() and cancel() act on that id, so calling
     * them before create() would use id 0.
     */
    public static class SystemNotification {
        private final Context m_context;
        private String m_shortDescription;
        private String m_longDescription;
        private int m_id;
        private Intent m_intent;
        private final NotificationManager m_manager;
        /**
         * Shared by all instances; ids run 1, 2, 3 and so on, in creation order.
         */
        private static int s_notificationCnt = 1;

        SystemNotification(Context context) {
            m_context = context;
            m_manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        SystemNotification shortDescription(String description) {
            m_shortDescription = description;
            return this;
        }
        /**
         * These resource-id overloads resolve the text through L.getString and then delegate to
         * the String setter.
         */
        SystemNotification shortDescription(int descriptionId) { return shortDescription( L.getString(descriptionId)); }

        SystemNotification longDescription(String description) {
            m_longDescription = description;
            return this;
        }
        SystemNotification longDescription(int descriptionId) { return longDescription(L.getString(descriptionId)); }

        SystemNotification intent(Intent intent) {
            m_intent = intent;
            return this;
        }

        SystemNotification create() {
            m_id = s_notificationCnt++;
            m_manager.notify(m_id, createNotification());
            return this;
        }

        void update() {
            m_manager.notify(m_id, createNotification());
        }

        void cancel() {
            m_manager.cancel(m_id);
        }

        private Notification createNotification() {

            final Notification notification = new Notification(notifyIconResId(),
                    m_shortDescription, System.currentTimeMillis());
            notification.flags |= Notification.FLAG_AUTO_CANCEL; //  when click, dismiss itself

            // Request code 0 and no flags. Tapping the notification opens the activity described
            // by m_intent.
            final PendingIntent contentIntent = PendingIntent.getActivity(
                    m_context,
                    0, //  Request code
                    m_intent,
                    0); //  no flags

            notification.setLatestEventInfo(m_context.getApplicationContext(),
                    m_shortDescription,
                    m_longDescription,
                    contentIntent);

            return notification;
        }

        public static void cancelAll(Context context) {
            ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE) ).cancelAll();
        }
    }

    /**
     * A fixed catalogue of timeout choices, with minute counts as string tags and localized
     * captions. s_list keeps the order in which entries were added, and s_map gives lookup by tag.
     */
    public static class AutoLogout {
        private String m_tag;
        private String m_caption;
        public String tag() { return m_tag; }
        public String caption() { return m_caption; }

        private static final Map<String, AutoLogout> s_map = new HashMap<String, AutoLogout>();
        private static final List<AutoLogout> s_list = new ArrayList<AutoLogout>();

        static {
            // Tags are minute counts written as strings. Captions are resolved once, when the
            // class loads.
            add("1", R.string.AUTO_LOGOUT_1MIN);
            add("20", R.string.AUTO_LOGOUT_20MIN);
            add("60", R.string.AUTO_LOGOUT_1HOUR);
            add("180", R.string.AUTO_LOGOUT_3HOURS);
            add("540", R.string.AUTO_LOGOUT_9HOURS);
            add("720", R.string.AUTO_LOGOUT_12HOURS);
        }

        public AutoLogout(String tag, int captionResId) {
            m_tag = tag;
            if (captionResId == -1) //  assign same tag as a caption
                m_caption = tag;
            else
                m_caption = L.getString(captionResId);
        }

        /**
         * Returns null for any tag that is not in the catalogue.
         */
        public static AutoLogout lookup(String tag) {
            return s_map.get(tag);
        }

        private static void add(String tag, int captionResId) {
            final AutoLogout autoLogout = new AutoLogout(tag, captionResId);
            s_map.put(tag, autoLogout);
            s_list.add(autoLogout);
        }

        /**
         * getEntries and getEntryValues walk the same list, so entries[i] is always the caption
         * for entryValues[i].
         */
        public static String[] getEntries() {
            final int len = s_list.size();
            final String[] ret = new String[len];
            for( int i = 0; i < len; i++ )
                ret[i] = s_list.get(i).caption();
            return ret;
        }

        public static String[] getEntryValues() {
            final int len = s_list.size();
            final String[] ret = new String[len];
            for( int i = 0; i < len; i++ )
                ret[i] = s_list.get(i).tag();
            return ret;
        }
    }

    /**
     * Parses the configured minutes. Example: "180" gives 180, while "0", "-5", "abc" or null all
     * give 20. A parse failure is logged with the raw value.
     */
    private static int autoLogoutTimeout() {
        Integer timeoutInt = null;
        try {
            timeoutInt = Integer.valueOf(Config.INSTANCE.autoExit());
        } catch (NumberFormatException e) {
            S.err("Failed to parse auto logout timeout" + Config.INSTANCE.autoExit());
        }

        return timeoutInt != null && timeoutInt > 0 ? timeoutInt : (int)DEFAULT_LOGOUT_TIMEOUT;
    }

    /** @return min */
    public static Integer autoLogoutTimeoutForServer() {
        Integer timeout = autoLogoutTimeout();
        if (timeout.intValue() == DEFAULT_LOGOUT_TIMEOUT)
            timeout = null;
        return timeout;
    }
}
