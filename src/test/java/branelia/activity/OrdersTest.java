package branelia.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import branelia.AppTestRunner;
import branelia.R;
import branelia.activity.orders.OrderEditActivity;
import branelia.activity.trades.TradesActivity;
import control.Control;
import control.Record;

/**
 * Jobs 19, 29, 32: an order of no size, sent from the contract details' order ticket, gets the server's error; the buy
 * at the ticket's default size and price fills, the trade and the position show.
 */
@RunWith(AppTestRunner.class)
public class OrdersTest extends TradingSession {

    @Test
    public void buyFillsIntoTradeAndPosition() throws Exception {
        OrderEditActivity ticket = ticket().get();
        Record record = Control.instance().getRecord("8314@SMART");
        assertEquals("0", record.position());

        // the client has no check of its own: the server refuses the order
        type(ticket.findViewById(R.id.QtyEditor), "0");
        ticket.findViewById(R.id.orderEdit_transmitButton).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_ok).performClick();
        await("the server's answer", () -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("The order size must be positive", ((TextView) error.findViewById(R.id.label)).getText().toString());
        error.findViewById(R.id.btn_ok).performClick();

        type(ticket.findViewById(R.id.QtyEditor), "100");
        ticket.findViewById(R.id.orderEdit_transmitButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        // the socket thread sets the position, then the average price, from the same update
        await("the position at an average price", () -> "100".equals(record.position())
                && record.averagePrice() != null && Double.parseDouble(record.averagePrice()) > 0);
        TradesActivity trades = open(TradesActivity.class, new Intent(RuntimeEnvironment.getApplication(), TradesActivity.class));
        ListView list = trades.findViewById(R.id.twslab_trades_table_list);
        await("the execution in the trades list", () -> list.getAdapter().getCount() == 1);
    }

    /** A finger on the quantity's + that a scroll of the ticket takes over (a cancelled touch) leaves the quantity; a tap steps it. */
    @Test
    public void cancelledTouchOnPlusLeavesQuantity() throws Exception {
        OrderEditActivity ticket = ticket().get();
        TextView qty = ticket.findViewById(R.id.QtyEditor);
        String size = qty.getText().toString();
        View plus = ticket.findViewById(R.id.QtyPlus);
        touch(plus, MotionEvent.ACTION_CANCEL);
        assertEquals(size, qty.getText().toString());
        touch(plus, MotionEvent.ACTION_UP);
        assertNotEquals(size, qty.getText().toString());
    }

    private static void touch(View v, int end) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, end, 5, 5, 0));
        shadowOf(getMainLooper()).idle();
    }
}
