package branelia.activity.quotes;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import amc.persistent.QuotePersistentItem;

import branelia.AppTestRunner;
import branelia.activity.PaidSession;
import branelia.shared.activity.quotes.QuotesPageTracker;
import branelia.shared.activity.quotes.QuotesTableRow;
import branelia.shared.ui.table.CtExpanderDataProvider;

/** Job 15: a watchlist row expanded gets its expanded-row data and mini chart. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchlistExpandTest extends PaidSession {

    @Test
    public void expandedRowGetsMiniChart() throws Exception {
        QuotesActivity quotes = open(QuotesActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuotesActivity.class));
        QuotesPageTracker.addQuote(quotes.pageTracker().currPage(),
                new QuotePersistentItem("265598@SMART", "AAPL", "APPLE INC", "STK", null, "AAPL", null, null, null, null, "NASDAQ", null));
        QuotesActivity.reloadPage(quotes, quotes.pageTracker());

        quotes.expandRow("265598");
        QuotesTableRow row = quotes.getCurrentAdapter().getSortedRows().get(0);
        await("the mini chart", () -> row.expanderDataProvider() != null && ((CtExpanderDataProvider) row.expanderDataProvider()).image() != null);
        assertNotNull(((CtExpanderDataProvider) row.expanderDataProvider()).record());
    }
}
