/*
 * Represents one quote page for storage. Scalar fields live in a config map keyed by small ints,
 * while the quote list is held in a separate cache vector and written into the QUOTES field only
 * when encode runs. Pages, page fields and quotes are each joined with a different separator,
 * built from four, three and two base field separators, so the nesting fits in one flat string.
 * The constructors build an item from stored text, a live QuotePage or another item, and
 * parsePages and encodePages convert whole page lists.
 */
package branelia.shared.persistent;

import amc.persistent.QuotePersistentItem;

import java.util.Vector;

import persistent.AbstractConfigMap;
import persistent.IEncodable;

import branelia.shared.activity.quotes.QuotePage;

import utils.S;
import utils.StringTokenizer;
import utils.StringUtils;

public class QuotePagePersistentItem implements IEncodable {
    private final AbstractConfigMap m_data;
    private         Vector<QuotePersistentItem> m_quotesCache;

    private static final int NAME = 1;
    private static final int QUOTES = 2;
    private static final int NAME_EDITED = 3;
    private static final int PREDEFINED = 4;
    private static final int LAYOUT = 5;

    public static final String      QUOTE_SEPARATOR = StringUtils.concatAll(AbstractConfigMap.FIELD_SEPARATOR, AbstractConfigMap.FIELD_SEPARATOR);
    private static final String FIELD_SEPARATOR = StringUtils.concatAll(QUOTE_SEPARATOR, AbstractConfigMap.FIELD_SEPARATOR);
    private static final String QUOTE_ROWS_SEPARATOR = StringUtils.concatAll(FIELD_SEPARATOR, AbstractConfigMap.FIELD_SEPARATOR);
    
    public QuotePagePersistentItem(String str) {
        m_data = new PageConfig(str);
        m_quotesCache = parseQuotes(m_data.getStr(QUOTES));
    }

    /**
     * Layout is not taken from the page and stays unset. The quote vector is new but holds the
     * page's own item objects.
     */
    public QuotePagePersistentItem(QuotePage page) {
        m_data = new PageConfig();
        pageName(page.name());
        quotes(new Vector<QuotePersistentItem>(page.quoteItems()));
        nameEdited(page.nameEdited());
        predefined(page.predefined());
    }

    /**
     * Starts from the other item's encoded map, which carries its layout, then replaces the quote
     * list with a new vector that shares the same item objects. The QUOTES field in that map may
     * lag behind the copy's cache until encode runs.
     */
    public QuotePagePersistentItem(QuotePagePersistentItem copy) {
        m_data = new PageConfig(copy.m_data.encode());
        pageName(copy.pageName());
        quotes(new Vector<QuotePersistentItem>(copy.quotes()));
        nameEdited(copy.nameEdited());
        predefined(copy.predefined());
    }

    public String pageName()            { return m_data.getStr(NAME); }
    public Vector<QuotePersistentItem> quotes() { return m_quotesCache; }
    public boolean nameEdited()         { return m_data.getBool(NAME_EDITED); }
    public boolean predefined()         { return m_data.getBool(PREDEFINED); }
    public String layout()              { return m_data.getStr(LAYOUT); }
    public void pageName(String name)   { m_data.put(NAME, name); }
    public void quotes(Vector<QuotePersistentItem> q) { m_quotesCache = q; }
    public void nameEdited(boolean edited) { m_data.put(NAME_EDITED, edited); }
    public void predefined(boolean predefined) { m_data.put(PREDEFINED, predefined); }
    public void layout(String name)     { m_data.put(LAYOUT, name); }

    public static Vector<QuotePersistentItem> parseQuotes(String str) {
        Vector<QuotePersistentItem> v = new Vector<QuotePersistentItem>();
        StringTokenizer st = new StringTokenizer(str, QUOTE_SEPARATOR);
        while (st.hasMoreTokens()) {
            QuotePersistentItem item = new QuotePersistentItem( st.nextToken() );
            v.addElement(item);
        }
        return v;
    }

    public static Vector<QuotePagePersistentItem> parsePages(String s) {
        Vector<QuotePagePersistentItem> v = null;
        // Input that S.isNull rejects yields null, not an empty vector.
        if (S.isNull(s) )
            return v;
        v = new Vector<QuotePagePersistentItem>();
        StringTokenizer st = new StringTokenizer(s, QUOTE_ROWS_SEPARATOR );
        while (st.hasMoreTokens()) {
            QuotePagePersistentItem page = new QuotePagePersistentItem( st.nextToken() );
            v.addElement(page);
        }
        return v;
    }

    public static String encodePages(Vector<QuotePagePersistentItem> pages) {
        return UserPersistentStorage.encodeString(pages, QUOTE_ROWS_SEPARATOR);
    }

    @Override
    public String encode() {
        // Writes the cache into QUOTES first, so the encoded map reflects the current quote list,
        // for example after quotes(q) has replaced it.
        String quotesStr = UserPersistentStorage.encodeString(m_quotesCache, QUOTE_SEPARATOR);
        m_data.put(QUOTES, quotesStr);
        return m_data.encode();
    }

    private static class PageConfig extends AbstractConfigMap {
        @Override
        protected String fieldSeparator() { return QuotePagePersistentItem.FIELD_SEPARATOR; }
        private PageConfig(String str) { super(str); }
        public PageConfig() {}
    }
}
