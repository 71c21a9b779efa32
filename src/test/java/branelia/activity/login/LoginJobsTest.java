package branelia.activity.login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import control.Control;
import control.ErrorReason;

import branelia.AppTestRunner;
import branelia.R;
import branelia.activity.config.LoginOptionsActivity;
import branelia.activity.debug.DebugActivity;
import branelia.activity.navmenu.NavMenuBlankActivity;
import branelia.activity.navmenu.NavigationMenuDialog;
import branelia.activity.pdf.PdfContractActivity;
import branelia.activity.quotes.QuotesActivity;
import branelia.activity.scanners.ScannersListActivity;
import branelia.app.Client;
import branelia.app.TwsApp;
import branelia.app.TwsPlatform;
import branelia.shared.app.AutoLogoutMgr;
import branelia.shared.msg.SuppressibleDialog;
import branelia.shared.persistent.Config;
import branelia.stubs.StubServer;

/**
 * Login jobs (3-5, 8, 10-12, 14; 57 from the menu) from the login screen, through the client's own
 * Client/Control/connect classes, against the stand-in server started on a free loopback port; the app reaches it only
 * through the FARM setting. The lab build's login finish stays on the login screen, so the test
 * opens the navigation root by intent, as the host does.
 */
@RunWith(AppTestRunner.class)
public class LoginJobsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // a fresh app per test: Config binds to this test's application, as in a new process
        Config.INSTANCE = null;
        Config.init(RuntimeEnvironment.getApplication());
        Config.INSTANCE.farm("iserver@127.0.0.1:" + server.port());
        // the app's first screen creates the Client on the UI thread before the platform starts
        Client.instance();
        TwsPlatform.initPlatform();
        // what LauncherActivity sets; LoginActivity.isAllowedToRun reads it
        TwsApp.instance().correctStartUp(true);
    }

    @After
    public void tearDown() throws InterruptedException {
        TwsPlatform.instance().destroyApp(true, false);
        // a logout is over once the login class shows, which the host does not open here
        AutoLogoutMgr.clearState();
        server.stop();
        // the client ignores a login that follows the previous one within a second
        Thread.sleep(1000);
    }

    @Test
    public void paidLoginReachesNavigationMenuAndLogoutEndsSession() {
        LoginActivity login = startLogin();
        paidLogin(login, "trader1", "secret12");
        waitFor(() -> Control.instance().isLoggedIn() && Client.instance().isLoginDone());
        assertEquals("trader1", Client.instance().paidUsername());

        NavMenuBlankActivity root = Robolectric.buildActivity(NavMenuBlankActivity.class).setup().get();
        assertEquals(QuotesActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        ListView menu = openMenu(root);
        List<String> titles = titles(menu);
        assertEquals(root.getString(R.string.WATCHLISTS), titles.get(0));
        assertTrue(titles.toString(), titles.contains(root.getString(R.string.ALERTS)));
        assertEquals(root.getString(R.string.nav_menu_logout), titles.get(titles.size() - 1));

        click(menu, titles.size() - 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains(root.getString(R.string.ARE_YOU_SURE_YOU_WANT_TO_LOGOUT)));
        confirm.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> !Control.instance().isConnected() && !Client.instance().isLoginStarted());
        // back to the login class, which is the lab's contract screen in this build
        assertEquals(PdfContractActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void debugMenuEntryPingsServer() {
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
        waitFor(() -> stats.getText().toString().contains("Msg processed: 2"));
        debugActivity.findViewById(R.id.debug_stop_ping).performClick();
    }

    @Test
    public void wrongPasswordShowsErrorAndLeavesNoSession() {
        LoginActivity login = startLogin();
        paidLogin(login, "trader1", "wrong");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(ErrorReason.INVALID_USR_OR_PWD.text()));
        assertFalse(Control.instance().isLoggedIn());
        assertFalse(Client.instance().isLoginStarted());
        assertEquals("", ((EditText) login.findViewById(R.id.paidPassword)).getText().toString());
    }

    @Test
    public void demoLogin() {
        LoginActivity login = startLogin();
        login.onDemoLoginClick(null);
        waitFor(() -> Control.instance().isLoggedIn() && Client.instance().isLoginDone());
        assertTrue(Client.instance().isDemoUser());
        assertEquals(null, Client.instance().paidUsername());
    }

    @Test
    public void freeLoginOpensItsUtilityWithFreeMenu() {
        LoginActivity login = startLogin();
        login.findViewById(R.id.freeScanners).performClick();
        waitFor(() -> Control.instance().isLoggedIn() && Client.instance().isLoginDone());
        assertTrue(Client.instance().freeScannersUser());
        NavMenuBlankActivity root = Robolectric.buildActivity(NavMenuBlankActivity.class).setup().get();
        assertEquals(ScannersListActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        List<String> titles = titles(openMenu(root));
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
        assertTrue(exit instanceof SuppressibleDialog);
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.btn_cancel).performClick();

        for (int i = 0; i < 5; i++) {
            login.getWindow().findViewById(R.id.right_icon).performClick();
        }
        Intent options = shadowOf(login).getNextStartedActivity();
        LoginOptionsActivity optionsActivity = Robolectric.buildActivity(LoginOptionsActivity.class, options).setup().get();
        assertNotNull(optionsActivity.findPreference("PUBLIC_NETWORK"));
        ((EditTextPreference) optionsActivity.findPreference("FARM")).setText("farm2@127.0.0.1:" + server.port());

        Thread.sleep(1000); // BACK and the login buttons share the login screen's one-second throttle
        login.onDemoLoginClick(null);
        waitFor(() -> Control.instance().isLoggedIn() && Client.instance().isLoginDone());
        assertEquals("farm2", Control.instance().serverName());
    }

    private static LoginActivity startLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.isFinishing());
        return login;
    }

    private static void paidLogin(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.paidUsername)).setText(user);
        ((EditText) login.findViewById(R.id.paidPassword)).setText(password);
        login.onPaidLoginClick(null);
    }

    private static ListView openMenu(NavMenuBlankActivity root) {
        root.onNavMenuClick(null);
        shadowOf(getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof NavigationMenuDialog);
        return menu.findViewById(R.id.nav_menu_view);
    }

    private static void click(ListView menu, int row) {
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        shadowOf(getMainLooper()).idle();
    }

    private static List<String> titles(ListView menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            TextView label = menu.getAdapter().getView(i, null, menu).findViewById(R.id.label);
            titles.add(label.getText().toString());
        }
        return titles;
    }

    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    /** Runs the main looper until the client's worker and socket threads have brought about cond. */
    private static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        shadowOf(getMainLooper()).idle();
    }
}
