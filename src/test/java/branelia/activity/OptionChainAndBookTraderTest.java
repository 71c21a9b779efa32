package branelia.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import amc.datamodel.alrafen.AlraFenLogic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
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
import branelia.activity.contractdetails.ContractDetailsActivity;
import branelia.activity.liveorders.LiveOrdersActivity;
import branelia.activity.orders.OrderEditActivity;
import branelia.activity.quotes.QuotesActivity;
import branelia.activity.selectcontract.QueryContractActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.combo.OptionChainRow;
import branelia.shared.activity.combo.OptionChainTableAdapter;
import branelia.shared.activity.liveorders.LiveOrderRow;
import branelia.shared.activity.quotes.QuotesTableRow;
import branelia.shared.ui.table.IFakeRow;
import control.Control;
import orders.OrderDataRecord;

/** Jobs 21, 22, 29: the option chain, a combo built in it, its legs' quotes and an order of it; jobs 34-36: the book trader's ladder, an order entered from it and moved in it. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionChainAndBookTraderTest extends PaidSession {

    /**
     * Jobs 21, 22: AAPL added to a watchlist from the contract search; its contract details offer
     * the options button; in the chain's combo builder a call and a put of one strike make a combo,
     * which joins the watchlist priced from its legs; its details open the legs' quotes and its order ticket.
     */
    @Test
    public void comboBuiltInTheChainJoinsTheWatchlistAndShowsItsLegs() throws Exception {
        ActivityController<QuotesActivity> quotesScreen = Robolectric.buildActivity(QuotesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QuotesActivity.class)).setup();
        QuotesActivity quotes = quotesScreen.get();
        quotes.findViewById(R.id.add_contract).performClick();
        Intent request = started(quotes, QueryContractActivity.class);
        QueryContractActivity search = open(QueryContractActivity.class, request);
        StandInSession.searchAndTapFirst(search, "AAPL");
        await("the search to return", search::isFinishing);
        quotesScreen.pause();
        shadowOf(quotes).receiveResult(request, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        quotesScreen.resume();
        shadowOf(getMainLooper()).idle();

        // the watchlist row learns with its quote that AAPL has options (6078)
        Predicate<String> aapl = "265598"::equals;
        await("AAPL's row with its combo types", () -> row(quotes, aapl) >= 0
                && quotes.getCurrentAdapter().getSortedRows().get(row(quotes, aapl)).quoteItem().availableComboTypes() != null);
        ActivityController<ContractDetailsActivity> detailsScreen = tapRow(quotes, aapl);
        ContractDetailsActivity details = detailsScreen.get();
        View options = details.findViewById(R.id.options_button);
        assertEquals(View.VISIBLE, options.getVisibility());
        options.performClick();
        OptionChainActivity chain = open(OptionChainActivity.class, started(details, OptionChainActivity.class));
        await("the strikes of the first expiry with their quotes", () -> {
            OptionChainTableAdapter adapter = chain.getCurrentAdapter();
            return adapter != null && quotedRow(adapter, ((ListView) chain.swiper().getCurrentView()).getFirstVisiblePosition()) >= 0;
        });

        // the combo builder: the call and the put of a quoted strike, then Done
        chain.findViewById(R.id.combo_builder_btn).performClick();
        shadowOf(getMainLooper()).idle();
        ListView list = (ListView) chain.swiper().getCurrentView();
        View strikeRow = list.getChildAt(quotedRow(chain.getCurrentAdapter(), list.getFirstVisiblePosition()) - list.getFirstVisiblePosition());
        tap(strikeRow.findViewById(R.id.combo_leg_call));
        tap(strikeRow.findViewById(R.id.combo_leg_put));
        Dialog legs = ShadowDialog.getLatestDialog();
        // a leg's quantity opens its wheel with the market-data holder shown; back leaves it
        legs.findViewById(R.id.legs_qty_spinner).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, wheel.findViewById(R.id.mkt_data_holder).getVisibility());
        wheel.onBackPressed();
        shadowOf(getMainLooper()).idle();
        legs.findViewById(R.id.combo_legs_done_button).performClick();
        await("the combo built", chain::isFinishing);

        // the stack collapses to the watchlist, which adds the combo
        detailsScreen.pause().resume();
        quotesScreen.pause().resume();
        shadowOf(getMainLooper()).idle();
        Predicate<String> aCombo = key -> key.contains(";");
        await("the combo's row priced from its legs", () -> row(quotes, aCombo) >= 0
                && quotes.getCurrentAdapter().getSortedRows().get(row(quotes, aCombo)).record().lastPrice() != null);
        String combo = quotes.getCurrentAdapter().getSortedRows().get(row(quotes, aCombo)).quoteItem().getConidExch();

        // job 22: the combo's details open its legs' quotes
        ContractDetailsActivity comboDetails = tapRow(quotes, aCombo).get();
        View legsButton = comboDetails.findViewById(R.id.legs_details_button);
        assertEquals(View.VISIBLE, legsButton.getVisibility());
        legsButton.performClick();
        ComboLegsQuotesActivity legsQuotes = open(ComboLegsQuotesActivity.class, started(comboDetails, ComboLegsQuotesActivity.class));
        List<String> legConids = new ArrayList<>();
        for (String leg : combo.substring(combo.lastIndexOf(';') + 1).split(",")) {
            legConids.add(leg.substring(0, leg.indexOf('/')));
        }
        await("quotes of both legs", () -> {
            for (String leg : legConids) {
                if (Control.instance().getRecord(leg).askPrice() == null) {
                    return false;
                }
            }
            return true;
        });

        // job 29 on the combo: a buy from its details, at a limit under its price, goes in and is listed as the combo
        comboDetails.findViewById(R.id.buyButton).performClick();
        OrderEditActivity ticket = open(OrderEditActivity.class, started(comboDetails, OrderEditActivity.class));
        await("the order rules", ticket.findViewById(R.id.orderEdit_transmitButton)::isEnabled);
        TradingSession.type(ticket.findViewById(R.id.LmtPriceEditor), "0.10");
        ticket.findViewById(R.id.orderEdit_transmitButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        await("the order's status", () -> ticket.findViewById(R.id.orderEdit_modifyButton).getVisibility() == View.VISIBLE);
        ListView orders = open(LiveOrdersActivity.class, new Intent(RuntimeEnvironment.getApplication(), LiveOrdersActivity.class))
                .findViewById(R.id.listview);
        await("the order in the orders list", () -> orders.getAdapter().getCount() == 1);
        OrderDataRecord order = ((LiveOrderRow) orders.getAdapter().getItem(0)).record();
        assertEquals(combo, order.conidExch());
        assertEquals(Integer.valueOf(1), order.size());
    }

    /** The index of the watchlist row whose contract key matches, -1 while there is none. */
    private static int row(QuotesActivity quotes, Predicate<String> key) {
        List<QuotesTableRow> rows = quotes.getCurrentAdapter().getSortedRows();
        for (int i = 0; i < rows.size(); i++) {
            if (!(rows.get(i) instanceof IFakeRow) && key.test(rows.get(i).quoteItem().getConidExch())) {
                return i;
            }
        }
        return -1;
    }

    /** A tap on the watchlist row opens the contract's details. */
    private static ActivityController<ContractDetailsActivity> tapRow(QuotesActivity quotes, Predicate<String> key) throws InterruptedException {
        ListView list = quotes.findViewById(R.id.quotes_list);
        int position = row(quotes, key);
        list.performItemClick(list.getChildAt(position), position, position);
        ActivityController<ContractDetailsActivity> details = Robolectric.buildActivity(ContractDetailsActivity.class,
                started(quotes, ContractDetailsActivity.class)).setup();
        shadowOf(getMainLooper()).idle();
        return details;
    }

    /** A finger down and up on the view, as the chain's cells take taps (OptionChainViewHolder.onTouch). */
    private static void tap(View v) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** The first row from the given one on whose call and put are both quoted, -1 while none is. */
    private static int quotedRow(OptionChainTableAdapter adapter, int from) {
        for (int i = from; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof OptionChainRow && ((OptionChainRow) item).strike() != null
                    && ((OptionChainRow) item).getBid(true) != null && ((OptionChainRow) item).getBid(false) != null) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void bookTraderEntersAndMovesOwnOrder() throws Exception {
        // job 34: the book trader from the contract details' menu
        ContractDetailsActivity details = open(ContractDetailsActivity.class, StandInSession.detailsFromSearch("AAPL"));
        shadowOf(details).clickMenuItem(R.id.itemAlraFen);
        AlraFenActivity ladder = open(AlraFenActivity.class, started(details, AlraFenActivity.class));
        ViewGroup table = ladder.findViewById(R.id.row_container);
        AlraFenLogic logic = ((AlraFenSubscription) SubscriptionMgr.getSubscriptionByKey(SubscriptionMgr.BOOK_TRADER)).model().logic();
        await("the ladder with the last price in focus", () -> table.getChildCount() > 0 && logic.indexOfFocusedRow() >= 0
                && logic.orderRulesRecieved());

        // job 35: a buy limit with a target, 8 ticks under the last price (below the bid, so it rests),
        // or fewer where the price has moved down since the ladder came, so two rows stay below it for job 36
        int row = Math.min(logic.indexOfFocusedRow() + 8, table.getChildCount() - 3);
        String price = logic.getRowPrice(row);
        assertTrue(StandInSession.texts(table).contains(price));
        ((ViewGroup) table.getChildAt(row)).findViewById(R.id.text_bid).performClick();
        AlraFenOrderEntryActivity entry = open(AlraFenOrderEntryActivity.class, started(ladder, AlraFenOrderEntryActivity.class));
        entry.findViewById(R.id.header_to_left_of_label).performClick();
        entry.findViewById(R.id.button_trade_w_target).performClick();
        confirm();
        await("the own order in the ladder at " + price, () -> orderRow(logic, price) >= 0);
        assertEquals(orderRow(logic, price), logic.getParentOrderRowIndex('B'));

        // job 36: a tap two rows lower moves the order there, and the target attached to it (the
        // default offset of 1.00 above) follows, as the live orders opened from the ladder show
        String lower = logic.getRowPrice(orderRow(logic, price) + 2);
        ((ViewGroup) table.getChildAt(orderRow(logic, price) + 2)).findViewById(R.id.text_bid).performClick();
        AlraFenModifyOrderActivity modify = open(AlraFenModifyOrderActivity.class, started(ladder, AlraFenModifyOrderActivity.class));
        modify.findViewById(R.id.modify_order_button).performClick();
        await("the order moved to " + lower, () -> orderRow(logic, lower) >= 0 && orderRow(logic, price) < 0);
        ladder.findViewById(R.id.button_orders).performClick();
        LiveOrdersActivity orders = open(LiveOrdersActivity.class, started(ladder, LiveOrdersActivity.class));
        String target = String.format(java.util.Locale.US, "%.2f", Double.parseDouble(lower) + 1);
        await("the target moved to " + target, () -> StandInSession.texts(orders.findViewById(R.id.listview)).contains(target));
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
