package branelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import branelia.AppTestRunner;
import branelia.R;
import branelia.activity.contractdetails.ContractDetailsActivity;
import branelia.activity.orders.OrderEditActivity;
import branelia.activity.trades.TradesActivity;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;
import control.Control;
import control.Record;

/** Jobs 19, 29, 32: buy from the contract details at the order ticket's default price; it fills, the trade and the position show. */
@RunWith(AppTestRunner.class)
public class OrdersTest extends PaidSession {

    @Test
    public void buyFillsIntoTradeAndPosition() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContractDetailsActivity.class);
        intent.putExtra("branelia.contractdetails.data", new ContractSelectedParcelable("8314@SMART", "IBM",
                "INTERNATIONAL BUSINESS MACHINES", "STK", null, "IBM", "IBM", null, "NYSE"));
        ContractDetailsActivity details = open(ContractDetailsActivity.class, intent);
        Record record = Control.instance().getRecord("8314@SMART");
        await("a quote", () -> record.askPrice() != null);
        assertEquals("0", record.position());

        details.findViewById(R.id.buyButton).performClick();
        OrderEditActivity ticket = open(OrderEditActivity.class, started(details, OrderEditActivity.class));
        Button transmit = ticket.findViewById(R.id.orderEdit_transmitButton);
        await("the order rules", transmit::isEnabled);
        transmit.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        await("the position", () -> "100".equals(record.position()));
        assertTrue(Double.parseDouble(record.averagePrice()) > 0);
        TradesActivity trades = open(TradesActivity.class, new Intent(RuntimeEnvironment.getApplication(), TradesActivity.class));
        ListView list = trades.findViewById(R.id.twslab_trades_table_list);
        await("the execution in the trades list", () -> list.getAdapter().getCount() == 1);
    }
}
