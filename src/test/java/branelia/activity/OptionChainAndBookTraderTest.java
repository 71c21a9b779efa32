package branelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;

import amc.datamodel.alrafen.AlraFenLogic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import branelia.AppTestRunner;
import branelia.R;
import branelia.StandInSession;
import branelia.activity.alrafen.AlraFenActivity;
import branelia.activity.alrafen.AlraFenModifyOrderActivity;
import branelia.activity.alrafen.AlraFenOrderEntryActivity;
import branelia.activity.alrafen.AlraFenSubscription;
import branelia.activity.combo.OptionChainActivity;
import branelia.activity.contractdetails.ComboLegsQuotesActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.combo.OptionChainRow;
import branelia.shared.activity.combo.OptionChainTableAdapter;
import control.Control;
import control.Record;

/** Job 21: the option chain of IBM lists an expiry's strikes with quotes; job 22: its legs' quotes; jobs 34-36: the book trader's ladder, an order entered from it and moved in it. */
@RunWith(AppTestRunner.class)
public class OptionChainAndBookTraderTest extends PaidSession {

    @Test
    public void optionChainListsStrikesAndLegsQuotes() throws Exception {
        OptionChainRow row = chainRow();
        assertTrue(Double.parseDouble(row.strike()) > 0);
        assertTrue(Double.parseDouble(row.getAsk(true)) >= Double.parseDouble(row.getBid(true)));

        // the legs of a call/put combo at that strike, quoted as contract details' "legs" opens them
        ArrayList<String> legs = new ArrayList<>(Arrays.asList(row.getLegConidex(true), row.getLegConidex(false)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComboLegsQuotesActivity.class);
        intent.putStringArrayListExtra("branelia.combo.contractdetails.legs.conids", legs);
        open(ComboLegsQuotesActivity.class, intent);
        Record call = Control.instance().getRecord(legs.get(0));
        Record put = Control.instance().getRecord(legs.get(1));
        await("quotes of both legs", () -> call.askPrice() != null && put.askPrice() != null);
    }

    /** The option chain of IBM opened as contract details open it, and a row of its first expiry once the legs' quotes are in. */
    private OptionChainRow chainRow() throws Exception {
        OptionChainActivity chain = open(OptionChainActivity.class,
                OptionChainActivity.getStartActivityIntent(RuntimeEnvironment.getApplication(), "8314@SMART", "IBM", true));
        await("the strikes of the first expiry with their quotes", () -> {
            OptionChainTableAdapter adapter = chain.getCurrentAdapter();
            return adapter != null && adapter.getCount() > 1 && quoted(adapter) > 1;
        });
        return quotedRow(chain.getCurrentAdapter());
    }

    private static int quoted(OptionChainTableAdapter adapter) {
        int n = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof OptionChainRow && ((OptionChainRow) item).getBid(true) != null && ((OptionChainRow) item).getBid(false) != null) {
                n++;
            }
        }
        return n;
    }

    private static OptionChainRow quotedRow(OptionChainTableAdapter adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof OptionChainRow && ((OptionChainRow) item).getBid(true) != null && ((OptionChainRow) item).getBid(false) != null) {
                return (OptionChainRow) item;
            }
        }
        return null;
    }

    @Test
    public void bookTraderEntersAndMovesOwnOrder() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlraFenActivity.class);
        intent.putExtra("branelia.activity.conidExchange", "8314@SMART");
        intent.putExtra("branelia.activity.symbol", "IBM");
        intent.putExtra("branelia.activity.secType", "STK");
        AlraFenActivity ladder = open(AlraFenActivity.class, intent);
        ViewGroup table = ladder.findViewById(R.id.row_container);
        AlraFenLogic logic = ((AlraFenSubscription) SubscriptionMgr.getSubscriptionByKey(SubscriptionMgr.BOOK_TRADER)).model().logic();
        await("the ladder with the last price in focus", () -> table.getChildCount() > 0 && logic.indexOfFocusedRow() >= 0
                && logic.orderRulesRecieved());

        // job 35: a buy limit with a target, 8 ticks under the last price (below the bid, so it rests)
        int row = logic.indexOfFocusedRow() + 8;
        String price = logic.getRowPrice(row);
        assertTrue(StandInSession.texts(table).contains(price));
        ((ViewGroup) table.getChildAt(row)).findViewById(R.id.text_bid).performClick();
        AlraFenOrderEntryActivity entry = open(AlraFenOrderEntryActivity.class, started(ladder, AlraFenOrderEntryActivity.class));
        entry.findViewById(R.id.header_to_left_of_label).performClick();
        entry.findViewById(R.id.button_trade_w_target).performClick();
        confirm();
        await("the own order in the ladder at " + price, () -> orderRow(logic, price) >= 0);
        assertEquals(orderRow(logic, price), logic.getParentOrderRowIndex('B'));

        // job 36: a tap two rows lower moves the order there
        String lower = logic.getRowPrice(orderRow(logic, price) + 2);
        ((ViewGroup) table.getChildAt(orderRow(logic, price) + 2)).findViewById(R.id.text_bid).performClick();
        AlraFenModifyOrderActivity modify = open(AlraFenModifyOrderActivity.class, started(ladder, AlraFenModifyOrderActivity.class));
        modify.findViewById(R.id.modify_order_button).performClick();
        await("the order moved to " + lower, () -> orderRow(logic, lower) >= 0 && orderRow(logic, price) < 0);
    }

    /** The order confirmation, which comes up from the app's worker thread. */
    private static void confirm() throws InterruptedException {
        await("the order confirmation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    private static int orderRow(AlraFenLogic logic, String price) {
        for (int i = 0; logic.indexOfFocusedRow() >= 0 && i < 21; i++) {
            if (logic.rowHasOrders('B', i) && price.equals(logic.getRowPrice(i))) {
                return i;
            }
        }
        return -1;
    }
}
