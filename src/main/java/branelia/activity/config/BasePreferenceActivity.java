/*
 * Builds preference screens by routing Android lifecycle, dialog, key and saved-state callbacks
 * into a BaseActivityLogic delegate and an ActivityStateMask. onCreate calls initialize only when
 * UIUtil.allowedToShow passes; initialize sets the layout, header adapter and logic. onResume then
 * runs setupPreferences, which registers a shared-preference listener that onPause removes again,
 * so the preferences and preferenceListener fields hold values only between resume and pause.
 * Recursive helpers walk the PreferenceGroup tree to remove a preference by key, or to show the
 * text of disabled EditTextPreferences as their summary. The subclasses shown override initialize
 * and call super.initialize first, so the layout and logic exist before they add their own
 * screens.
 */
package branelia.activity.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.activity.base.BaseActivityLogic;
import branelia.activity.base.IActivityServiceInterface;
import branelia.activity.base.TwsPlatformBindHelper;
import branelia.app.TwsPlatform;
import branelia.shared.activity.base.ActivityStateMask;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.IActivityInstanceStateProvider;
import branelia.shared.activity.base.INavMenuHeaderContainer;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.log.Uploader;
import branelia.shared.persistent.Config;
import branelia.shared.persistent.IUserPersistentStorage;
import branelia.shared.persistent.UserPersistentStorage;
import branelia.util.UIUtil;

import utils.Log;
import utils.S;

/** Base activity logic for preference screens, extends PreferenceActivity */
public class BasePreferenceActivity extends PreferenceActivity implements IActivityServiceInterface, IActivityInstanceStateProvider, INavMenuHeaderContainer {
    /**
     * Created with the instance rather than in initialize, so onResume, onPause,
     * onSaveInstanceState and onDestroy can update it even when initialize was skipped.
     */
    private final ActivityStateMask stateMask = new ActivityStateMask();
    /**
     * Assigned in initialize, which runs only when UIUtil.allowedToShow passes; onDestroy is the
     * one caller here that tests it for null.
     */
    private BaseActivityLogic logic;
    
