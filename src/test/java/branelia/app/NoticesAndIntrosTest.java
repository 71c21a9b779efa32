package branelia.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import control.Control;

import branelia.AppTestRunner;
import branelia.R;
import branelia.StandInSession;
import branelia.activity.login.LoginActivity;
import branelia.activity.navmenu.NavMenuBlankActivity;
import branelia.activity.quotes.QuotesActivity;
import branelia.activity.trades.TradesActivity;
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

    /** Job 67: on a new install an intro waits for its feature; the first screen after the login of a user who has it invites once. */
    @Test
    public void featureIntroShowsOnce() throws InterruptedException {
        StandInSession.paidLogin("trader1", "secret12"); // no study settings: the studies intro waits
        Robolectric.buildActivity(QuotesActivity.class, firstScreen()).setup();
        shadowOf(getMainLooper()).idle();
        assertEquals(FeatureIntro.State.STATE_TO_BE_SHOWN, FeatureIntro.TECHNICAL_INDICATORS.state());
        Client.instance().applicationLogOut(false);
        StandInSession.waitFor("the logout", () -> !Control.instance().isConnected() && !Client.instance().isLoginStarted());
        Thread.sleep(1000); // the client ignores a login within a second of the previous one

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.paidUsername)).setText("studies");
        ((EditText) login.findViewById(R.id.paidPassword)).setText("study123");
        login.onPaidLoginClick(null);
        StandInSession.waitFor("the login of studies", () -> Client.instance().isLoginDone());
        Intent first = firstScreen();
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

    /** the screen that the navigation root opens after the login */
    private static Intent firstScreen() {
        NavMenuBlankActivity root = Robolectric.buildActivity(NavMenuBlankActivity.class).setup().get();
        return shadowOf(root).getNextStartedActivity();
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
