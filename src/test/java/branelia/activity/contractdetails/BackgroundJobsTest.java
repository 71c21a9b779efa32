package branelia.activity.contractdetails;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import branelia.AppTestRunner;
import branelia.StandInSession;
import branelia.activity.PaidSession;
import branelia.app.SubscriptionMgr;
import branelia.stubs.StubServer;
import control.Control;
import control.Record;

/** Background jobs 61 and 66 while the contract details of IBM, opened from the contract search, show after a paid login against the stand-in. */
@RunWith(AppTestRunner.class)
public class BackgroundJobsTest extends PaidSession {
    private ActivityController<ContractDetailsActivity> controller;
    private Record record;

    /** a new process starts without the saved subscriptions of the previous test */
    @After
    public void dropSavedSubscriptions() {
        SubscriptionMgr.cleanupSubscriptions(null);
    }

    private ContractDetailsActivity openIbm() throws InterruptedException {
        controller = Robolectric.buildActivity(ContractDetailsActivity.class, StandInSession.detailsFromSearch("IBM")).setup();
        shadowOf(getMainLooper()).idle();
        record = Control.instance().getRecord("8314@SMART");
        await("a quote", () -> record.askPrice() != null);
        return controller.get();
    }

    /** Job 66: 45 s in the background unsubscribe the market data; coming back subscribes it again. */
    @Test
    public void backgroundUnsubscribesAndResumeResubscribes() throws Exception {
        ContractDetailsSubscription subscription = openIbm().getContractSubscription();
        assertTrue(subscription.subscribed());
        controller.pause().stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(44));
        Thread.sleep(1500);
        assertTrue("unsubscribed before 45 s", subscription.subscribed());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        await("the unsubscribe", () -> !subscription.subscribed());

        controller.restart().resume();
        await("the resubscribe", subscription::subscribed);
        String volume = record.volume();
        await("the quote to move again", () -> record.volume() != null && !record.volume().equals(volume));
    }

    /** Job 61: the server drops the connection; the client reconnects and the quote moves again. */
    @Test
    public void droppedConnectionReconnects() throws Exception {
        openIbm();
        int port = server.port();
        server.stop();
        await("the drop", () -> !Control.instance().isConnected());
        server = StubServer.start(port);
        long end = System.currentTimeMillis() + 40000; // the reconnect waits 5-15 s at random
        while (!Control.instance().isLoggedIn()) {
            assertTrue("no reconnect", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        String volume = record.volume();
        await("the quote to move after the reconnect", () -> record.volume() != null && !record.volume().equals(volume));
        assertFalse(controller.get().isFinishing());
    }
}
