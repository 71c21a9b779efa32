/*
 * Drives one order ticket through four inputs in a fixed order, reading each result back from the
 * ticket's views. First the limit price wheel editor, whose result is handed back by hand. Then
 * the bid chosen on the limit price drop-down, then the hidden choice on the display-size
 * drop-down. Last comes the order type list. The display-size holder is checked while the order is
 * still a limit order, before Market is picked, because the final assertion expects it gone.
 */
package branelia.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import branelia.AppTestRunner;
import branelia.R;
import branelia.activity.orders.OrderEditActivity;
import branelia.activity.wheeleditor.PriceWheelEditorActivity;
import branelia.shared.activity.wheeleditor.PriceInitValues;

/**
 * Job 30: a price picked on the wheel editor of the order ticket returns to the ticket, and so does the bid picked on
 * the price drop-down; a limit order offers the display size, set on its drop-down wheel; a market order, picked from
 * the order types' list, takes none.
 */
@RunWith(AppTestRunner.class)
public class PriceWheelTest extends TradingSession {

    @Test
    public void wheelValuesReturnToTicket() throws Exception {
        ActivityController<OrderEditActivity> ticketController = ticket();
        OrderEditActivity ticket = ticketController.get();
        Button limit = ticket.findViewById(R.id.EditLimit);
        limit.performClick();
        // The intent the ticket used is needed twice: for its initial values and as the request
        // that the result answers.
        Intent wheelIntent = started(ticket, PriceWheelEditorActivity.class);
        PriceInitValues init = wheelIntent.getParcelableExtra("branelia.activity.wheeleditor.intwheelcurvalue");
        // For example, with an initial value of 150.00 and a step of 0.01, the expected price is
        // 150.10.
        double picked = init.initValue() + 10 * init.step();   // "+" moves ten increments
        PriceWheelEditorActivity wheel = open(PriceWheelEditorActivity.class, wheelIntent);
        wheel.findViewById(R.id.button_plus).performClick();
        wheel.findViewById(R.id.twslab_wheel_editor_ok).performClick();
        assertTrue(wheel.isFinishing());
        Intent result = shadowOf(wheel).getResultIntent();
        // The 1e-9 tolerance absorbs floating-point rounding in the sum.
        assertEquals(picked, (Double) result.getExtras().get("branelia.activity.wheeleditor.result"), 1e-9);

        // Robolectric does not return results on its own, so this mirrors the platform's order:
        // the ticket pauses, receives the result, then resumes.
        ticketController.pause();
        shadowOf(ticket).receiveResult(wheelIntent, Activity.RESULT_OK, result);
        ticketController.resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(picked, Double.parseDouble(limit.getText().toString()), 1e-9);

        ticket.findViewById(R.id.LmtPriceDropDown).performClick();
        // The drop-down's bid fills in from the quote after the dialog opens, so the test waits
        // for non-empty text.
        await("the bid on the price drop-down", () -> ShadowDialog.getLatestDialog().findViewById(R.id.bid_price) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bid_price)).length() > 0);
        TextView bid = ShadowDialog.getLatestDialog().findViewById(R.id.bid_price);
        bid.performClick();
        // Both sides are parsed as doubles, so the same price written with different trailing
        // zeros still matches.
        assertEquals(Double.parseDouble(bid.getText().toString()), Double.parseDouble(limit.getText().toString()), 1e-9);

        assertTrue(ticket.findViewById(R.id.LinearLayoutDSizeHolder).isShown());
        ticket.findViewById(R.id.DisplayDropDown).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.hidden).performClick();
        // Picking hidden leaves the display editor empty with the hidden text shown as its hint.
        assertEquals(ticket.getString(R.string.HIDDEN), ((EditText) ticket.findViewById(R.id.DisplayEditor)).getHint().toString());

        ticket.findViewById(R.id.SpinnerOType).performClick();
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int market = 0;
        // If no item equals "Market", getItem is called past the end of the list and throws.
        while (!"Market".equals(types.getAdapter().getItem(market))) {
            market++;
        }
        // getView with no view to reuse builds a row view to pass as the clicked view.
        types.performItemClick(types.getAdapter().getView(market, null, types), market, market);
        shadowOf(getMainLooper()).idle();
        // isShown is false once the holder or any of its parents is no longer visible.
        assertFalse(ticket.findViewById(R.id.LinearLayoutDSizeHolder).isShown());
    }
}
