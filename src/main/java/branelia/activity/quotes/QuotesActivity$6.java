package branelia.activity.quotes;

import java.util.ArrayList;

import branelia.shared.activity.quotes.QuotePage;
import branelia.shared.activity.quotes.QuotesPageTracker;

class QuotesActivity$6 implements Runnable
{
    final QuotesActivity activity;
    final QuotesPageTracker pageTracker;
    final int pageIndex;

    QuotesActivity$6(QuotesActivity activity, QuotesPageTracker quotesPageTracker, int i)
    {
        this.activity = activity;
        pageTracker = quotesPageTracker;
        pageIndex = i;
    }

    @Override
    public void run() {
        // After the removal, a trailing empty page that still has a default-style name is given a
        // freshly created default name.
        pageTracker.removePage(pageIndex);
        ArrayList<QuotePage> pages = pageTracker.pages();
        if (!pages.isEmpty()) {
            QuotePage page = pages.get(pages.size() - 1);
            if ((page.quoteItems().isEmpty()) && (page.name().startsWith(QuotesPageTracker.getDefaultPageNamePrefix()))) {
                page.name(pageTracker.createDefaultPageName());
            }
        }
        activity.onPagesChanged();
    }
}
