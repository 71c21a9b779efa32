package branelia.activity.launcher;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import branelia.AppTestRunner;
import branelia.R;
import branelia.activity.image.StartupActivity;
import branelia.app.TwsPlatform;
import branelia.app.TwsUncaughtExceptionHandler;

/**
 * Job 62: after a crash the app's handler writes its marker and sets the alarm that restarts the launcher, which
 * then offers start or upload. The handler's last step (killProcess, System.exit) would end the test JVM, so the
 * test runs the handler's own restart step, scheduleRestart, alone.
 */
@RunWith(AppTestRunner.class)
public class CrashRestartTest {

    @After
    public void tearDown() {
        if (TwsPlatform.instance() != null) {
            TwsPlatform.instance().destroyApp(false, false);
        }
    }

    @Test
    public void crashRestartsLauncherOfferingStartOrUpload() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof TwsUncaughtExceptionHandler);
        Method scheduleRestart = TwsUncaughtExceptionHandler.class.getDeclaredMethod("scheduleRestart");
        scheduleRestart.setAccessible(true);
        assertTrue((Boolean) scheduleRestart.invoke(handler));
        assertTrue(TwsUncaughtExceptionHandler.crashFileExists());

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf(alarms).getNextScheduledAlarm();
        Intent launch = shadowOf(restart.operation).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        // a second crash while the marker stands does not loop
        assertFalse((Boolean) scheduleRestart.invoke(handler));

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(((Button) launcher.findViewById(R.id.launcher_submit_button)).isEnabled());
        launcher.findViewById(R.id.launcher_start_button).performClick();
        assertEquals(StartupActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
