package branelia.activity.config;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.widget.ListView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import branelia.AppTestRunner;
import branelia.R;
import branelia.activity.PaidSession;
import branelia.activity.trades.TradesActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.login.LanguageManager;
import branelia.shared.persistent.Config;

/** Jobs 55 and 59 in the Configuration screen of a paid user logged in against the stand-in. */
@RunWith(AppTestRunner.class)
public class ConfigurationJobsTest extends PaidSession {

    @After
    public void systemLanguageAndNoSavedSubscriptions() {
        SubscriptionMgr.cleanupSubscriptions(null);
        Config.INSTANCE.language("*");
        Locale.setDefault(Locale.US);
        // as in a new process, the next test's application binds the settings anew
        Config.INSTANCE = null;
    }

    private static ConfigurationActivity openConfiguration() {
        return open(ConfigurationActivity.class, new Intent(RuntimeEnvironment.getApplication(), ConfigurationActivity.class));
    }

    /** what a ListPreference does when the user picks an entry */
    private static void pick(ListPreference pref, String value) {
        if (pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value)) {
            pref.setValue(value);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** a tap on the screen's row at that position */
    private static void tap(ListView rows, int position) {
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, rows.getAdapter().getItemId(position));
        shadowOf(getMainLooper()).idle();
    }

    /** Job 55: the auto-logout row offers its times; raising it past 20 min asks first; the confirmed value is kept; every row taps. */
    @Test
    public void longerAutoLogoutIsConfirmedAndKept() {
        ListView rows = openConfiguration().getListView();
        tap(rows, 0);
        ListView times = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        times.performItemClick(null, 2, 2); // "1 hour"
        shadowOf(getMainLooper()).idle();
        assertEquals("20", Config.INSTANCE.autoExit());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btn_ok).performClick();
        assertEquals("60", Config.INSTANCE.autoExit());

        rows = openConfiguration().getListView();
        assertEquals("60", ((ListPreference) rows.getAdapter().getItem(0)).getValue());
        for (int i = 1; i < rows.getAdapter().getCount(); i++) {
            tap(rows, i);
        }
    }

    /** Job 59: the chosen language is kept and applied to the app's resources on the next start. */
    @Test
    public void chosenLanguageAppliesOnNextStart() {
        pick((ListPreference) openConfiguration().findPreference("LANGUAGE"), "de");
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // "restart to use the new language"
        assertEquals("de", Config.INSTANCE.language());

        LanguageManager.setAppPreferredLanguage(RuntimeEnvironment.getApplication()); // what TwsApp.onCreate does
        TradesActivity screen = open(TradesActivity.class, new Intent(RuntimeEnvironment.getApplication(), TradesActivity.class));
        assertEquals("de", screen.getResources().getConfiguration().locale.getLanguage());
        assertFalse(screen.isFinishing());
    }
}
