package branelia.activity.launcher;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import branelia.AppTestRunner;
import branelia.R;
import branelia.StandInSession;
import branelia.activity.image.StartupActivity;
import branelia.app.TwsPlatform;
import branelia.app.TwsUncaughtExceptionHandler;
import branelia.stubs.StubServer;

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

    /** The crash handler's restart step: the marker and the alarm; returns the launcher intent the alarm holds. */
    private static Intent crash(Thread.UncaughtExceptionHandler handler, Method scheduleRestart) throws Exception {
        assertTrue((Boolean) scheduleRestart.invoke(handler));
        assertTrue(TwsUncaughtExceptionHandler.crashFileExists());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf(alarms).getNextScheduledAlarm();
        return shadowOf(restart.operation).getSavedIntent();
    }

    private static Method scheduleRestart() throws Exception {
        Method scheduleRestart = TwsUncaughtExceptionHandler.class.getDeclaredMethod("scheduleRestart");
        scheduleRestart.setAccessible(true);
        return scheduleRestart;
    }

    @Test
    public void crashRestartsLauncherOfferingStartOrUpload() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof TwsUncaughtExceptionHandler);
        Intent launch = crash(handler, scheduleRestart());
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        // a second crash while the marker stands does not loop
        assertFalse((Boolean) scheduleRestart().invoke(handler));

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(((Button) launcher.findViewById(R.id.launcher_submit_button)).isEnabled());
        launcher.findViewById(R.id.launcher_start_button).performClick();
        assertEquals(StartupActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    /** "Upload and continue": the report goes to the upload host's stand-in as a tar archive, then the app starts. */
    @Test
    public void uploadAndContinueSendsTheCrashReport() throws Exception {
        Method scheduleRestart = scheduleRestart();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        StandInSession.freshSettings();
        StubServer server = StandInSession.startStandIn();
        try {
            Intent launch = crash(handler, scheduleRestart);
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
            shadowOf(getMainLooper()).idle();
            Button upload = launcher.findViewById(R.id.launcher_submit_button);
            assertEquals(launcher.getString(R.string.UPLOAD_AND_CONTINUE), upload.getText().toString());
            upload.performClick();
            assertNotNull(StandInSession.started(launcher, StartupActivity.class));
            assertEquals(launcher.getString(R.string.LOG_FILE_WAS_UPLOADED), ShadowToast.getTextOfLatestToast());

            // kept under the username the app sends (the device id here, as no user has logged in)
            File report = Files.walk(Paths.get(System.getProperty("stubs.web.dir"), "uploads")).map(Path::toFile)
                    .filter(File::isFile).max(Comparator.comparingLong(File::lastModified)).get();
            assertTrue(report.getName(), report.getName().startsWith("aTws_Error_Report") && report.getName().endsWith(".tar.gz.zip"));
            assertEquals(Arrays.asList("comment.txt", "Android.log", "aTws.log"), tarEntries(Files.readAllBytes(report.toPath())));
        } finally {
            server.stop();
        }
    }

    /** the names in a tar archive: 512-byte headers, each followed by its data in 512-byte blocks */
    private static List<String> tarEntries(byte[] tar) {
        List<String> names = new ArrayList<>();
        for (int at = 0; at + 512 <= tar.length && tar[at] != 0; ) {
            names.add(new String(tar, at, 100, StandardCharsets.US_ASCII).split("\0")[0]);
            long size = Long.parseLong(new String(tar, at + 124, 12, StandardCharsets.US_ASCII).replaceAll("[^0-7]", ""), 8);
            at += 512 + (int) ((size + 511) / 512 * 512);
        }
        return names;
    }
}
