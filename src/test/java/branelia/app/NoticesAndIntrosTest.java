package branelia.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import login.UserCredentials;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import branelia.AppTestRunner;
import branelia.activity.navmenu.NavMenuBlankActivity;
import branelia.activity.quotes.QuotesActivity;
import branelia.activity.trades.TradesActivity;
import branelia.shared.app.BaseTwsPlatform;
import branelia.shared.chart.StudiesInvitingDialog;
import branelia.shared.persistent.FeatureIntro;
import branelia.shared.persistent.Config;
import branelia.stubs.StubServer;

/** Jobs 63 and 67: what the server sends a paid user shows on the screen in front, each login through the stand-in. */
@RunWith(AppTestRunner.class)
public class NoticesAndIntrosTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        Config.INSTANCE.farm("iserver@127.0.0.1:" + server.port());
        Client.instance();
        TwsPlatform.initPlatform();
        TwsApp.instance().correctStartUp(true);
    }

    @After
    public void tearDown() throws InterruptedException {
        // as in a new process: no saved screens, settings bound to the next test's application
        SubscriptionMgr.cleanupSubscriptions(null);
        TwsPlatform.instance().destroyApp(true, false);
        server.stop();
        Config.INSTANCE = null;
        Thread.sleep(1000); // the client ignores a login within a second of the previous one
    }

    private static void login(String user, String password) throws InterruptedException {
        Client.instance().loginSubscription().doPaidLogin(new UserCredentials(user, password));
        long end = System.currentTimeMillis() + 15000;
        while (!Client.instance().isLoginDone()) {
            assertTrue("no login", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Job 67: after an upgrade the first screen after login invites once to the technical studies (user studies). */
    @Test
    public void featureIntroShowsOnce() throws InterruptedException {
        Config.INSTANCE.lastUpgradeState(BaseTwsPlatform.UpgradeState.UPGRADE.name()); // left by the upgrade
        login("studies", "study123");
        NavMenuBlankActivity root = Robolectric.buildActivity(NavMenuBlankActivity.class).setup().get();
        Intent first = shadowOf(root).getNextStartedActivity();
        Robolectric.buildActivity(QuotesActivity.class, first).setup();
        shadowOf(getMainLooper()).idle();
        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(intro instanceof StudiesInvitingDialog);
        assertTrue(intro.isShowing());
        assertEquals(FeatureIntro.State.STATE_SHOWN, FeatureIntro.TECHNICAL_INDICATORS.state());

        Robolectric.buildActivity(QuotesActivity.class, first).setup();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof StudiesInvitingDialog).count());
    }

    /** Job 63: a notice the server sends after login (stubs/notices.txt, user trader2) shows as message dialog 39. */
    @Test
    public void noticeAfterLoginShowsAsMessage() throws InterruptedException {
        login("trader2", "passwd22");
        TradesActivity screen = Robolectric.buildActivity(TradesActivity.class).setup().get();
        long end = System.currentTimeMillis() + 15000;
        while (Client.instance().loginSubscription().asyncMsgHandler().shownMessage() == null) {
            assertTrue("no notice shown", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(screen, notice.getOwnerActivity());
        assertTrue(texts(notice.getWindow().getDecorView()).contains("unavailable on Saturday"));
    }

    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }
}
