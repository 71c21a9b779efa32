/*
 * Keeps per-user settings and caches in a preferences store whose name is a build-dependent prefix
 * plus the username, and holds the parsed quote pages, read bulletins and combo-leg items in
 * memory. init builds the one shared instance, or clears it when the username check fails. The
 * constructor loads quote pages, then bulletins, then layouts. Both quote-page saves encode the
 * pages and run checkQuotePagesDirty before overwriting the stored string, because the dirty check
 * compares against the value still stored. The remaining members are direct get/put pairs for
 * flags, numbers and strings under fixed keys.
 */
package branelia.shared.persistent;

import amc.persistent.QuotePersistentItem;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import build.BuildId;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import persistent.IEncodable;

import branelia.shared.app.AWorker;
import branelia.shared.bulletin.ReadBulletinsData;
import branelia.shared.ui.table.BaseLayoutManager;

import utils.CoreSettings;
import utils.S;
import utils.StringUtils;

public class UserPersistentStorage implements IUserPersistentStorage {
	/**
	 * Joins and splits the imported page names; String.split reads it as a regular expression.
	 */
	private static final String CONFIG_MAP_SEPARATOR = CoreSettings.configMapSeparator();
	
	public static final String LAST_READ_BULLETIN_ID = "LAST_READ_BULLETIN_ID";
	public static final String BULLETINS = 	"BULLETINS"; 
	private static final String QUOTES_STORAGE_ID = "quotes";
	private static final String LAYOUTS_ID = "layouts";
	private static final String LAST_ACTIVE_ACTIVITY = "LAST_ACTIVE_ACTIVITY";

	private static final String QUOTES_DIRTY_STORAGE_ID = "quotes_dirty";
	
	private static final String INITIALIZED = "initialized";
	private static final String SAVE_WATCHLIST_TO_CLOUD = "save_watchlist_to_cloud";
	private static final String DESKTOP_IMPORTED_PAGE_NAMES = "prev_imported_pages";

	// time after which a set dirty flag counts as timed out
	private static final long DIRTY_POSTPONE_TIME_MS = 60000; 
	
	private static final String QUOTE_PAGE_INDEX = "quote_page_index";
	private static final String DELETE_CLOUD_FILE = "delete_cloud_file";
	private static final String HAS_IMPORTED = "has_imported";
	// Timestamp when the user decided to suppress the import reminder
	private static final String IMPORT_REMINDER_TIMESTAMP = "import_reminder_suppress_timestamp";
	
	/**
	 * Tablet builds use a different prefix, so tablet and phone builds keep separate stores; the
	 * constructor appends the username.
	 */
	private static final String PERSISTANCE_STORAGE = 
	    (BuildId.IS_TABLET ? "branelia.tab." : "branelia.") + "app" + ".persistance.storage.";
	
	/**
	 * Not final because both saveQuotePages variants replace the whole vector rather than filling
	 * it.
	 */
	private Vector<QuotePagePersistentItem> m_quotePages = new Vector<QuotePagePersistentItem>();
	/**
	 * Keyed by the raw leg string passed to getOrCreateComboLeg; emptied only by clearCache.
	 */
	private final Map<String,QuotePersistentItem> m_comboLegsItems = new HashMap<String, QuotePersistentItem>();
	private final PreferencesWrapper m_persistanceStorage;
	private ReadBulletinsData m_readBulletinsData;

	/**
	 * The store must be assigned first, since the three loaders read from it.
	 */
	private UserPersistentStorage( String username, Context appContext) {
		m_persistanceStorage = new PreferencesWrapper( PERSISTANCE_STORAGE + username, appContext);
		initQuotePages();
		initBulletins();
		S.log( "User persistent init!", true);
		initLayouts();
	}
	
	@Override
	public boolean userSpecific() {
		return true;
	}

	@Override
	public Vector<QuotePagePersistentItem> quotePages() {
		return m_quotePages;
	}

	@Override
	public ReadBulletinsData readBulletinData() {
		return m_readBulletinsData;
	}
	
	
	/**
	 * Null until init gets a username that passes the check, and null again after reset.
	 */
	public static IUserPersistentStorage instance() {
		return s_instance;
	}
	
