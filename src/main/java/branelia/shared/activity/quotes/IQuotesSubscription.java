/*
 * Operations of the object managing quote subscriptions: subscription state, inserting and
 * removing rows on a page, the page tracker, its update callback and the current rows.
 */
package branelia.shared.activity.quotes;

import amc.persistent.QuotePersistentItem;

import java.util.ArrayList;

public interface IQuotesSubscription {
    boolean subscribed();

    void insertQuoteRow(QuotePage page, QuotePersistentItem quote, int row, boolean isActive);

    void removeQuoteRow(QuotePage page, QuotesTableRow row, boolean reloadCurrent);

    QuotesPageTracker pageTracker();

    void pageTrackerUpdated(boolean currentPrevNextReached);

    ArrayList<QuotesTableRow> rows();
}
