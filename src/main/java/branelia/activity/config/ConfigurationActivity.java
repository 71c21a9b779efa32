/*
 * Builds the main settings screen on top of the base preference activity. initialize rewrites
 * several Config values with their current values, inflates the configuration XML, then removes or
 * wires preferences by user type (demo or paid), by what the control layer offers (storage
 * manager, read-only access backend state) and by Config flags. Much of the setup is delegated to
 * ConfigurationActLogic, created before the XML is loaded. The express-login checkbox listener
 * always returns false, so the box never flips by itself; dialogs and runnables instead re-read
 * the controller state onto it. onCreateDialog maps shared dialog ids to prebuilt or newly built
 * dialogs.
 */
package branelia.activity.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.Toast;

import connect.AutoLogoutTimeoutMessage;

import control.Control;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.activity.base.INavigationRootActivity;
import branelia.activity.storage.WatchlistSyncActivity;
import branelia.app.Client;
import branelia.shared.activity.config.ConfigurationActLogic;
import branelia.shared.activity.config.IConfigurationProvider;
import branelia.shared.activity.login.ReadOnlyAccessDialogFactory;
import branelia.shared.activity.storage.ConfigurationUtils;
import branelia.shared.activity.storage.WatchlistSyncHelper;
import branelia.shared.app.AConnectionWrapper;
import branelia.shared.app.ReadOnlyAccessController;
import branelia.shared.app.SSLCertificateDialog;
import branelia.shared.bulletin.BulletinsMessageHandler;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.msg.SuppressibleDialog;
import branelia.shared.persistent.Config;
import branelia.shared.persistent.IUserPersistentStorage;
import branelia.shared.persistent.PersistentStorage;
import branelia.shared.persistent.UserPersistentStorage;
import branelia.shared.ssoserver.AssoAuthenticator;

import ssoserver.SsoAction;

import utils.S;

public class ConfigurationActivity extends BasePreferenceActivity implements IConfigurationProvider, INavigationRootActivity {

    /**
     * These three fields are set only in setupExpressLogin when the express-login preference is
     * kept; otherwise they stay null and onCreateDialog returns null for their ids.
     */
    private SuppressibleDialog expressLoginEnabledDialog;
    private SuppressibleDialog expressLoginDisabledDialog;
    private SuppressibleDialog disableConfirmDialog;

    private ConfigurationActLogic actLogic;
    /**
     * Captured once when the activity object is constructed; the cloud-save listener writes
     * through it.
     */
    private IUserPersistentStorage persistentStorage = UserPersistentStorage.instance();

    private static ReadOnlyAccessController getReadOnlyAccessController() { return Client.instance().readOnlyAccessController(); }
    private static Control requireControl() { return Control.instance(); }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        // The base initialize must run first so the layout and BaseActivityLogic exist before any
        // preference work.
        super.initialize(savedInstanceState);
        actLogic = new ConfigurationActLogic(this);
        actLogic.createConfirmationDialog();
        // store the current values back
        Config.INSTANCE.beepForTrade( Config.INSTANCE.beepForTrade() );
        Config.INSTANCE.fxPortfolioEnabled(Config.INSTANCE.fxPortfolioEnabled() );
        Config.INSTANCE.portfolioShowAccountData(Config.INSTANCE.portfolioShowAccountData() );
        Config.INSTANCE.showHelpHints(Config.INSTANCE.showHelpHints() );
        Config.INSTANCE.futureRoll(Config.INSTANCE.futureRoll() );
        Config.INSTANCE.syncColumnsLayout(Config.INSTANCE.syncColumnsLayout());

        // Everything below looks preferences up by key, so the XML must be inflated first.
        addPreferencesFromResource(R.xml.configuration);

        // Receives the saved bundle, which onSaveInstanceState fills with the delay under
        // AUTOLOGOUT_DELAY_KEY.
        actLogic.initAutoLogout(savedInstanceState);

