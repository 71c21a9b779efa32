/*
 * Checks the quotes screen's page dialog on a three-quote watchlist from WatchlistSession: a text
 * that names a single quote expands that row in place, while a text shared by several quotes opens
 * the search screen with a page of the matches. The waits cover row state and prices that arrive
 * from the client's threads.
 */
package branelia.activity.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import branelia.AppTestRunner;
import branelia.R;
import branelia.shared.activity.quotes.QuotesTableRow;

/** Job 16: a text typed in the page dialog expands the one quote it names, or lists the quotes it starts. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageDialogTest extends WatchlistSession {

    @Test
    public void pageDialogExpandsOneMatchAndListsSeveral() throws Exception {
        watchlistOfThree();
        QuotesTableRow amd = quotes.getCurrentAdapter().getSortedRows().get(2);   // IBM, the page's first quote, came expanded
        assertFalse(amd.expanded());
        shadowOf(quotes).clickMenuItem(R.id.quotes_search);
        // AMD names exactly one quote on the page, so no new screen is started; the row expands
        // from the client's answer, which await polls for.
        search("AMD");
        await("AMD's row expanded", amd::expanded);

        shadowOf(quotes).clickMenuItem(R.id.quotes_search);
        // "a" matches more than one quote, so the search screen is started, and it is built here
        // from its intent.
        search("a");
        QuotesSearchActivity found = open(QuotesSearchActivity.class, started(quotes, QuotesSearchActivity.class));
        List<QuotesTableRow> rows = found.getCurrentAdapter().getSortedRows();
        assertEquals(2, rows.size());
        // The matches page is named A for the typed a.
        assertEquals("A", found.pageTracker().currPage().name());
        // The matches' quotes come from the server later, so the wait covers both rows' records
        // and last prices.
        await("the matches' quotes", () -> rows.get(0).getRecord() != null && rows.get(0).getRecord().lastPrice() != null
                && rows.get(1).getRecord() != null && rows.get(1).getRecord().lastPrice() != null);
    }
}
