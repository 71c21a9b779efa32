/*
 * Lists the feature-introduction dialogs. Each constant has a priority, an optional
 * show-for-new-users flag and overrides for its show condition, dialog id and dialog. init reads
 * the state and last-shown time from an AbstractConfigMap, and encode writes them back with the
 * constant name. showLater and markShown change the state and then ask the persistent storage to
 * save the intros. canBeShown first checks the build's device against the supported mask and then
 * runs the constant's own condition.
 */
package branelia.shared.persistent;

import android.app.Activity;
import android.app.Dialog;

import build.BuildId;

import control.Control;

import java.util.Date;

import persistent.AbstractConfigMap;

import branelia.shared.activity.login.ReadOnlyAccessDialogFactory;
import branelia.shared.activity.mta.MtaInvitingDialog;
import branelia.shared.activity.storage.WatchlistSyncHelper;
import branelia.shared.app.ReadOnlyAccessController;
import branelia.shared.chart.StudiesInvitingDialog;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.msg.TabletAdvertiseDialog;

import utils.S;

public enum FeatureIntro {
    /**
     * Requires the backend state to be BACKEND_CAN_USE and the read-only access login ad not yet
     * shown.
     */
    EASY_ACCESS_CAN_USE(201) {
        @Override
        protected boolean canBeShownInt() {
            Integer backEndState = SharedFactory.getClient().readOnlyAccessController().readOnlyAccessBackendState();
            return ReadOnlyAccessController.BACKEND_CAN_USE.equals( backEndState) && !Config.INSTANCE.readOnlyAccessLoginAdShown();
        }

        @Override
        public int getDialogId() {
            return SharedDialogId.READ_ONLY_ACCESS_ACTIVATION_ENABLED;
        }

        @Override
        public Dialog getDialog(Activity activity) {
            return ReadOnlyAccessDialogFactory.createExpressLoginAdvEnabledDialog(activity, null);
        }
        
        // For a new user this also requests a read-only access key, passing null.
        @Override
        public void applyDefaultsForNewUserImpl() {
            SharedFactory.getClient().requestReadOnlyAccessKey( null);
        }

    },

    /**
     * Same as the constant above, but for the BACKEND_CAN_SEE backend state.
     */
    EASY_ACCESS_CAN_SEE(200) {
        @Override
        protected boolean canBeShownInt() {
            Integer backEndState = SharedFactory.getClient().readOnlyAccessController().readOnlyAccessBackendState();
            return ReadOnlyAccessController.BACKEND_CAN_SEE.equals( backEndState) && !Config.INSTANCE.readOnlyAccessLoginAdShown();
        }

        @Override
        public int getDialogId() {
            return SharedDialogId.READ_ONLY_ACCESS_ACTIVATION_DISABLED_AD;
        }

        @Override
        public Dialog getDialog(Activity activity) {
            return ReadOnlyAccessDialogFactory.createExpressLoginAdvDisabledAdDialog(activity);
        }
    },

    SYNC_WATCHLIST_NEW_FEATURE(100) {
        @Override
        protected boolean canBeShownInt() {
            return Control.instance().storageManager() != null && UserPersistentStorage.instance() != null;
        }

        @Override
        public int getDialogId() {
            return SharedDialogId.WATCHLIST_IMPORT_AND_SYNC_NEW_FEATURE;
        }

        @Override
        public Dialog getDialog(Activity activity) {
            return WatchlistSyncHelper.createWatchlistImportAndSyncDialog(activity, SharedDialogId.WATCHLIST_IMPORT_AND_SYNC_NEW_FEATURE);
        }
    },

    /**
     * Has the same condition as SYNC_WATCHLIST_NEW_FEATURE, but is flagged to be queued for new
     * users.
     */
    SYNC_WATCHLIST_REMIND(90, true) {
        @Override
        protected boolean canBeShownInt() {
            return Control.instance().storageManager() != null && UserPersistentStorage.instance() != null;
        }

        @Override
        public int getDialogId() {
            return SharedDialogId.WATCHLIST_IMPORT_AND_SYNC;
        }

        @Override
        public Dialog getDialog(Activity activity) {
            return WatchlistSyncHelper.createWatchlistImportAndSyncDialog(activity, SharedDialogId.WATCHLIST_IMPORT_AND_SYNC);
        }
    },

    MTA(80) {
        @Override
        protected boolean canBeShownInt() {
            return Control.instance().allowedFeatures().allowMobileTradingAssistant();
        }

        @Override
        public int getDialogId() {
            return SharedDialogId.MOBILE_TRADING_ASSISTANT_INVITE;
        }

        @Override
        public Dialog getDialog(Activity activity) {
            return new MtaInvitingDialog(activity);
        }
    },

    TECHNICAL_INDICATORS(50) {
        @Override
        protected boolean canBeShownInt() {
            return Control.instance().allowedFeatures().allowStudyConfig();
        }

        @Override
        public int getDialogId() {
            return SharedDialogId.CHART_STUDIES_INVITE;
        }

        @Override
        public Dialog getDialog(Activity activity) {
            return new StudiesInvitingDialog(activity);
        }
    },

