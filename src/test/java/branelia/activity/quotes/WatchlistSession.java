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
import branelia.activity.PaidSession;
import branelia.activity.selectcontract.QueryContractActivity;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;

/** A paid session with a watchlist page of three quotes; one test a class, each in its own JVM with its own login. */
public abstract class WatchlistSession extends PaidSession {
    protected ActivityController<QuotesActivity> controller;
    protected QuotesActivity quotes;

    /** The watchlist with IBM, AAPL and AMD added as the contract search returns them. */
    protected void watchlistOfThree() throws Exception {
        controller = Robolectric.buildActivity(QuotesActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuotesActivity.class)).setup();
        quotes = controller.get();
        quotes.findViewById(R.id.add_contract).performClick();
        Intent search = started(quotes, QueryContractActivity.class);
        returnResult(search, new Intent().putExtra("branelia.contractdetails.data.bulk", new ContractSelectedParcelable[] {
                contract("8314@SMART", "IBM", "INTERNATIONAL BUSINESS MACHINES", "NYSE"),
                contract("265598@SMART", "AAPL", "APPLE INC", "NASDAQ"),
                contract("4391@SMART", "AMD", "ADVANCED MICRO DEVICES", "NASDAQ")}));
        assertEquals(List.of("8314", "265598", "4391"), pageKeys());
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

    private static ContractSelectedParcelable contract(String conidEx, String symbol, String company, String listing) {
        return new ContractSelectedParcelable(conidEx, symbol, company, "STK", null, symbol, symbol, null, listing);
    }
}
