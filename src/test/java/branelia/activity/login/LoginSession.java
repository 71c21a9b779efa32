package branelia.activity.login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import branelia.R;
import branelia.StandInSession;
import branelia.activity.navmenu.NavMenuBlankActivity;
import branelia.activity.navmenu.NavigationMenuDialog;
import branelia.app.TwsPlatform;
import branelia.shared.app.AutoLogoutMgr;
import branelia.stubs.StubServer;

/**
 * A fresh app per test whose platform runs as after the launcher, against the stand-in server on a free loopback
 * port; the tests log in from the login screen. The main looper's clock stands still unless a test moves it.
 */
public abstract class LoginSession {
    protected StubServer server;

    @Before
    public void setUp() throws Exception {
        // a fresh app per test: Config binds to this test's application, as in a new process
        StandInSession.freshSettings();
        server = StandInSession.startStandIn();
        StandInSession.startPlatform();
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

    protected static LoginActivity startLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.isFinishing());
        return login;
    }

    protected static void paidLogin(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.paidUsername)).setText(user);
        ((EditText) login.findViewById(R.id.paidPassword)).setText(password);
        login.onPaidLoginClick(null);
    }

    protected static ListView openMenu(NavMenuBlankActivity root) {
        root.onNavMenuClick(null);
        shadowOf(getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof NavigationMenuDialog);
        return menu.findViewById(R.id.nav_menu_view);
    }

    protected static void click(ListView menu, int row) {
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until the client's worker and socket threads have brought about cond. */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + StandInSession.WAIT_MILLIS;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        shadowOf(getMainLooper()).idle();
    }
}
