/*
 * Exercises login-screen flows end to end under Robolectric. Each test starts from the login
 * screen through LoginSession's helpers and logs in through the app's Client and Control classes
 * against a loopback server. It then builds the screens the app asked for (the navigation root,
 * debug, options, trading assistant) from the intents it recorded. Work that finishes off the UI
 * thread is awaited with waitFor conditions. Menu contents are read through titles, which inflates
 * each adapter row and collects its label. Tests therefore assert on the text users see and find
 * rows by title rather than by a fixed position.
 */
package branelia.activity.login;

import static android.os.Looper.getMainLooper;
import static branelia.StandInSession.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import control.Control;
import control.ErrorReason;

import branelia.AppTestRunner;
import branelia.R;
import branelia.activity.config.LoginOptionsActivity;
import branelia.activity.debug.DebugActivity;
import branelia.activity.mta.MtaActivity;
import branelia.activity.navmenu.NavMenuBlankActivity;
import branelia.activity.navmenu.NavigationMenuDialog;
import branelia.activity.pdf.PdfContractActivity;
import branelia.activity.quotes.QuotesActivity;
import branelia.activity.scanners.ScannersListActivity;
import branelia.activity.trades.TradesActivity;
import branelia.app.Client;
import branelia.shared.msg.SuppressibleDialog;

/**
 * Login jobs (3-5, 8, 10-12, 14; 57 from the menu) from the login screen, through the client's own
 * Client/Control/connect classes, against the stand-in server started on a free loopback port; the app reaches it only
 * through the FARM setting. The lab build's login finish stays on the login screen, so the test
 * opens the navigation root by intent, as the host does.
 */
@RunWith(AppTestRunner.class)
public class LoginJobsTest extends LoginSession {

