package branelia.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import login.UserCredentials;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import branelia.R;
import branelia.activity.image.StartupActivity;
import branelia.activity.launcher.LauncherActivity;
import branelia.app.Client;
import branelia.app.TwsPlatform;
import branelia.shared.persistent.Config;
import branelia.stubs.StubServer;

/** The app started as a phone starts it and logged in as a paid user against the stand-in, as PaidScreensTest does. */
public abstract class PaidSession {
    protected StubServer server;

    @Before
    public void startAndLogin() throws Exception {
        server = StubServer.start(0);
        Config.INSTANCE.farm("iserver@127.0.0.1:" + server.port());
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        Robolectric.buildActivity(StartupActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the terms dialog; an earlier test in this JVM may have accepted them already
        Dialog terms = ShadowDialog.getLatestDialog();
        if (terms != null && terms.isShowing() && terms.findViewById(R.id.positive_button) != null) {
            terms.findViewById(R.id.positive_button).performClick();
        }
        shadowOf(getMainLooper()).idle();
        Client.instance().loginSubscription().doPaidLogin(new UserCredentials("trader1", "secret12"));
        await("login", () -> Client.instance().isLoginDone());
    }

    @After
    public void stop() {
        if (TwsPlatform.instance() != null) {
            TwsPlatform.instance().destroyApp(false, false);
        }
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Waits for the app to start the screen and returns the intent it was started with. */
    protected static Intent started(Activity from, Class<? extends Activity> cls) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(cls.getSimpleName() + " to start", () -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Starts the screen by intent, as the navigation menu or another screen does. */
    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T screen = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return screen;
    }
}
