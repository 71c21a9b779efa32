package branelia.activity.links;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import control.Control;

import links.LinkData;

import branelia.AppTestRunner;
import branelia.R;
import branelia.activity.login.LoginActivity;
import branelia.app.Client;
import branelia.app.TwsApp;
import branelia.app.TwsPlatform;
import branelia.shared.activity.links.LinksListActLogic;
import branelia.shared.app.AutoLogoutMgr;
import branelia.shared.persistent.Config;
import branelia.stubs.StubServer;

/** Job 45: the research links list fills from the server's 35=B 7258=Research reply (stand-in, stubs/links.txt). */
@RunWith(AppTestRunner.class)
public class LinksListActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        Config.INSTANCE = null;
        Config.init(RuntimeEnvironment.getApplication());
        Config.INSTANCE.farm("iserver@127.0.0.1:" + server.port());
        Client.instance();
        TwsPlatform.initPlatform();
        TwsApp.instance().correctStartUp(true);
    }

    @After
    public void tearDown() throws InterruptedException {
        TwsPlatform.instance().destroyApp(true, false);
        AutoLogoutMgr.clearState();
        server.stop();
        Thread.sleep(1000);
    }

    @Test
    public void researchLinksListFills() {
        Robolectric.buildActivity(LoginActivity.class).setup().get().onDemoLoginClick(null);
        waitFor(() -> Control.instance().isLoggedIn() && Client.instance().isLoginDone());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinksListActivity.class)
                .putExtra("branelia.activity.links.linksType", "Research");
        LinksListActivity links = Robolectric.buildActivity(LinksListActivity.class, intent).setup().get();
        ListView list = links.findViewById(R.id.scanners_list);
        waitFor(() -> links.state() == LinksListActLogic.STATE.OK);
        assertEquals(3, list.getAdapter().getCount());
        LinkData first = (LinkData) list.getAdapter().getItem(0);
        assertEquals("Market commentary", first.header());
        assertEquals("https://research.example/commentary.html", first.url());
        assertTrue(first.openExternally());
    }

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
