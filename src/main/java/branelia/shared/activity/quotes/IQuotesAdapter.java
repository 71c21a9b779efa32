/*
 * Operations a watchlist table adapter exposes: its page, loading and reloading, and finding,
 * inserting and removing rows by contract id.
 */
package branelia.shared.activity.quotes;

import amc.persistent.QuotePersistentItem;

import contract.ConidEx;

public interface IQuotesAdapter {
    QuotePage page();

    void loadPage(QuotePage page);

    int indexOfRow(ConidEx conidEx);

    void insertRow(QuotePersistentItem quote, int row, boolean isActive);

    void reloadCurrentPage();

    boolean removeRow(String conidExStr);
}