    /**
     * Returns the adapter built in initialize, or null if initialize has not run.
     */
    public WindowHeaderAdapter headerAdapter() {return windowHeader; }
    @Override public TwsPlatform service() { return logic.service(); }
    @Override public TwsPlatformBindHelper serviceHelper() { return logic.serviceHelper(); }
    public boolean hasBulletins() { return logic.hasBulletins(); }
    @Override public ActivityStateMask states() { return stateMask; }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this precedes
        // super.onCreate and the setContentView call made inside initialize.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // When showing is not allowed, initialize is skipped and finishOnLogout runs;
        // finishOnLogout is also reached after initialize whenever restartPending is set.
        if (UIUtil.allowedToShow(this)) {
            initialize( savedInstanceState );
            if (!restartPending) return;
        }
        UIUtil.finishOnLogout(this);
    }

    private WindowHeaderAdapter windowHeader;
    /**
     * setLayout runs first, so the content view is already in place when the header adapter is
     * built against this activity; the anonymous IBaseActivity gives the logic this activity, the
     * null subscription and a non-transparent flag.
     */
    protected void initialize(Bundle savedInstanceState) {
        setLayout();
        windowHeader = new WindowHeaderAdapter(this);
        logic = new BaseActivityLogic(new BaseActivityLogic.IBaseActivity() {
            @Override public Activity getActivity() { return BasePreferenceActivity.this; }
            @Override public BaseSubscription getSubscription() { return BaseSubscription.NULL_SUBSCRIPTION; }
            @Override public boolean isTransparent() { return false; }
        });
    }

    /**
     * Subclasses can override this to inflate a different layout before the header adapter is
     * created.
     */
    protected void setLayout() {
        setContentView(R.layout.config_activity);
    }
    
    /**
     * The logic is torn down before the platform destroy and the state mask after it; the null
     * check covers an activity whose initialize was skipped.
     */
    @Override protected void onDestroy() {
        if (logic != null) logic.onDestroy();
        super.onDestroy();
        stateMask.onDestroy();
    }
    
    /**
     * Static, so one value is shared by every instance of this class and its subclasses, and they
     * also read it.
     */
    public static boolean restartPending;

    /**
     * Final, so subclasses customize resume work by overriding setupPreferences instead. The state
     * mask is updated before super.onResume.
     */
    @Override protected final void onResume() {
        stateMask.onResume();
        super.onResume();
        if (UIUtil.allowedToShow(this)) {
            setupPreferences();

            if (!restartPending) return;
        }
        UIUtil.finishOnLogout(this);
    }

    /**
     * Called on every resume: it resumes the logic, then takes the screen's SharedPreferences and
     * attaches a new listener. A change to EXTENDED_LOG or DEBUG makes Log reapply its config. A
     * change to USE_NEAREST_SERVER passes the negated value to disableRedirect, reading with a
     * default of true; unchecking the box gives false, so disableRedirect(true).
     */
    protected void setupPreferences() {
        final boolean restartPendingSave = restartPending;
        logic.onResume();
        preferences = getPreferenceManager().getSharedPreferences();
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                boolean runFix = true;
                if ("EXTENDED_LOG".equals(key) || "DEBUG".equals(key)) {
                    Log.instance().applyConfig();
                    if (!restartPending) return;
                }
                if ("USE_NEAREST_SERVER".equals(key)) {
                    Config.INSTANCE.disableRedirect( !sharedPreferences.getBoolean( key, runFix) );
                }
            }
        };
        // Paired with the unregister in onPause, so exactly one listener from this activity is
        // attached while it is resumed.
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        
        // Re-run on each resume, so preferences disabled since the last pass also get their text
        // shown as the summary.
        summarizeDisabledPreferences( getPreferenceScreen() );
        Uploader.installPreferenceClickListener( findPreference("UPLOAD_LOG"), this, false);
        
        // Records this activity's class as the last active one, but only when the user storage
        // instance exists.
        IUserPersistentStorage storage = UserPersistentStorage.instance();
        if (storage != null) {
            storage.lastActiveActivity(this.getClass());
        }

        if (BaseActivity.sDisplayFlag) restartPending = !restartPendingSave;
    }

    /**
     * Unregisters and clears both fields so the next resume registers a fresh listener.
     */
    @Override protected void onPause() {
        super.onPause();
        stateMask.onPause();
        if (preferences != null && preferenceListener != null) preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        preferenceListener = null;
        preferences = null;
        logic.onPause();
    }

    @Override protected Dialog onCreateDialog(int id) {
        // The logic gets the first chance at every dialog id; a null result falls back to the
        // platform.
        Dialog dlg = logic.onCreateDialog(id);
        return dlg == null ? super.onCreateDialog(id) : dlg;
    }

    @Override protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // The platform prepares the dialog first, then the logic may adjust it.
        logic.onPrepareDialog(id, dialog);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        // The state mask and logic record their state, and addFakeValue adds its entry to the
        // bundle, before the platform writes the view hierarchy.
        stateMask.onSaveInstanceState();
        logic.onSaveInstanceState(outState);
        BaseActivity.addFakeValue(outState);
        super.onSaveInstanceState(outState);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The logic sees every key-up, but its result is ignored; only the platform decides
        // whether the event was handled.
        logic.onKeyUp(keyCode, event) ;
        return super.onKeyUp(keyCode, event);  
    }

    public boolean removePreference(String key) {
        // A null key returns false without walking the tree.
        return S.isNotNull(key) && removePreferenceFrom(key, getPreferenceScreen() );
    }

    /**
     * Depth-first search that stops at the first preference whose key matches, removing it from
     * its direct parent group; for a key inside a nested category, the recursive call returns true
     * and the outer loop breaks.
     */
    private boolean removePreferenceFrom(String key, PreferenceGroup preferenceGroup) {
        boolean removed = false;
        for (int preferenceNum = 0; preferenceNum < preferenceGroup.getPreferenceCount(); preferenceNum++) {
            Preference preference = preferenceGroup.getPreference(preferenceNum);
            if (S.notNull( preference.getKey() ).equals(key) ) {
                removed = preferenceGroup.removePreference( preference );
                break;
            } else if (preference instanceof PreferenceGroup) {
                if (removePreferenceFrom(key, (PreferenceGroup) preference)) {
                    removed = true;
                    break;
                }
            }
            if (restartPending) break;
        }
        return removed;
    }

    public void preferenceTitle(String prefName, String prefTitle) {
        final Preference preference = getPreferenceManager().findPreference(prefName);
        // Silently does nothing when no preference has that name.
        if (preference != null) preference.setTitle(prefTitle);
    }

    /** @brief Disable preference with the given key
     * @param keyToDisable - key of it
     * @return true if the preference was found and disabled
     */
    protected boolean disablePreference(String keyToDisable) {
        if (S.isNull(keyToDisable)) return false;

        // findPreference searches the whole hierarchy. Disabling here, before resume, lets
        // summarizeDisabledPreferences then show the text as the summary.
        Preference pref = findPreference(keyToDisable);
        if (pref != null) {
            pref.setEnabled(false);
            return true;
        }
        return false;
    }

    /**
     * For each disabled EditTextPreference, shows its current text as the summary. Clearing
     * shouldDisableView keeps it looking normal, while making it unselectable stops the edit
     * dialog from opening. It recurses into nested groups.
     */
    protected void summarizeDisabledPreferences(PreferenceGroup topGroup) {
        for (int index = 0; index < topGroup.getPreferenceCount(); index++) {
            Preference pref = topGroup.getPreference(index);
            if (pref instanceof EditTextPreference) {
                if (!pref.isEnabled()) {
                    pref.setSummary( ((EditTextPreference) pref).getText() );
                    pref.setShouldDisableView(false);
                    pref.setSelectable(false);
                }
            }
            if (pref instanceof PreferenceGroup) {
                summarizeDisabledPreferences( (PreferenceGroup) pref );
            }
            if (restartPending) break;
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true when BaseActivity refuses the key consumes the event, so the platform
        // never handles it.
        if (!BaseActivity.isKeyDownAllowed(keyCode, this, this) )
            return true;
        return super.onKeyDown(keyCode, event);
    }

    private SharedPreferences preferences;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    /**
     * Shows the shared nav menu dialog; onCreateDialog lets BaseActivityLogic build it.
     */
    public void onNavMenuClick( View navMenu) { showDialog( SharedDialogId.NAV_MENU ); }
}
