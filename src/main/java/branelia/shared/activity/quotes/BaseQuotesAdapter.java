/*
 * Base table adapter for one watchlist page. loadPage rebuilds the rows from the page's quote
 * items, gives each the shared row listener and appends a single fake row at the end. Lookups,
 * counts and index searches skip fake rows. Subclasses supply subscribe and unsubscribeData, which
 * this class calls around a column mode switch.
 */
package branelia.shared.activity.quotes;

import amc.persistent.QuotePersistentItem;

import android.app.Activity;

import contract.ConidEx;

import control.Record;

import java.util.ArrayList;

import branelia.shared.ui.table.BaseTableRowAdapter;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.ICriteria;
import branelia.shared.ui.table.IFakeRow;
import branelia.shared.ui.table.Layout;

import utils.S;

abstract public class BaseQuotesAdapter extends BaseTableRowAdapter<QuotesTableRow> implements IQuotesAdapter {
    protected final QuotePage m_page;
    /**
     * Set only through setSubscribed; nothing in this class clears it.
     */
    protected boolean m_subscribed;
    protected final IQuotesTableRowListener m_rowListener;

    /**
     * One fake row instance is reused, so each reload appends the same object.
     */
    private final QuotesTableFakeRow m_fakeRow = new QuotesTableFakeRow();

    public BaseQuotesAdapter(Activity context, final QuotePage page, final IQuotesTableRowListener rowListener, int resource, Layout layout) {
        super(context, resource, layout);
        this.m_page = page;
        m_rowListener = rowListener;
    }

    public BaseQuotesAdapter(Activity context, final QuotePage page, final IQuotesTableRowListener rowListener, int resource, Column[] columns) {
        super(context, resource, columns);
        this.m_page = page;
        m_rowListener = rowListener;
    }

    public boolean subscribed() {
        return m_subscribed;
    }

    /** {@inheritDoc} */
    @Override public QuotePage page() {
        return m_page;
    }

    public void setSubscribed() {
        m_subscribed = true;
    }

    abstract public void subscribe();

    /**
     * Applies only to the rows present now and leaves m_rowListener unchanged, so a later loadPage
     * attaches the constructor's listener again.
     */
    public void setRowListener(IQuotesTableRowListener rowListener) {
        for (QuotesTableRow row : rows() ) {
            row.setRowListener(rowListener);
        }
    }

    public void clearRowListener() {
        for (QuotesTableRow row : rows() ) {
            row.clearRowListener();
        }
    }

    /**
     * Matches by reference to the record, not by equals; returns null if no row holds it.
     */
    public QuotesTableRow findRow(Record r) {
        for (QuotesTableRow row : rows() ) {
            if (row.record() == r) {
                return row;
            }
        }
        return null;
    }

    /**
     * Returns on the first non-fake row; a table holding only the fake row reports false.
     */
    public boolean hasRealQuotes() {
        for (QuotesTableRow row : rows() ) {
            if (!(row instanceof IFakeRow) ) {
                return true;
            }
        }
        return false;
    }

    public int realQuotesCount() {
        int count = 0;
        for (QuotesTableRow row : rows() ) {
            if (!(row instanceof IFakeRow) ) {
                count++;
            }
        }
        return count;
    }

    /** {@inheritDoc} */
    @Override public void switchToNextColumnMode() {
        // Data is unsubscribed with clearList false before the columns change and subscribed again
        // afterwards, so the new column set gets its own subscription.
        unsubscribeData(false);
        super.switchToNextColumnMode();
        subscribe();
    }

    /** {@inheritDoc} */
    @Override public void loadPage(QuotePage page) {
        ArrayList<QuotesTableRow> rows = rows();
        // Clearing removes the previous fake row too, so after a load exactly one fake row sits at
        // the end.
        rows.clear();
        for (QuotePersistentItem quote : page.quoteItems() ) {
            QuotesTableRow newRow = new QuotesTableRow(quote);
            newRow.setRowListener(m_rowListener);
            rows.add(newRow);
        }
        addFakeRow();
    }

    public int indexOfRow(QuotePersistentItem quote) {
        return indexOfRow(quote.conidEx() );
    }

    /** {@inheritDoc} */
    @Override public int indexOfRow(final ConidEx conidEx) {
        // Fake rows never match, so the result is the index of the first real row with an equal
        // contract id, or whatever indexOf returns for no match.
        return indexOf(new ICriteria<QuotesTableRow>() {
            @Override public boolean accept(QuotesTableRow item) {
                if  (item instanceof IFakeRow)
                    return false;
                else
                    return S.equals(conidEx, item.quoteItem().conidEx() );
            }});
    }

     protected void addFakeRow() {
         rows().add(m_fakeRow);
     }

     abstract protected void unsubscribeData(boolean clearList);

    public void collapseAll() {
        // m_expandLogic comes from the base adapter; without it this does nothing.
        if (m_expandLogic != null) {
            m_expandLogic.collapseAll(getSortedRows() );
        }
    }
}
