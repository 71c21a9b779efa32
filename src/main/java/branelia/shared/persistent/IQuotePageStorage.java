/*
 * Declares storage for quote pages: the page list and current page index, saving with an overload
 * that takes a Runnable, combo leg items looked up or created by key, layouts, cache clearing and
 * an initialized flag.
 */
package branelia.shared.persistent;

import amc.persistent.QuotePersistentItem;

import java.util.Vector;

public interface IQuotePageStorage {

    Vector<QuotePagePersistentItem> quotePages();
    int quotePageIndex();
    void saveQuotePages(Vector<QuotePagePersistentItem> pages);
    void saveQuotePages(Vector<QuotePagePersistentItem> pages, Runnable saved);
    boolean userSpecific();

    void quotePageIndex(int idx);
    QuotePersistentItem getOrCreateComboLeg(String key);

    void clearCache();

    void initLayouts();
    void saveLayouts();

    void markInitialized();
    boolean initialized();
}