        // Demo users lose the EMAIL preference; other users get the stored address as its summary.
        if (Client.instance().isDemoUser()) {
            removePreference( "EMAIL");
            if (restartPending) BaseActivity.sDisplayFlag = !BaseActivity.sDisplayFlag;
        }
        else {
            Preference pref = findPreference( "EMAIL" );
            String oldEmail = Config.INSTANCE.email();
            if (S.isNotNull(oldEmail)) pref.setSummary( oldEmail );
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                // Returning false rejects a value equal to the current summary, so it is not
                // stored; for example, entering the address already shown changes nothing. Any
                // other value becomes the summary and is stored.
                @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (S.equals(newValue, preference.getSummary() ) )
                        return false;
                    preference.setSummary(newValue.toString());
                    return true;
                }
            });
        }

        // SAVE_USERNAME stays only for paid or demo users.
        if (!Client.instance().isPaidUser() && !Client.instance().isDemoUser() )
            removePreference( "SAVE_USERNAME");

        // Removed for every user, regardless of type.
        removePreference( "TACTILE_TOUCH");
        actLogic.setupResetSuppressedMessages();

        final Preference preference = findPreference("CLEAR_MD_PERMISSIONS");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                // Clears delayed market-data settings and confirms with a toast; returning false
                // leaves the default click handling in place.
                public boolean onPreferenceClick(Preference preference) {
                    PersistentStorage.instance().clearDelayedMdSettings();
                    Toast.makeText(ConfigurationActivity.this,
                            L.getString(R.string.MSG_MD_SETTINGS_CLEARED), Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
        }

        // With no storage manager, the import/sync entry is removed; otherwise a click opens
        // WatchlistSyncActivity.
        if (requireControl().storageManager() == null) removePreference( "WATCHLIST_IMPORT_AND_SYNC");
        else {
            final Preference storagePreference = findPreference( "WATCHLIST_IMPORT_AND_SYNC");
            if (storagePreference != null) {
                storagePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override public boolean onPreferenceClick(Preference preference) {
                        startActivity(new Intent(ConfigurationActivity.this, WatchlistSyncActivity.class) );
                        return false;
                    }
                });
            }
        }

        setupExpressLogin();

        setupWatchlistSync();
        // The cast requires LAST_FARM to be declared as an EditTextPreference in the XML.
        ConfigurationUtils.setupLastFarmPreference((EditTextPreference) findPreference("LAST_FARM") );
        actLogic.setupUseSslPreference();

        setupLanguage();
        actLogic.setupShowLastKnownQuote();
        actLogic.setupFxPrecision();
        actLogic.initAcctMgmtPreference(this);
    }

    @Override public void onAcctMgmt() {
        // Starts the account-management SSO action for the account-management preference set up by
        // initAcctMgmtPreference.
        AssoAuthenticator.execute( SsoAction.ACCT_MGMT_MAIN);
    }

    /**
     * The base teardown runs first; the null check covers an activity whose initialize was
     * skipped.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (actLogic != null) actLogic.destroy();
    }

    @Override protected Dialog onCreateDialog(int id) {
        switch ( id ) {
            case SharedDialogId.LONG_AUTOLOGOUT_CONFIRMATION:
                return actLogic.autoLogoutDelayConfirmationDlg();
            case SharedDialogId.SSL_CERTIFICATE: {
                    // The cast requires the control connection's wrapper to be an
                    // AConnectionWrapper; its certificate is shown in a dialog the user can
                    // cancel.
                    AConnectionWrapper connectionWrapper = (AConnectionWrapper) Control.instance().connection().connectionWrapper();
                    SSLCertificateDialog dialog = new SSLCertificateDialog(this, null, connectionWrapper.getCertificate() );
                    dialog.setCancelable(true);
                    return dialog;
                }
            case SharedDialogId.READ_ONLY_ACCESS_ACTIVATION_ENABLED:
                return expressLoginEnabledDialog;
            case SharedDialogId.READ_ONLY_ACCESS_ACTIVATION_DISABLED:
                return expressLoginDisabledDialog;
            case SharedDialogId.READ_ONLY_ACCESS_DEACTIVATION:
                return disableConfirmDialog;
            case SharedDialogId.SHOW_LAST_KNOWN_QUOTE_HELP:
                return actLogic.createShowLastKnownQuoteHelpDialog();
            case SharedDialogId.SHOW_FX_PECISION_HELP:
                return actLogic.createFxPrecisionHelpDialog();
            case SharedDialogId.SYNC_COLUMNS_LAYOUT_HELP:
                return actLogic.createSyncColumnsLayoutHelpDialog();
        }
        // Unmatched ids go to the base class, which asks BaseActivityLogic first.
        return super.onCreateDialog( id);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current delay under the key that initAutoLogout reads back from the restored
        // bundle.
        if (actLogic != null)
            outState.putInt(ConfigurationActLogic.AUTOLOGOUT_DELAY_KEY, actLogic.autoLogoutDelayValue());
    }

    private void setupLanguage() {
        // LANGUAGE is kept only when Config reports language selection as enabled;
        // ConfigurationActLogic then fills the list.
        if (!Config.INSTANCE.languageEnabled())
            removePreference("LANGUAGE");
        else {
            ListPreference languagePreference = (ListPreference) findPreference( "LANGUAGE");
            actLogic.setupLanguagePreference(languagePreference, getActivity() );
        }
    }

    private void setupWatchlistSync() {
        // Without a storage manager the cloud-save checkbox is removed, matching the import/sync
        // entry above.
        if (requireControl().storageManager() == null)
           removePreference( "SAVE_WATCHLISTS_TO_CLOUD");
        else {
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference)
                    findPreference( "SAVE_WATCHLISTS_TO_CLOUD");
            // The initial checked state comes from user storage, not from the preference's own
            // saved value.
            checkBoxPreference.setChecked( UserPersistentStorage.instance().saveWatchlistsToCloud() );
            checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Unchecking gives saveToCloud false, so the flag is cleared,
                    // deleteCloudFile(true) is requested and the smartphone config deletion runs;
                    // checking sets the flag and deleteCloudFile(false). Returning true lets the
                    // checkbox keep the new state.
                    boolean saveToCloud = (Boolean) newValue;
                    persistentStorage.saveWatchlistsToCloud(saveToCloud);
                    persistentStorage.deleteCloudFile(!saveToCloud);
                    if (!saveToCloud)
                        WatchlistSyncHelper.handleDeleteSmartphoneConfig( persistentStorage);
                    return true;
                }
            });
        }
    }

    /**
     * Re-reads the controller state onto the express-login checkbox, hopping to the UI thread
     * first so whoever runs it need not be on that thread.
     */
    private final Runnable refreshExpressLoginRunnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getExpressLoginPreference();
                }
            });
        }
    };

    private void setupExpressLogin() {
        // Express login is offered only to paid users when the control layer reports a read-only
        // access backend state.
        if (!Client.instance().isPaidUser() || requireControl().readOnlyAccessBackendState() == null)
            removePreference( ConfigurationActLogic.EXPRESS_LOGIN);
        else {
            expressLoginEnabledDialog = ReadOnlyAccessDialogFactory.createExpressLoginAdvEnabledDialog(
                    this, refreshExpressLoginRunnable );
            expressLoginDisabledDialog = ReadOnlyAccessDialogFactory.createExpressLoginAdvDisabledDialog( this );
            disableConfirmDialog = createDisableDialog();

            getExpressLoginPreference().setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Turning on shows the "disabled" advisory dialog when the backend state
                    // equals BACKEND_CAN_SEE, and the "enabled" advisory dialog with the refresh
                    // runnable otherwise. Turning off shows a new confirmation dialog.
                    if ( Boolean.TRUE.equals(newValue) ) {
                        Integer backendState = ConfigurationActivity.requireControl().readOnlyAccessBackendState();
                        if ( ReadOnlyAccessController.BACKEND_CAN_SEE.equals(backendState) ) {
                            ReadOnlyAccessDialogFactory.createExpressLoginAdvDisabledDialog( ConfigurationActivity.this ).showDialog();
                            if (restartPending) ReadOnlyAccessDialogFactory.createExpressLoginAdvEnabledDialog(
                                    ConfigurationActivity.this, refreshExpressLoginRunnable ).showDialog();
                        } else
                            ReadOnlyAccessDialogFactory.createExpressLoginAdvEnabledDialog(
                                    ConfigurationActivity.this, refreshExpressLoginRunnable ).showDialog();

                        if (!restartPending) return false;
                    }
                    if ( Boolean.FALSE.equals(newValue) )
                        createDisableDialog().showDialog();

                    // Returning false keeps the checkbox unchanged; its state is updated only from
                    // the controller, via the refresh runnable or the disable action.
                    return false;
                }
            });
        }
    }

    /**
     * Each call resets the checked state from the read-only access controller, so calling it also
     * serves as a refresh.
     */
    private CheckBoxPreference getExpressLoginPreference() {
        CheckBoxPreference preference = (CheckBoxPreference) findPreference( ConfigurationActLogic.EXPRESS_LOGIN);
        preference.setChecked(getReadOnlyAccessController().readOnlyAccessEnabled() );
        return preference;
    }

    /**
     * Yes and the default action both disable read-only access and refresh the checkbox; No does
     * nothing.
     */
    private SuppressibleDialog createDisableDialog() {
        SuppressibleDialog dialog = new SuppressibleDialog(this, SharedDialogId.READ_ONLY_ACCESS_DEACTIVATION);
        Runnable action = new Runnable() {
            @Override public void run() {
                getReadOnlyAccessController().disableReadOnlyAccess();
                getExpressLoginPreference();
            }
        };
        dialog.setDefaultAction(action);
        dialog.setMessage(R.string.EXPRESS_LOGIN_DISABLE_CONFIRMATION);
        dialog.setPositiveButton( L.getString(R.string.YES), action);
        dialog.setNegativeButton( L.getString(R.string.NO), null);
        return dialog;
    }

    private static void sendAutoLogoutMessage(int delay) {
        if (requireControl().allowedFeatures() != null && requireControl().allowedFeatures().allowSocketDropOnInactivity() ) {
            AutoLogoutTimeoutMessage message = AutoLogoutTimeoutMessage.create(delay);
            requireControl().sendMessage( message, null);
        }
    }

    /**
     * Gives the shared configuration logic this activity as its context.
     */
    @Override public Activity getActivity() { return this; }

    @Override public void onBulletinsUpdated(BulletinsMessageHandler msgHandler) {
        // Rebuilds the bulletin settings whenever bulletins change; the null check covers an
        // activity whose initialize was skipped.
        if (actLogic != null) actLogic.setupBulletinsSettings();
    }
}
