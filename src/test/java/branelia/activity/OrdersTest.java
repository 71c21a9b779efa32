package branelia.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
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
}
