package branelia.activity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import branelia.R;
import branelia.StandInSession;
import branelia.activity.contractdetails.ContractDetailsActivity;
import branelia.activity.orders.OrderEditActivity;
import control.Control;
import control.Record;

/** A paid session with the order ticket of IBM at hand; one test a class, each in its own JVM with its own login. */
public abstract class TradingSession extends PaidSession {
    /** The contract details that the last ticket was opened from. */
    protected ContractDetailsActivity details;

    protected ActivityController<OrderEditActivity> ticket() throws Exception {
        return ticket("IBM", "8314@SMART");
    }

    /** The order ticket that Buy opens on the contract details of the symbol, reached through the contract search. */
    protected ActivityController<OrderEditActivity> ticket(String symbol, String conidEx) throws Exception {
        details = open(ContractDetailsActivity.class, StandInSession.detailsFromSearch(symbol));
        Record record = Control.instance().getRecord(conidEx);
        await("a quote", () -> record.askPrice() != null);
        details.findViewById(R.id.buyButton).performClick();
        ActivityController<OrderEditActivity> ticket = Robolectric.buildActivity(OrderEditActivity.class, started(details, OrderEditActivity.class)).setup();
        shadowOf(getMainLooper()).idle();
        Button transmit = ticket.get().findViewById(R.id.orderEdit_transmitButton);
        await("the order rules", transmit::isEnabled);
        return ticket;
    }

    /** What the user types into a field of the ticket, committed with the keyboard's Done. */
    protected static void type(View field, String text) {
        ((EditText) field).setText(text);
        ((EditText) field).onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(getMainLooper()).idle();
    }

    /** A buy of the symbol at a limit typed far under the market, so that it rests as a working order. */
    protected void restingBuy(String symbol, String conidEx, String limit) throws Exception {
        OrderEditActivity ticket = ticket(symbol, conidEx).get();
        type(ticket.findViewById(R.id.LmtPriceEditor), limit);
        ticket.findViewById(R.id.orderEdit_transmitButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        await("the order's id", () -> ticket.findViewById(R.id.orderEdit_modifyButton).getVisibility() == View.VISIBLE);
    }

    protected void buyIbm() throws Exception {
        buy("IBM", "8314@SMART");
    }

    /** 100 of the symbol bought from its order ticket at the ticket's default price, and the position waited for. */
    protected void buy(String symbol, String conidEx) throws Exception {
        OrderEditActivity ticket = ticket(symbol, conidEx).get();
        ticket.findViewById(R.id.orderEdit_transmitButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Record record = Control.instance().getRecord(conidEx);
        await("the position", () -> "100".equals(record.position()));
    }
}
