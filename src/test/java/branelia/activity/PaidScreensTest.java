package branelia.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import java.time.Duration;

import login.UserCredentials;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import branelia.AppTestRunner;
import branelia.R;
import branelia.activity.alerts.AlertsListActivity;
import branelia.activity.image.StartupActivity;
import branelia.activity.launcher.LauncherActivity;
import branelia.activity.liveorders.LiveOrdersActivity;
import branelia.activity.scanners.ScannersListActivity;
import branelia.activity.trades.TradesActivity;
import branelia.app.Client;
import branelia.app.TwsPlatform;
import branelia.shared.persistent.Config;
import branelia.stubs.StubServer;

/** Jobs 23, 31, 32, 38: the full client's list screens open by intent after a paid login against the stand-in. */
@RunWith(AppTestRunner.class)
public class PaidScreensTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        Config.INSTANCE.farm("iserver@127.0.0.1:" + server.port());
    }

    @After
    public void stop() {
        if (TwsPlatform.instance() != null) {
            TwsPlatform.instance().destroyApp(false, false);
        }
        server.stop();
    }

    @Test
    public void listScreensOpenAfterPaidLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        Robolectric.buildActivity(StartupActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        shadowOf(getMainLooper()).idle();

        Client.instance().loginSubscription().doPaidLogin(new UserCredentials("trader1", "secret12"));
        long end = System.currentTimeMillis() + 15000;
        while (!Client.instance().isLoginDone()) {
            assertTrue("no login", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(Client.instance().isPaidUser());

        open(LiveOrdersActivity.class, R.id.listview);
        open(TradesActivity.class, R.id.twslab_trades_table_list);
        open(AlertsListActivity.class, R.id.live_orders_list);
        open(ScannersListActivity.class, R.id.scanners_list);
    }

    /** starts the screen by intent, as the navigation menu does, and checks it stays with its list bound */
    private static void open(Class<? extends Activity> cls, int listId) {
        Activity screen = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(cls.getSimpleName(), screen.isFinishing());
        ListView list = screen.findViewById(listId);
        assertNotNull(cls.getSimpleName(), list.getAdapter());
    }
}
