package branelia.activity.quotes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import amc.persistent.QuotePersistentItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import branelia.R;
import branelia.StandInSession;
import branelia.activity.PaidSession;
import branelia.activity.selectcontract.ContractSelectActivity;
import branelia.activity.selectcontract.QueryContractActivity;

/** A paid session with a watchlist page of three quotes; one test a class, each in its own JVM with its own login. */
public abstract class WatchlistSession extends PaidSession {
    protected ActivityController<QuotesActivity> controller;
    protected QuotesActivity quotes;

    /** The watchlist with IBM, AAPL and AMD added through the app's contract search. */
    protected void watchlistOfThree() throws Exception {
        openWatchlist();
        for (String symbol : new String[] {"IBM", "AAPL", "AMD"}) {
            addFromSearch(symbol);
        }
        assertEquals(List.of("8314", "265598", "4391"), pageKeys());
    }

    /** The watchlist screen opened as the navigation menu opens it. */
    protected void openWatchlist() {
        controller = Robolectric.buildActivity(QuotesActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuotesActivity.class)).setup();
        quotes = controller.get();
    }

    /** The add row opens the contract search; the symbol typed and searched, its first type group tapped, as a user does. */
    protected void addFromSearch(String symbol) throws Exception {
        quotes.findViewById(R.id.add_contract).performClick();
        Intent request = started(quotes, QueryContractActivity.class);
        ActivityController<QueryContractActivity> searchController = Robolectric.buildActivity(QueryContractActivity.class, request).setup();
        QueryContractActivity search = searchController.get();
        StandInSession.searchAndTapFirst(search, symbol);
        Intent selectRequest = selectionStarted(search, symbol);
        if (selectRequest != null) {
            // a contract on several exchanges: the selection screen's Done, its result back to the search
            StandInSession.doneOnSelection(searchController, selectRequest);
            await(symbol + " picked", search::isFinishing);
        }
        returnResult(request, shadowOf(search).getResultIntent());
        searchController.pause().stop().destroy();
    }

    /** The selection screen's intent once the search starts it; null when the search has picked its contract at once. */
    private static Intent selectionStarted(QueryContractActivity search, String symbol) throws InterruptedException {
        Intent[] select = new Intent[1];
        await(symbol + " picked or its exchange asked", () -> {
            for (Intent i = shadowOf(search).getNextStartedActivity(); i != null; i = shadowOf(search).getNextStartedActivity()) {
                if (ContractSelectActivity.class.getName().equals(i.getComponent().getClassName())) {
                    select[0] = i;
                }
            }
            return search.isFinishing() || select[0] != null;
        });
        return select[0];
    }

    protected void search(String text) {
        EditText symbol = ShadowDialog.getLatestDialog().findViewById(R.id.edit_symbol);
        symbol.setText(text);
        symbol.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The result reaches the watchlist as it comes back to the front. */
    protected void returnResult(Intent request, Intent data) {
        controller.pause();
        shadowOf(quotes).receiveResult(request, Activity.RESULT_OK, data);
        controller.resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected List<String> pageKeys() {
        List<String> keys = new ArrayList<>();
        for (QuotePersistentItem item : quotes.pageTracker().currPage().quoteItems()) {
            keys.add(item.getConidExch());
        }
        return keys;
    }
}
