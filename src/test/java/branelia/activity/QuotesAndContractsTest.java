/*
 * Three contract-search tests against the test server, all run after the paid login. The first
 * searches AAPL, opens its details, and polls that contract's shared record until a quote, the
 * contract details and a change in volume have arrived; it then waits for the chart's bitmap. The
 * second searches a symbol the server refuses and checks that the keyboard's search key sends it
 * again. The third picks the option group of one result list twice, each time through the
 * selection screen's Done, and expects the details screen to start both times.
 */
package branelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import branelia.AppTestRunner;
import branelia.R;
import branelia.StandInSession;
import branelia.activity.contractdetails.ContractDetailsActivity;
import branelia.activity.selectcontract.ContractSelectActivity;
import branelia.activity.selectcontract.QueryContractActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.chart.ChartView;
import contract.TypeGroupSection;
import control.Record;

/** Jobs 18, 19, 20: search a symbol, open its contract details, see its quote move and its chart drawn. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuotesAndContractsTest extends PaidSession {

    /** a new process starts without the subscriptions of the previous test */
    @After
    public void dropSubscriptions() {
        // JUnit runs a subclass's @After methods before its superclass's, so the subscriptions are
        // dropped before PaidSession.stop ends the session.
        SubscriptionMgr.cleanupSubscriptions(null);
    }

    @Test
    public void searchOpensDetailsWithMovingQuoteAndChart() throws Exception {
        QueryContractActivity search = open(QueryContractActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QueryContractActivity.class));
        StandInSession.searchAndTapFirst(search, "AAPL");
        ContractDetailsActivity details = open(ContractDetailsActivity.class, started(search, ContractDetailsActivity.class));
        // The same record object is read on every poll, so the lambdas below see fields as the
        // socket thread fills them in.
        Record record = control.Control.instance().getRecord("265598@SMART");
        // the quote's fields and the contract details come from the socket thread, field by field
        await("a quote", () -> record.bidPrice() != null && record.lastPrice() != null && record.volume() != null);
        await("the contract details", () -> record.contractDetails() != null);
        // This compares the underlying symbol in the contract details with the searched symbol.
        assertEquals("AAPL", record.contractDetails().underlying());
        String volume = record.volume();
        // The volume is taken after the first full quote, so this waits for a later update,
        // compared as text.
        await("the quote to move", () -> !volume.equals(record.volume()));
        assertFalse(details.isFinishing());

        // The chart is expected as the first child of the chart area; any other view there makes
        // the cast throw.
        ChartView chart = (ChartView) ((ViewGroup) details.findViewById(R.id.chart_area)).getChildAt(0);
        // Native graphics mode lets the chart render a real bitmap, which stays null until the
        // chart is drawn.
        await("the chart drawn", () -> chart.bitmap() != null);
    }

    /** a search the server refuses goes out again from the keyboard's search key, the text unchanged */
    @Test
    public void refusedSearchCanBeSentAgain() throws Exception {
        QueryContractActivity search = open(QueryContractActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QueryContractActivity.class));
        EditText text = search.findViewById(R.id.query_text);
        text.setText("NOSUCH");
        search.findViewById(R.id.search_btn).performClick();
        // String.valueOf turns a missing toast into "null" rather than throwing, so the poll can
        // run before any toast exists.
        await("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("NOSUCH"));
        // Clearing the toasts means the second wait cannot be satisfied by the first refusal.
        ShadowToast.reset();
        // This sends the search action as the keyboard's search key would, with NOSUCH still in
        // the field.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await("the refusal again", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("NOSUCH"));
    }

    /** The option group of one search picked twice, each time taken with the selection's Done: both open the details. */
    @Test
    public void optionGroupPickedTwiceOpensDetailsTwice() throws Exception {
        // The controller is kept because doneOnSelection works on the search screen's controller.
        ActivityController<QueryContractActivity> searchScreen = Robolectric.buildActivity(QueryContractActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QueryContractActivity.class)).setup();
        QueryContractActivity search = searchScreen.get();
        ((EditText) search.findViewById(R.id.query_text)).setText("AAPL");
        search.findViewById(R.id.search_btn).performClick();
        ListView results = search.findViewById(R.id.contracts_lst);
        // A count above one means the type groups have arrived.
        await("the type groups of AAPL", () -> results.getAdapter().getCount() > 1);
        int options = 0;
        // Each item is cast to TypeGroupSection; if no group has secType OPT, getItem runs past
        // the end and throws.
        while (!"OPT".equals(((TypeGroupSection) results.getAdapter().getItem(options)).secType())) {
            options++;
        }
        for (int pick = 0; pick < 2; pick++) {
            // The click goes by position alone, with no row view and an id of 0.
            results.performItemClick(null, options, 0);
            StandInSession.doneOnSelection(searchScreen, started(search, ContractSelectActivity.class));
            // Each pass waits for the details screen to start, so a second pick that opens nothing
            // fails here.
            started(search, ContractDetailsActivity.class);
        }
    }
}
