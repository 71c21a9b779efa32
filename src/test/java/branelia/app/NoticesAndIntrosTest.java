package branelia.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import branelia.AppTestRunner;
import branelia.StandInSession;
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
        server = StandInSession.startStandIn();
        StandInSession.startPlatform();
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

    /** Job 67: after an upgrade the first screen after login invites once to the technical studies (user studies). */
    @Test
    public void featureIntroShowsOnce() throws InterruptedException {
        Config.INSTANCE.lastUpgradeState(BaseTwsPlatform.UpgradeState.UPGRADE.name()); // left by the upgrade
        StandInSession.paidLogin("studies", "study123");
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
        StandInSession.paidLogin("trader2", "passwd22");
        TradesActivity screen = Robolectric.buildActivity(TradesActivity.class).setup().get();
        StandInSession.waitFor("the notice shown", () -> Client.instance().loginSubscription().asyncMsgHandler().shownMessage() != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(screen, notice.getOwnerActivity());
        assertTrue(StandInSession.texts(notice.getWindow().getDecorView()).contains("unavailable on Saturday"));
    }
}
