package branelia.activity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import branelia.StandInSession;
import branelia.app.TwsPlatform;
import branelia.stubs.StubServer;

/** The app started as a phone starts it and logged in as a paid user against the stand-in, as PaidScreensTest does. */
public abstract class PaidSession {
    protected StubServer server;

    @Before
    public void startAndLogin() throws Exception {
        server = StandInSession.startStandIn();
        StandInSession.startFromLauncher();
        StandInSession.paidLogin("trader1", "secret12");
    }

    @After
    public void stop() throws InterruptedException {
        if (TwsPlatform.instance() != null) {
            TwsPlatform.instance().destroyApp(false, false);
        }
        server.stop();
        // the client ignores a login that follows the previous one within a second
        Thread.sleep(1000);
    }

    /** Runs the main looper until the condition holds; fails after StandInSession.WAIT_MILLIS. */
    protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
        StandInSession.waitFor(what, condition);
    }

    /** Waits for the app to start the screen and returns the intent it was started with. */
    protected static Intent started(Activity from, Class<? extends Activity> cls) throws InterruptedException {
        return StandInSession.started(from, cls);
    }

    /** Starts the screen by intent, as the navigation menu or another screen does. */
    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T screen = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return screen;
    }
}
