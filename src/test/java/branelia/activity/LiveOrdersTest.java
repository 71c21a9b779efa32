/*
 * Places resting buys for two contracts and opens the orders list, then filters it to IBM through
 * the caption's dialog. It opens that order's ticket, changes the quantity to 200, confirms, and
 * checks the new size in the list. It then goes from the contract details to the book trader and
 * its orders button, where the contract's list holds one order, and cancel all with confirmation
 * empties it. Each step waits with await until the screen shows the server's answer.
 */
package branelia.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import branelia.AppTestRunner;
import branelia.R;
import branelia.activity.alrafen.AlraFenActivity;
import branelia.activity.liveorders.LiveOrdersActivity;
import branelia.activity.orders.OrderEditActivity;
import branelia.shared.activity.liveorders.LiveOrderRow;

/**
 * Job 31: resting orders of two contracts show in the orders list of the navigation menu, its symbol filter keeps
 * one; that order opens from its row and is modified there; the orders list of its contract (the book trader's
 * "orders") holds it alone and cancels it with cancel all.
 */
@RunWith(AppTestRunner.class)
public class LiveOrdersTest extends TradingSession {

    @Test
    public void orderModifiedFromItsRowThenCancelledWithCancelAll() throws Exception {
        // Orders on two contracts give the symbol filter one order to drop and one to keep.
        restingBuy("MSFT", "272093@SMART", "300.00");
        restingBuy("IBM", "8314@SMART", "150.00");
        ActivityController<LiveOrdersActivity> controller = Robolectric.buildActivity(LiveOrdersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveOrdersActivity.class)).setup();
        LiveOrdersActivity orders = controller.get();
        ListView list = orders.findViewById(R.id.listview);
        // getChildCount counts only the rows laid out, so two means both orders are drawn.
        await("the orders of both contracts", () -> list.getChildCount() == 2);
        // the caption opens the symbol filter
        orders.findViewById(R.id.header_label).performClick();
        type(ShadowDialog.getLatestDialog().findViewById(R.id.entry_edit), "IBM");
        await("the IBM order alone", () -> list.getChildCount() == 1 && "IBM".equals(((LiveOrderRow) list.getAdapter().getItem(0)).record().symbol()));
        // A click on the only row left, the IBM order, starts the order ticket; started returns
        // the intent it used.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent modifyIntent = started(orders, OrderEditActivity.class);
        // The orders list stays paused while the ticket is in front, and it is resumed before its
        // rows are read again.
        controller.pause();
        OrderEditActivity ticket = open(OrderEditActivity.class, modifyIntent);
        await("the order in its ticket", () -> ticket.findViewById(R.id.orderEdit_modifyButton).isShown());
        type(ticket.findViewById(R.id.QtyEditor), "200");
        ticket.findViewById(R.id.orderEdit_modifyButton).performClick();
        // Confirms the dialog that the modify button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The modify button shown but disabled is the sign used here that the change went through.
        await("the modified order", () -> ticket.findViewById(R.id.orderEdit_modifyButton).isShown() && !ticket.findViewById(R.id.orderEdit_modifyButton).isEnabled());
        controller.resume();
        // Comparing with Integer.valueOf(200).equals makes a null size read as not yet updated, so
        // the wait continues instead of throwing.
        await("the new size in the orders list", () -> Integer.valueOf(200).equals(((LiveOrderRow) list.getAdapter().getItem(0)).record().size()));

        details.findViewById(R.id.alraFenButton).performClick();
        AlraFenActivity ladder = open(AlraFenActivity.class, started(details, AlraFenActivity.class));
        ladder.findViewById(R.id.button_orders).performClick();
        LiveOrdersActivity contractOrders = open(LiveOrdersActivity.class, started(ladder, LiveOrdersActivity.class));
        ListView contractList = contractOrders.findViewById(R.id.listview);
        // The adapter's count includes every row, not only those laid out.
        await("the order in the contract's orders", () -> contractList.getAdapter().getCount() == 1);
        // clickMenuItem runs the options menu's cancel all item without a menu being shown on
        // screen.
        shadowOf(contractOrders).clickMenuItem(R.id.cancel_all_menu_item);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // A count of zero after the confirmation means the cancel reached the order.
        await("no working order left", () -> contractList.getAdapter().getCount() == 0);
    }
}
