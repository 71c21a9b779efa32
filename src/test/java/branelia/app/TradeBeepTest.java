package branelia.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import branelia.AppTestRunner;
import branelia.R;
import branelia.activity.PaidSession;
import branelia.activity.contractdetails.ContractDetailsActivity;
import branelia.activity.orders.OrderEditActivity;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;
import control.Control;
import control.Record;

/** Job 64: a fill of the user's order beeps and vibrates, through the client's TradeListener. */
@RunWith(AppTestRunner.class)
public class TradeBeepTest extends PaidSession {

    /** Job 64: a fill plays R.raw.beep and vibrates (Config BEEP_FORTRADE is on by default). */
    @Test
    public void fillBeepsAndVibrates() throws Exception {
        AtomicBoolean beep = new AtomicBoolean();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            beep.set(true);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContractDetailsActivity.class);
        intent.putExtra("branelia.contractdetails.data", new ContractSelectedParcelable("8314@SMART", "IBM",
                "INTERNATIONAL BUSINESS MACHINES", "STK", null, "IBM", "IBM", null, "NYSE"));
        ContractDetailsActivity details = open(ContractDetailsActivity.class, intent);
        Record record = Control.instance().getRecord("8314@SMART");
        await("a quote", () -> record.askPrice() != null);
        details.findViewById(R.id.buyButton).performClick();
        OrderEditActivity ticket = open(OrderEditActivity.class, started(details, OrderEditActivity.class));
        await("the order rules", ticket.findViewById(R.id.orderEdit_transmitButton)::isEnabled);
        ticket.findViewById(R.id.orderEdit_transmitButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        await("the trade vibration", () -> shadowOf(vibrator).getMilliseconds() == 500);
        assertTrue(beep.get());
    }
}
