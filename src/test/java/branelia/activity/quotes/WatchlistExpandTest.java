package branelia.activity.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import branelia.AppTestRunner;
import branelia.R;
import branelia.shared.activity.quotes.QuotesPageTracker;
import branelia.shared.activity.quotes.QuotesTableRow;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.CtExpanderDataProvider;

/** Job 15: a watchlist row expanded gets its expanded-row data and mini chart; the next-page arrow swipes to the next page and the prev arrow back to a page of quotes; a sort taken off leaves the page's own order. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchlistExpandTest extends WatchlistSession {

    @Test
    public void expandedRowGetsMiniChart() throws Exception {
        openWatchlist();
        addFromSearch("AAPL");

        quotes.expandRow("265598");
        QuotesTableRow row = quotes.getCurrentAdapter().getSortedRows().get(0);
        await("the mini chart", () -> row.expanderDataProvider() != null && ((CtExpanderDataProvider) row.expanderDataProvider()).image() != null);
        assertNotNull(((CtExpanderDataProvider) row.expanderDataProvider()).record());
    }

    @Test
    public void nextPageArrowSwipesToNextPage() throws Exception {
        openWatchlist();
        addFromSearch("AAPL");   // a row on the page, whose COLUMN_0 block the header lookup must not meet first
        quotes.findViewById(R.id.pg_nav_next).performClick();
        // Robolectric's ViewAnimator shows the page without its slide: the slide starts as a phone's ViewAnimator starts it
        ViewFlipper pages = quotes.findViewById(R.id.quotes_page_flipper);
        pages.getCurrentView().startAnimation(pages.getInAnimation());
        await("the next page", () -> quotes.currentPageIndex() == 1 && pages.getChildCount() == 1);
        assertEquals(QuotesPageTracker.createDefaultPageName(2), quotes.pageTracker().currPage().name());
        assertEquals(L.getString(R.string.DESCRIPTION), ((TextView) quotes.findViewById(R.id.COLUMN_0)).getText().toString());

        // the prev arrow back to the page with AAPL: its row, built during the slide, is drawn before its quote comes
        quotes.findViewById(R.id.pg_nav_prev).performClick();
        pages.getCurrentView().startAnimation(pages.getInAnimation());
        await("the first page's quote", () -> quotes.currentPageIndex() == 0 && pages.getChildCount() == 1
                && quotes.getCurrentAdapter().getSortedRows().get(0).getRecord() != null
                && quotes.getCurrentAdapter().getSortedRows().get(0).getRecord().lastPrice() != null);
    }

    @Test
    public void sortTakenOffKeepsPageOrderOnReopen() throws Exception {
        watchlistOfThree();
        // the first column header tapped three times: forward, backward, unsorted
        ViewGroup headers = quotes.findViewById(R.id.header_container);
        for (int i = 0; i < 3; i++) {
            headers.getChildAt(1).performClick();
        }
        controller.pause().stop().destroy();
        openWatchlist();
        List<String> shown = new ArrayList<>();
        for (QuotesTableRow row : quotes.getCurrentAdapter().getSortedRows()) {
            if (row.quoteItem() != null) {
                shown.add(row.quoteItem().getConidExch());
            }
        }
        assertEquals(List.of("8314", "265598", "4391"), shown);
    }
}
