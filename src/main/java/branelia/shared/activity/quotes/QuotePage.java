/*
 * Holds one watchlist page: its name, ordered quote items, table layout, expanded row and scroll
 * position. A page is built either fresh by name or from a persisted item. In the persisted case
 * the layout name falls back to the page name when none is stored. Inserting, adding, clearing or
 * successfully removing quotes all reset the predefined flag. So does marking the name as edited.
 * canAddQuote is the only place the item limit is checked.
 */
package branelia.shared.activity.quotes;

import amc.persistent.QuotePersistentItem;

import build.BuildId;

import java.util.Vector;

import branelia.shared.persistent.QuotePagePersistentItem;
import branelia.shared.ui.table.BaseLayoutManager;
import branelia.shared.ui.table.ICriteria;
import branelia.shared.ui.table.Layout;
import branelia.shared.ui.table.LayoutType;

import utils.IntCodeText;
import utils.S;

public class QuotePage {
    /**
     * 100 on tablets, 50 otherwise; used as the initial Vector capacity and as the limit in
     * canAddQuote, while insertQuote and addQuote do not check it.
     */
    public static final int MAX_QUOTE_ITEMS = BuildId.IS_TABLET ? 100 : 50;

    private String m_name;
    private boolean m_nameEdited;
    private boolean m_predefined; // set to false on add or delete
    private Vector<QuotePersistentItem> m_quoteItems;
    private IntCodeText m_expandedRow = null;
    /**
     * -1 until a position is stored.
     */
    private int m_scrollPosition = -1;
    private Layout m_layout;

    public QuotePage(String name, boolean nameEdited, boolean tempLayout) {
        this.m_name = name;
        this.m_quoteItems = new Vector<QuotePersistentItem>(MAX_QUOTE_ITEMS);
        m_nameEdited = nameEdited;

        BaseLayoutManager layoutMgr = BaseLayoutManager.instance();
        // A temporary page gets a new default watchlist layout named after it; otherwise the
        // layout manager supplies the one stored under that name.
        m_layout = tempLayout ? LayoutType.get(LayoutType.WATCHLIST).createDefaultLayout(name)
                : layoutMgr.getLayout(LayoutType.WATCHLIST, name);
    }

    /** loaded from persistent data */
    public QuotePage(QuotePagePersistentItem storedPage) {
        m_name = storedPage.pageName();
        m_quoteItems = storedPage.quotes();
        m_predefined = storedPage.predefined();
        // Goes through the setter after m_predefined is loaded, so a stored nameEdited of true
        // turns predefined off even if it was stored as true.
        nameEdited(storedPage.nameEdited() );

        String layoutName = storedPage.layout();
        // Pages stored without a layout name use the layout registered under the page name.
        if (S.isNull(layoutName) ) {
            layoutName = m_name;
        }
        m_layout = BaseLayoutManager.instance().getLayout(LayoutType.WATCHLIST, layoutName);
    }

    public QuotePage(String name, boolean nameEdited) {
	    // Pages made with this constructor always get a temporary default layout.
	    this(name, nameEdited, true);
    }

	public String name() { return m_name; }
    public Vector<QuotePersistentItem> quoteItems() { return m_quoteItems; }
    public boolean nameEdited() { return m_nameEdited; }
    public boolean predefined() { return m_predefined; }
    public IntCodeText expandedRow() { return m_expandedRow; }
    public int scrollPosition() { return m_scrollPosition; }
    public Layout layout() { return m_layout; }

    public void name(String val) { m_name = val; }
    public void nameEdited(boolean val) { m_nameEdited = val; if (val) resetPredefined(); }
    public void expandedRow(IntCodeText val) { m_expandedRow = val; }
    public void scrollPosition(int val) { m_scrollPosition = val; }
    public void layout(Layout val) { m_layout = val; }

    public void insertQuote(QuotePersistentItem quoteItem, int index) {
        // index must lie between 0 and the current size, or Vector throws
        // ArrayIndexOutOfBoundsException.
        m_quoteItems.add(index, quoteItem);
        resetPredefined();
    }

    public void addQuote(QuotePersistentItem quoteItem) {
        m_quoteItems.add(quoteItem);
        resetPredefined();
    }

    public void clear() {
        m_quoteItems.clear();
        resetPredefined();
    }


    /**
     * Removes only the first item with an equal contract id, ignoring exchange; when nothing
     * matches, predefined is left as it was.
     */
    public boolean remove(final QuotePersistentItem item) {
        boolean deleted = false;
        int indx = indexOf(new ICriteria<QuotePersistentItem>() {
            @Override public boolean accept(QuotePersistentItem quote) {
                return S.equals(quote.conidEx(), item.conidEx() );
            }
        });
        if (indx != -1) {
            m_quoteItems.remove(indx);
            resetPredefined();
            deleted = true;
        }

        return deleted;
    }

    private void resetPredefined() {
        m_predefined = false;
    }

    /**
     * Linear scan returning the first accepted index, or -1 when none matches or the page is
     * empty.
     */
    public int indexOf(final ICriteria<QuotePersistentItem> criteria) {
        int i = 0;
        for (; i < m_quoteItems.size(); i++) {
            if (criteria.accept(m_quoteItems.get(i) ) ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Below the limit the answer is always true. At or above it, true only if an item with the
     * same contract id and exchange already exists. E.g. a full 100-item tablet page accepts an
     * existing quote but refuses a new one.
     */
    public boolean canAddQuote(QuotePersistentItem quoteItem) {
        boolean canAdd = true;
        if (m_quoteItems.size() >= MAX_QUOTE_ITEMS) {
            boolean quoteExists = false;
            for (QuotePersistentItem curQuote : m_quoteItems) {
                quoteExists = S.equals(quoteItem.conidEx(), curQuote.conidEx() ) && S.equals(quoteItem.getExchangeOrListingExchange(), curQuote.getExchangeOrListingExchange() );
                if (quoteExists ) {
                    break;
                }
            }
            canAdd = quoteExists;
        }
        return canAdd;
    }

    @Override public String toString() {
        return "QuotePage [name=" + m_name + "]";
    }
}