	private static UserPersistentStorage s_instance;
	
	public static boolean hasInstance() {
      return s_instance != null;
    }
	
	@Override
	public void initLayouts(){
		// The reset runs before the stored-value check, so it happens even when no layouts are
		// stored.
		BaseLayoutManager.reset();
		String content = m_persistanceStorage.getStr(LAYOUTS_ID);
		if (!S.isNull(content)) {
			BaseLayoutManager.parseLayouts(content);
			};
	}

	@Override
	public void saveLayouts(){
		String toWrite = BaseLayoutManager.instance().saveLayouts();
		if (S.isNotNull(toWrite)) {
			m_persistanceStorage.put(LAYOUTS_ID, toWrite);}
	}
	
	private void initQuotePages() {
		// Cleared first so that loading again replaces the pages instead of appending to them.
		m_quotePages.removeAllElements();
		
		String content = m_persistanceStorage.getStr( QUOTES_STORAGE_ID);
		S.log("UserPersistentStorage.initQuotePages() content=" + content);
		if (!S.isNull(content)) {
			Vector<QuotePagePersistentItem> pages = QuotePagePersistentItem.parsePages(content);
			S.log(" pages=" + pages);
			m_quotePages.addAll( pages);
		}
	}
	
	public static void init(String username, Context appContext) {
		if (S.isNotNull( username)) {
			// A second init only logs an error; the old instance is still replaced by a new one.
			if ( s_instance != null) {
				S.err("User persistent storage is already initialized!");
			}

			s_instance = new UserPersistentStorage( username, appContext);
		} else {
			reset();
		}
	}

	public static void reset() {
		S.log( "User persistent storage reset!", true);
		s_instance = null;
	}
	
	@Override
	public void saveQuotePages(Vector<QuotePagePersistentItem> items){
		S.log("UserPersistentStorage.saveQuotePages() items=" + items);
		
		// Keeps the caller's vector itself, so later changes the caller makes show up in
		// quotePages().
		m_quotePages = items;
		
		String toWrite = QuotePagePersistentItem.encodePages(items);
		S.log(" toWrite=" + toWrite);
		if ( S.isNotNull(toWrite) ) {
			// Must run before the put, because the dirty check reads the old stored string to
			// compare.
			checkQuotePagesDirty( toWrite, items);
			m_persistanceStorage.put( QUOTES_STORAGE_ID, toWrite);
		}
	}

	/** saves a copy of the pages on the worker thread, then notifies the listener */
	@Override
	public void saveQuotePages( Vector<QuotePagePersistentItem> items, final Runnable onSaveListener) {
		S.log("  UserPersistentStorage.saveQuotePages()... items=" + items);
		// Each page is wrapped in a new item on the calling thread before the task is queued, so
		// the worker encodes this set of objects and not the caller's.
		final Vector<QuotePagePersistentItem> itemsCopy = new Vector<QuotePagePersistentItem>();
		for (QuotePagePersistentItem quotePagePersistentItem : items) {
			itemsCopy.add( new QuotePagePersistentItem( quotePagePersistentItem));
		}
		S.log("   itemsCopy=" + itemsCopy);
		
		AWorker.instance().addTask( new Runnable() {
			@Override
			public void run() {
				String toWrite = QuotePagePersistentItem.encodePages(itemsCopy);
				S.log("    saveQuotePages().run() toWrite=" + toWrite);
				checkQuotePagesDirty( toWrite, itemsCopy);
				m_persistanceStorage.put( QUOTES_STORAGE_ID, toWrite);
				// The cache is swapped only after the write, on the worker thread; the listener
				// also runs there.
				m_quotePages = itemsCopy;
				if (onSaveListener != null) {
					onSaveListener.run();
				}
			}
		});
	}

	/** stores the read bulletins data */
	@Override
	public void saveLastReadBulletins( ReadBulletinsData readBuletins) {
		// readBuletins must not be null; it is stored encoded and also kept as the in-memory copy.
		String data = readBuletins.encode();

		/// store data
		m_persistanceStorage.put( LAST_READ_BULLETIN_ID, data);
		
		/// set transient value
		m_readBulletinsData = readBuletins;
	}
	
