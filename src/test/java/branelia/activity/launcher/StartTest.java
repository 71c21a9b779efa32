/*
 * Drives the app's cold start under Robolectric. The package's launch intent opens
 * LauncherActivity, which forwards to StartupActivity and finishes. The startup screen's main
 * looper is then advanced in two steps, so the test can see the platform initialize before the
 * terms dialog appears. startFromLauncher leaves each test at the visible terms dialog, and each
 * test presses one of its buttons. Config's static instance is rebuilt before every test, and any
 * live TwsPlatform is destroyed after it, so accepted terms or a running platform do not carry
 * into the next test.
 */
package branelia.activity.launcher;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import branelia.AppTestRunner;
import branelia.R;
import branelia.activity.image.StartupActivity;
import branelia.activity.pdf.PdfContractActivity;
import branelia.app.TwsPlatform;
import branelia.msg.TermsMessage;
import branelia.shared.persistent.Config;

/** Job 1-2: the launcher intent reaches the startup screen, which waits for the platform and shows the terms. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Before
    public void freshSettings() {
        // statics outlive the per-test application: start each test like a first install
        Config.INSTANCE = null;
        // Binds Config to the application Robolectric built for this test; it must come after the
        // static is cleared.
        Config.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Tests that end the app leave instance() null, so only a platform still running after a
        // test is destroyed here.
        if (TwsPlatform.instance() != null) {
            TwsPlatform.instance().destroyApp(false, false);
        }
    }

    /**
     * Shared start path: checks each hand-off on the way, and returns the startup screen two and a
     * half seconds in, with the terms dialog showing.
     */
    private static StartupActivity startFromLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms that the manifest's launcher entry is LauncherActivity, not the startup screen
        // itself.
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        Intent startup = shadowOf(launcher).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), startup.getComponent().getClassName());
        // The launcher only forwards: it must finish after starting the startup screen.
        assertTrue(launcher.isFinishing());

        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class, startup).setup().get();
        // the platform starts 50 ms after the loading screen shows; the terms follow after 2 s
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        // At 1.5 s the platform has started, since it starts 50 ms after the loading screen, but
        // the 2 s terms dialog has not yet shown.
        assertTrue(TwsPlatform.initialized());
        assertNull(ShadowDialog.getLatestDialog());
        // One more second brings the clock to 2.5 s, past the terms dialog's 2 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void acceptedTermsOpenContractScreen() {
        StartupActivity startup = startFromLauncher();

        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof TermsMessage);
        assertTrue(terms.isShowing());
        terms.findViewById(R.id.positive_button).performClick();
        // Runs the handlers that the click posted, including the start of the next screen.
        shadowOf(getMainLooper()).idle();

        Intent next = shadowOf(startup).getNextStartedActivity();
        assertEquals(PdfContractActivity.class.getName(), next.getComponent().getClassName());
        // The contract screen is opened with the read-only login flag set.
        assertTrue(next.getBooleanExtra("branelia.form.login.ro", false));
        assertTrue(Config.INSTANCE.termsAccepted());
        assertTrue(startup.isFinishing());
    }

    /** Job 14: BACK on the standalone contract screen asks to exit; OK ends the app. */
    @Test
    public void exitFromContractScreenEndsTheApp() {
        StartupActivity startup = startFromLauncher();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        shadowOf(getMainLooper()).idle();
        // Builds the contract screen from the intent the startup screen recorded, as the system
        // would start it.
        PdfContractActivity contract = Robolectric.buildActivity(PdfContractActivity.class,
                shadowOf(startup).getNextStartedActivity()).setup().get();

        contract.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(getMainLooper()).idle();

        assertTrue(contract.isFinishing());
        assertNull(TwsPlatform.instance());
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void declinedTermsEndTheApp() {
        StartupActivity startup = startFromLauncher();

        ShadowDialog.getLatestDialog().findViewById(R.id.negative_button).performClick();
        shadowOf(getMainLooper()).idle();

        // Declining starts no further screen.
        assertNull(shadowOf(startup).getNextStartedActivity());
        assertFalse(Config.INSTANCE.termsAccepted());
        assertNull(TwsPlatform.instance());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
