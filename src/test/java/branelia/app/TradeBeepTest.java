package branelia.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import branelia.AppTestRunner;
import branelia.activity.TradingSession;

/** Job 64: a fill of the user's order beeps and vibrates, through the client's TradeListener. */
@RunWith(AppTestRunner.class)
public class TradeBeepTest extends TradingSession {

    /** Job 64: a fill plays R.raw.beep and vibrates (Config BEEP_FORTRADE is on by default). */
    @Test
    public void fillBeepsAndVibrates() throws Exception {
        AtomicBoolean beep = new AtomicBoolean();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            beep.set(true);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        buyIbm();

        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // the trade listener beeps, then vibrates, on the app's thread
        await("the trade beep and vibration", () -> beep.get() && shadowOf(vibrator).getMilliseconds() == 500);
    }
}