    /**
     * Full paid session: login, the navigation root's first screen and menu layout, then a
     * confirmed logout.
     */
    @Test
    public void paidLoginReachesNavigationMenuAndLogoutEndsSession() {
        LoginActivity login = startLogin();
        paidLogin(login, "trader1", "secret12");
        waitFor(() -> Control.instance().isLoggedIn() && Client.instance().isLoginDone());
        assertEquals("trader1", Client.instance().paidUsername());

        NavMenuBlankActivity root = Robolectric.buildActivity(NavMenuBlankActivity.class).setup().get();
        // For this paid user, the navigation root starts the quotes screen at once; the intent is
        // consumed here.
        assertEquals(QuotesActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        ListView menu = openMenu(root);
        List<String> titles = titles(menu);
        assertEquals(root.getString(R.string.WATCHLISTS), titles.get(0));
        assertTrue(titles.toString(), titles.contains(root.getString(R.string.ALERTS)));
        // Logout is always the menu's last row, and the click below relies on that index.
        assertEquals(root.getString(R.string.nav_menu_logout), titles.get(titles.size() - 1));

        click(menu, titles.size() - 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation is found by its text in the dialog's view tree.
        assertTrue(texts(confirm.getWindow().getDecorView()).contains(root.getString(R.string.ARE_YOU_SURE_YOU_WANT_TO_LOGOUT)));
        confirm.findViewById(R.id.btn_ok).performClick();
        // back to the login class, which is the lab's contract screen in this build; the worker thread
        // starts it after the logout task has disconnected
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda keep the intent it polled, since lambdas can only
        // capture effectively final locals.
        waitFor(() -> !Control.instance().isConnected() && !Client.instance().isLoginStarted()
                && (next[0] = shadowOf(root).getNextStartedActivity()) != null);
        // The logout lands on the contract screen, which is this build's login class.
        assertEquals(PdfContractActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void debugMenuEntryPingsServer() {
        // Turns on the Debug menu row; commit writes synchronously, so the value is set before the
        // login. Without it, indexOf returns -1 below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("DEBUG_KEYS", true).commit();
        paidLogin(startLogin(), "trader1", "secret12");
        waitFor(() -> Control.instance().isLoggedIn() && Client.instance().isLoginDone());
        NavMenuBlankActivity root = Robolectric.buildActivity(NavMenuBlankActivity.class).setup().get();
        shadowOf(root).getNextStartedActivity();
        ListView menu = openMenu(root);
        click(menu, titles(menu).indexOf("Debug"));
        Intent debug = shadowOf(root).getNextStartedActivity();
        DebugActivity debugActivity = Robolectric.buildActivity(DebugActivity.class, debug).setup().get();
        ((EditText) debugActivity.findViewById(R.id.debug_ping_interval)).setText("1");
        debugActivity.findViewById(R.id.debug_start_ping).performClick();
        TextView stats = debugActivity.findViewById(R.id.debug_stats);
        // Passes once the stats report two processed messages, which shows that round trips to the
        // server work.
        waitFor(() -> stats.getText().toString().contains("Msg processed: 2"));
        // Stops the pinging so it does not keep running after the test.
        debugActivity.findViewById(R.id.debug_stop_ping).performClick();
    }

    /** Job 58 from the login menu: the dialog's Cancel closes it; Upload sends the log with the comment to the upload host (its stand-in). */
    @Test
    public void uploadLogFileFromTheMenu() {
        LoginActivity login = startLogin();
        // Opens the options-menu entry directly through the shadow, without showing the menu.
        shadowOf(login).clickMenuItem(R.id.upload_log);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button cancel = dialog.findViewById(R.id.btn_cancel);
        assertEquals(login.getString(R.string.CANCEL), cancel.getText().toString());
        cancel.performClick();
        // Cancel only closes the dialog; a second open gets a new dialog.
        assertFalse(dialog.isShowing());

        shadowOf(login).clickMenuItem(R.id.upload_log);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comment)).setText("quotes froze");
        Button upload = dialog.findViewById(R.id.btn_ok);
        assertEquals(login.getString(R.string.UPLOAD), upload.getText().toString());
        upload.performClick();
        assertFalse(dialog.isShowing());
        // The upload's success is shown only as a toast, so its text is awaited.
        waitFor(() -> login.getString(R.string.LOG_FILE_WAS_UPLOADED).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void wrongPasswordShowsErrorAndLeavesNoSession() {
        LoginActivity login = startLogin();
        paidLogin(login, "trader1", "wrong");
        // the error dialog and the cleared password field reach the UI thread in separate posts
        EditText password = login.findViewById(R.id.paidPassword);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(ErrorReason.INVALID_USR_OR_PWD.text())
                && password.getText().toString().isEmpty());
        assertFalse(Control.instance().isLoggedIn());
        // A failed attempt must also leave Client's login-started flag cleared.
        assertFalse(Client.instance().isLoginStarted());
    }

    @Test
    public void demoLogin() {
        LoginActivity login = startLogin();
        login.onDemoLoginClick(null);
        waitFor(() -> Control.instance().isLoggedIn() && Client.instance().isLoginDone());
        assertTrue(Client.instance().isDemoUser());
        // A demo session carries no paid username.
        assertEquals(null, Client.instance().paidUsername());
    }

    @Test
    public void freeLoginOpensItsUtilityWithFreeMenu() {
        LoginActivity login = startLogin();
        login.findViewById(R.id.freeScanners).performClick();
        waitFor(() -> Control.instance().isLoggedIn() && Client.instance().isLoginDone());
        assertTrue(Client.instance().freeScannersUser());
        NavMenuBlankActivity root = Robolectric.buildActivity(NavMenuBlankActivity.class).setup().get();
        // A free scanners login opens the scanner list first, not quotes.
        assertEquals(ScannersListActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        List<String> titles = titles(openMenu(root));
        // The free menu is exactly these five rows in this order.
        assertEquals(Arrays.asList(root.getString(R.string.nav_menu_quotes), root.getString(R.string.nav_menu_scanners),
                root.getString(R.string.nav_menu_alerts), root.getString(R.string.nav_menu_research),
                root.getString(R.string.nav_menu_logout)), titles);
    }

    @Test
    public void backAsksToExitAndHiddenOptionsFarmIsWhereLoginGoes() throws InterruptedException {
        LoginActivity login = startLogin();
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        // The exit prompt is the suppressible kind; Cancel below keeps the login screen open.
        assertTrue(exit instanceof SuppressibleDialog);
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.btn_cancel).performClick();

        // Five taps on the title bar's right icon open the hidden login options.
        for (int i = 0; i < 5; i++) {
            login.getWindow().findViewById(R.id.right_icon).performClick();
        }
        Intent options = shadowOf(login).getNextStartedActivity();
        LoginOptionsActivity optionsActivity = Robolectric.buildActivity(LoginOptionsActivity.class, options).setup().get();
        // The hidden options screen includes the public-network setting.
        assertNotNull(optionsActivity.findPreference("PUBLIC_NETWORK"));
        ((EditTextPreference) optionsActivity.findPreference("FARM")).setText("farm2@127.0.0.1:" + server.port());

        Thread.sleep(1000); // BACK and the login buttons share the login screen's one-second throttle
        login.onDemoLoginClick(null);
        waitFor(() -> Control.instance().isLoggedIn() && Client.instance().isLoginDone());
        // The server name is the part of the FARM value before '@', which shows that the login
        // used the edited setting.
        assertEquals("farm2", Control.instance().serverName());
    }

    /** Job 13: the server asks this user's app for an upgrade: the login offers it, later goes on, the menu's Upgrade row opens it. */
    @Test
    public void upgradeOfferedAtLoginAndFromTheMenu() {
        LoginActivity login = startLogin();
        paidLogin(login, "update", "update12");
        // The upgrade offer is matched by its opening words.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("A newer version of the app than"));
        assertEquals("Later", ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        // Choosing Later lets the login complete.
        waitFor(() -> Control.instance().isLoggedIn() && Client.instance().isLoginDone());

        NavMenuBlankActivity root = Robolectric.buildActivity(NavMenuBlankActivity.class).setup().get();
        shadowOf(root).getNextStartedActivity();
        ListView menu = openMenu(root);
        // The Upgrade row is found by its title because its position depends on the menu's
        // contents.
        click(menu, titles(menu).indexOf(root.getString(R.string.UPGRADE)));
        Intent[] view = new Intent[1];
        // Intents are consumed until a VIEW one appears; any others started meanwhile are dropped.
        waitFor(() -> (view[0] = shadowOf(root).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(view[0].getAction()));
        // The upgrade link comes from the server, so it carries the loopback port.
        assertEquals("http://127.0.0.1:" + server.port() + "/upgrade", view[0].getDataString());
    }

    /** Job 42: the trading assistant from the menu: trade notices turned on and an e-mail given are kept by the server and served back. */
    @Test
    public void tradingAssistantRulesSavedAndServedBack() {
        // The assist account's trading-assistant rules start from the server's defaults.
        paidLogin(startLogin(), "assist", "assist12");
        waitFor(() -> Control.instance().isLoggedIn() && Client.instance().isLoginDone());
        NavMenuBlankActivity root = Robolectric.buildActivity(NavMenuBlankActivity.class).setup().get();
        shadowOf(root).getNextStartedActivity();
        ListView menu = openMenu(root);
        click(menu, titles(menu).indexOf(root.getString(R.string.TRADING_ASSISTANT)));
        Intent assistant = shadowOf(root).getNextStartedActivity();
        MtaActivity mta = Robolectric.buildActivity(MtaActivity.class, assistant).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the first-time note
        ViewGroup marketLines = mta.findViewById(R.id.contract_bounds);
        waitFor(() -> marketLines.getChildCount() > 0); // the server's defaults: the index contracts

        ToggleButton trades = mta.findViewById(R.id.mta_trad).findViewById(R.id.on_off);
        // The trade toggle starts on because of the server's default.
        assertTrue(trades.isChecked()); // the server's trade default, beside its market defaults
        // BACK on the assistant asks for the delivery address before leaving.
        mta.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog delivery = ShadowDialog.getLatestDialog();
        ((EditText) delivery.findViewById(R.id.entry_edit)).setText("assist@example.com");
        // Cancelling the address dialog still saves, and the test waits for the menu to confirm
        // it.
        delivery.cancel();
        // saved: the assistant hands over to the menu
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NavigationMenuDialog && ShadowDialog.getLatestDialog().isShowing());
        // The menu shown is the one the assistant handed over to; the root's menu is not reopened.
        ListView after = ShadowDialog.getLatestDialog().findViewById(R.id.nav_menu_view);
        click(after, titles(after).indexOf(root.getString(R.string.TRADES)));
        // Moves off the assistant by starting the trades screen from its recorded intent.
        Robolectric.buildActivity(TradesActivity.class, shadowOf(mta).getNextStartedActivity()).setup();

        // Reopens the assistant with the same intent, so the values shown come back from the
        // server.
        MtaActivity again = Robolectric.buildActivity(MtaActivity.class, assistant).setup().get();
        ToggleButton tradesAgain = again.findViewById(R.id.mta_trad).findViewById(R.id.on_off);
        // The saved toggle arrives with the server's reply, so it is awaited.
        waitFor(tradesAgain::isChecked);
        assertEquals("assist@example.com", ((TextView) again.findViewById(R.id.mta_delivery).findViewById(R.id.detail)).getText().toString());
    }


    /**
     * Reads every row's label by asking the adapter for a fresh view at each index (null
     * convertView, so no row is reused), and returns the texts in menu order.
     */
    private static List<String> titles(ListView menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            TextView label = menu.getAdapter().getView(i, null, menu).findViewById(R.id.label);
            titles.add(label.getText().toString());
        }
        return titles;
    }
}