	private void initBulletins() {
		final String data = m_persistanceStorage.getStr( LAST_READ_BULLETIN_ID);
		// Built even when nothing is stored, so readBulletinData() is not null once the
		// constructor has run.
		m_readBulletinsData = new ReadBulletinsData( data);
	}
	
	/**
	 * Three cases: all pages predefined, including an empty list, clears the flag; no flag yet and
	 * new text differs from stored text sets it; flag already set refreshes its timestamp whether
	 * or not the text changed.
	 */
	private void checkQuotePagesDirty(String toWrite, Vector<QuotePagePersistentItem> itemsCopy) {
		// if current quote pages are all predefined ones
		if ( allPredefined( itemsCopy)) {
			// clear the flag
			resetQuotePagesDirty();
		}
		// no dirty flag set yet
		else if ( !isQuotePagesDirty( false) ) { 
			String current = m_persistanceStorage.getStr(QUOTES_STORAGE_ID);
			boolean different = !S.equals( toWrite, current); 
			
			// if currently saved pages are different from pages going to be saved, set dirty flag
			if ( different) {
				setQuotePagesAsDirty();
			}
		}
		// dirty flag already set, so we just extend it
		else { 
			setQuotePagesAsDirty();
		}
	}
	
	/**
	 * Returns true for an empty vector, since no item can fail the check.
	 */
	private boolean allPredefined( Vector<QuotePagePersistentItem> items) {
		for (QuotePagePersistentItem item : items) {
			if ( !item.predefined() ) {
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public boolean hasImported() {
		return m_persistanceStorage.getBool( HAS_IMPORTED);
	}
	
	@Override
	public void markImported() {
		m_persistanceStorage.put( HAS_IMPORTED, true);
	}

	@Override
	public boolean saveWatchlistsToCloud() {
		// Defaults to true when the flag has never been written.
		return m_persistanceStorage.getBool(SAVE_WATCHLIST_TO_CLOUD, true);
	}
	
	@Override
	public void saveWatchlistsToCloud(boolean value) {
		m_persistanceStorage.put(SAVE_WATCHLIST_TO_CLOUD, value);
	}
	
	@Override
	public void desktopImportedPageNames(List<String> pageNames) {
		PreferencesWrapper storage = m_persistanceStorage;
		if (pageNames == null) {
			storage.remove(DESKTOP_IMPORTED_PAGE_NAMES);
		}
		else {
			// For ["A","B"] this builds "A", separator, "B"; an empty list stores an empty string.
			StringBuilder sb = new StringBuilder();
			
			for (String str : pageNames) {
				if (sb.length() != 0) {
					sb.append(CONFIG_MAP_SEPARATOR);
				}
				sb.append(str);
			}
			
			storage.put(DESKTOP_IMPORTED_PAGE_NAMES, sb.toString());
		}
	}
	
	@Override
	public List<String> desktopImportedPageNames() {
		String str = m_persistanceStorage.getStr(DESKTOP_IMPORTED_PAGE_NAMES);
		// The list from Arrays.asList is fixed-size, so callers cannot add to it; null means
		// nothing is stored.
		return S.isNotNull(str) ? Arrays.asList(str.split(CONFIG_MAP_SEPARATOR)) : null;
	}

	/** check if quote pages have been dirtied - there are watch list modifications which has not been saved yet */
	@Override
	public boolean isQuotePagesDirty(boolean checkTimeout) {
		// -1 marks "never set". With checkTimeout false any stored time counts as dirty; with true
		// it counts only once hasTimedOut agrees.
		long dirtyTime = m_persistanceStorage.getLong( QUOTES_DIRTY_STORAGE_ID, -1);
		return dirtyTime > 0 && (!checkTimeout || hasTimedOut( dirtyTime) );
	}

	private boolean hasTimedOut(long dirtyTime) {
		// elapsedRealtime restarts at boot, so a negative difference is treated as timed out.
		// Example: flag set at 10000 ms, checked at 50000 gives 40000, not timed out; checked at
		// 75000 gives 65000, timed out.
		long diff = SystemClock.elapsedRealtime() - dirtyTime;
		return diff < 0 || diff >= DIRTY_POSTPONE_TIME_MS;
	}

	@Override
	public void resetQuotePagesDirty() {
		m_persistanceStorage.remove( QUOTES_DIRTY_STORAGE_ID);
	}

	@Override
	public void setQuotePagesAsDirty() {
		// Stores boot-relative time, matching the clock hasTimedOut compares against.
		m_persistanceStorage.put( QUOTES_DIRTY_STORAGE_ID, SystemClock.elapsedRealtime() );
	}
	
	@Override
	public QuotePersistentItem getOrCreateComboLeg(String legConidEx) {
		QuotePersistentItem quoteItem = null;
		// A value that fails the check yields null and is not cached.
		if (S.isNull( legConidEx) ) {
			quoteItem = null;
		} else {
			quoteItem = m_comboLegsItems.get( legConidEx);
			if (quoteItem == null) {
				// Connection id and exchange are both taken from the one leg string; later calls
				// with the same string get this same cached item.
				int conId = StringUtils.parseConid( legConidEx);
				String exchange = StringUtils.parseExchange( legConidEx);
				quoteItem = new QuotePersistentItem( conId, exchange);
				m_comboLegsItems.put( legConidEx, quoteItem);
			}
		}
		return quoteItem;
	}

	@Override
	public void clearCache() {
		m_comboLegsItems.clear();
		m_quotePages.clear();
		// m_readBulletinsData is set in the constructor, so it is not null here.
		m_readBulletinsData.clear();
	}

	/**
	 * Timestamp when the user decided to suppress the import reminder
	 * @param timestamp
	 */
	public void importReminderTimestamp( long timestamp ) {
		m_persistanceStorage.put( IMPORT_REMINDER_TIMESTAMP, timestamp );
	}

	/**
	 * Timestamp when the user decided to suppress the import reminder
	 */
	public long importReminderTimestamp() {
		return m_persistanceStorage.getLong( IMPORT_REMINDER_TIMESTAMP );
	}

	@Override
	public int quotePageIndex() {
		return m_persistanceStorage.getInt( QUOTE_PAGE_INDEX );
	}

	@Override
	public void quotePageIndex(int pageInd) {
		m_persistanceStorage.put( QUOTE_PAGE_INDEX, pageInd);
	}

	@Override
	public boolean initialized() {
		return m_persistanceStorage.getBool( INITIALIZED);
	}

	@Override
	public void markInitialized() {
		m_persistanceStorage.put( INITIALIZED, true);
		
	}

	@Override
	public boolean deleteCloudFile() {
		return m_persistanceStorage.getBool( DELETE_CLOUD_FILE);
	}

	@Override
	public void deleteCloudFile(boolean v) {
		m_persistanceStorage.put( DELETE_CLOUD_FILE, v);
		
	}

    @Override
    public Class lastActiveActivity() {
        final String lastActivityStr = m_persistanceStorage.getStr( LAST_ACTIVE_ACTIVITY);
        Class result = null;
        try {
            // An unknown stored class name is logged and gives null instead of throwing.
            result = S.isNull( lastActivityStr) ? null : Class.forName( lastActivityStr);
        } catch( ClassNotFoundException e) {
            S.err( "last activity class not matched existing class name!" + lastActivityStr);
        }
        return result;
    }

    @Override
    public void lastActiveActivity(Class<? extends Activity> cls) {
        // The fully qualified name is stored so Class.forName in lastActiveActivity can load it
        // again.
        m_persistanceStorage.put( LAST_ACTIVE_ACTIVITY, cls.getName());
    }

    /**
     * Items "a" and "b" with separator ";" give "a;b"; an empty list gives an empty string.
     */
    public static String encodeString(List<? extends IEncodable> quotes, String separator){
        StringBuilder ret = new StringBuilder();
        
        for( IEncodable item : quotes){
        	if (ret.length()>0){
        		ret.append(separator);
        	}
           	ret.append( item.encode());
        	}
        return ret.toString();
    }
}
