package branelia.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import branelia.AppTestRunner;
import branelia.R;
import branelia.activity.orders.OrderEditActivity;
import branelia.activity.wheeleditor.PriceWheelEditorActivity;
import branelia.shared.activity.wheeleditor.PriceInitValues;

/** Job 30: a price picked on the wheel editor of the order ticket returns to the ticket. */
@RunWith(AppTestRunner.class)
public class PriceWheelTest extends TradingSession {

    @Test
    public void priceWheelValueReturnsToTicket() throws Exception {
        ActivityController<OrderEditActivity> ticketController = ticket();
        OrderEditActivity ticket = ticketController.get();
        Button limit = ticket.findViewById(R.id.EditLimit);
        limit.performClick();
        Intent wheelIntent = started(ticket, PriceWheelEditorActivity.class);
        PriceInitValues init = wheelIntent.getParcelableExtra("branelia.activity.wheeleditor.intwheelcurvalue");
        double picked = init.initValue() + 10 * init.step();   // "+" moves ten increments
        PriceWheelEditorActivity wheel = open(PriceWheelEditorActivity.class, wheelIntent);
        wheel.findViewById(R.id.button_plus).performClick();
        wheel.findViewById(R.id.twslab_wheel_editor_ok).performClick();
        assertTrue(wheel.isFinishing());
        Intent result = shadowOf(wheel).getResultIntent();
        assertEquals(picked, (Double) result.getExtras().get("branelia.activity.wheeleditor.result"), 1e-9);

        ticketController.pause();
        shadowOf(ticket).receiveResult(wheelIntent, Activity.RESULT_OK, result);
        ticketController.resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(picked, Double.parseDouble(limit.getText().toString()), 1e-9);
    }
}
