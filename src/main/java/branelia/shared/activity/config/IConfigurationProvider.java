/*
 * Contract a settings host fulfils for ConfigurationActLogic: preference lookup and removal by
 * key, bulletin availability, the live Activity and the account-management action.
 */
package branelia.shared.activity.config;

import android.app.Activity;
import android.preference.Preference;

import branelia.shared.bulletin.IBulletinsUIListener;

/** PreferenceActivity should implement that interface to handle specific events */
public interface IConfigurationProvider extends IBulletinsUIListener {
    Preference findPreference( CharSequence key);
    boolean removePreference( String key);
    boolean hasBulletins();
    Activity getActivity();
    public void onAcctMgmt();
}