    /**
     * Shown only on phones, when an advertise URL exists and the UI reports it can show the tablet
     * ad.
     */
    ADVERTISE_TABLET_APP(20, true) {
        @Override
        protected int supportedDevice() {
            return DEVICE_PHONE;
        }

        @Override
        protected boolean canBeShownInt() {
            return S.isNotNull( SharedFactory.getClient().advertiseUrl()) &&
                   SharedFactory.getUIUtil().isCapableForTabletAdvertisement();
        }

        @Override
        public int getDialogId() {
            return SharedDialogId.ADVERTISE_TABLET_APP;
        }

        @Override
        public Dialog getDialog(Activity activity) {
            return new TabletAdvertiseDialog( activity, SharedFactory.getClient().advertiseUrl());
        }
    }
    ;

    /**
     * These are bit flags. m_device holds one of them, and supportedDevice returns a mask that may
     * combine both.
     */
    private static final int DEVICE_PHONE = 0x1;
    private static final int DEVICE_TABLE = 0x2;

    /**
     * 24 × 3600 × 1000 = 86,400,000 ms, which fits in an int.
     */
    private static final long IN_MILLIS_24_HOURS = 24 * 3600 * 1000;

    /**
     * encode writes the name under this key, but init does not read it.
     */
    public static final int NAME_KEY = 1;
    private static final int STATE_KEY = 2;
    private static final int SHOWN_TIME_KEY = 3;

    /**
     * These fields sit on enum constants, so each intro's state is shared across the whole
     * process.
     */
    private State m_state;
    private long m_lastShown;
    private final boolean m_showForNewUser;
    private final int m_priority;
    private final int m_device;

    public State state() {
        return m_state;
    }

    public int priority() {
        return m_priority;
    }

    public long lastShown() {
        return m_lastShown;
    }

    public void state(State state) {
        m_state = state;
    }

    public void lastShown(long lastShown) {
        m_lastShown = lastShown;
    }

    FeatureIntro(int priority) {
        this(priority, false);
    }

    FeatureIntro(int priority, boolean showForNewUser) {
        m_priority = priority;
        m_showForNewUser = showForNewUser;
        m_state = State.STATE_INITIAL;
        // The device is fixed from the build flag when the enum constants are created.
        m_device = (BuildId.IS_TABLET) ? DEVICE_TABLE : DEVICE_PHONE;
    }

    public void init(AbstractConfigMap cfg) {
        int stateCode = cfg.getInt(STATE_KEY);
        // getByKey returns null for a code it does not know, which leaves the state null.
        m_state = State.getByKey(stateCode);
        m_lastShown = cfg.getLong(SHOWN_TIME_KEY);
    }

    public String encode() {
        AbstractConfigMap cfg = new AbstractConfigMap();
        // The State code is stored, not its ordinal, so reordering State constants keeps saved
        // data valid as long as the codes stay the same.
        cfg.put(STATE_KEY, m_state.m_code);
        cfg.put(SHOWN_TIME_KEY, m_lastShown);
        cfg.put(NAME_KEY, name());
        return cfg.encode();
    }

    private Date lastShownDate() {
        // A value of 0 means the intro has never been shown.
        return m_lastShown == 0 ? null : new Date(m_lastShown);
    }

    public void resetLastShown() {
        m_lastShown = 0;
    }

    public boolean isShown() {
        return m_state == State.STATE_SHOWN;
    }

    @Override
    public String toString() {
        return "FeatureIntro[" +
               name() + ", prio=" + m_priority + ", state=" + m_state.name() + ", shown=" + lastShownDate() +
               "]";
    }

    public boolean wasShownLessThan24hAgo() {
        // For example, an intro shown 23 hours ago returns true, one shown 25 hours ago returns
        // false, and 0 always returns false.
        return m_lastShown != 0 && (System.currentTimeMillis() - m_lastShown) < IN_MILLIS_24_HOURS;
    }

    public void showLater() {
        state( State.STATE_TO_BE_SHOWN);
        SharedFactory.getPersistentStorage().saveFeatureIntro();
    }

    public void markShown() {
        state( State.STATE_SHOWN);
        SharedFactory.getPersistentStorage().saveFeatureIntro();
    }

    /**
     * Should be overridden for every feature intro individually
     * @return true if condition is satisfied to show feature intro
     */
    protected boolean canBeShownInt() {
        return false;
    }

    public boolean canBeShown() {
        // For example, on a tablet ADVERTISE_TABLET_APP gives 0x2 & 0x1 = 0, so it returns false
        // without calling canBeShownInt.
        return (m_device & supportedDevice()) != 0 && canBeShownInt();
    }

    protected int supportedDevice() {
        return DEVICE_PHONE | DEVICE_TABLE;
    }

    /**
     * The default 0 and null here apply to any constant that does not override them.
     */
    public int getDialogId() {
        return 0;
    }

    public Dialog getDialog(Activity activity) {
        return null;
    }

    /**
     * Flagged intros are first moved to STATE_TO_BE_SHOWN, which also saves them, and then the
     * per-constant hook runs.
     */
    public final void applyDefaultsForNewUser() {
        if (m_showForNewUser)
            showLater();

        applyDefaultsForNewUserImpl();
    }

    protected void applyDefaultsForNewUserImpl() {
        // do nothing
    }

    public enum State {
        STATE_INITIAL(0),
        STATE_TO_BE_SHOWN(1),
        STATE_SHOWN(2);

        private int m_code;
        State(int code) {
            m_code = code;
        }

        /**
         * Linear search by code that returns null when no state matches.
         */
        public static State getByKey(int code) {
            for (State state : State.values()) {
                if (state.m_code == code)
                    return state;
            }
            return null;
        }
    }
}
