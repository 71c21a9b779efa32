/*
 * Adapts a ContractSelector for list UIs by caching strike lists and contract lists in memory and
 * by turning server replies into arrays and wrapped descriptions. Cache entries are keyed by
 * exchange and expiry joined with "_". Each entry can hold more contract tables, keyed by right
 * and strike joined the same way. Subclasses call checkCache before cachePut, so the table is
 * dropped whole once it grows past CACHE_CAPACITY rather than losing single entries.
 */
package branelia.shared.activity.selectcontract;

import contract.ContractDescription;
import contract.ContractSelector;
import contract.TypeGroupSubsection;
import contract.TypeMenuMessage;

import java.util.Hashtable;

import branelia.shared.R;
import branelia.shared.i18n.L;

import utils.ArrayList;
import utils.S;
import utils.StringUtils;

public abstract class BaseUiContractSelector extends ContractSelector {

	/**
	 * Holds one cache entry per exchange and expiry: the call and put strike lists, plus a lazily
	 * created table of contract tables, each mapping a listing exchange to its wrapped
	 * descriptions.
	 */
	protected static class CacheElement {
		private ArrayList m_putStrikeCache, m_callStrikeCache;
		private Hashtable<String, Hashtable<String, ArrayList>> m_contractsCache;
		
		public ArrayList putStrike()	{ return m_putStrikeCache; }
		public ArrayList callStrike()	{ return m_callStrikeCache; }
		
		public Hashtable<String, ArrayList> contracts(String key) {
			return m_contractsCache == null ? null : m_contractsCache.get( key);
		}
		
		public CacheElement( ArrayList putStrike, ArrayList callStrike) {
			m_putStrikeCache = putStrike;
			m_callStrikeCache = callStrike;
		}

		/** Contracts are cached for many strikes. Key is the right "_" strike */
		public void putContracts( String key, Hashtable<String, ArrayList> contracts) {
			if ( m_contractsCache == null) {
				m_contractsCache = new Hashtable<String, Hashtable<String,ArrayList>>();
			}
			
			m_contractsCache.put( key, contracts);
		}
	}
	
	public static class ContractDescriptionWrapper {
		private ContractDescription m_contractDescription;
		
		public ContractDescription contractDescription() { return m_contractDescription; }
		
		public ContractDescriptionWrapper( ContractDescription cd) {
			m_contractDescription = cd;
		}
		
		@Override
		public String toString() {
			String d1 = m_contractDescription.description1();
			String d2 = m_contractDescription.description2();
			if ( S.isNull( d1)) {
				return d2;
			} else if ( S.isNull( d2)) {
				return d1;
			} else {
				return StringUtils.concatAll( d1, " ", d2);
			}
		}
	}
	
	private static final int CACHE_CAPACITY = 100;
	
	private Hashtable<String, CacheElement> m_cache = new Hashtable<String, CacheElement>();
	
	
	@Override protected void loading( int rc) {}
	
	
	protected CacheElement cacheGet( String exchange, String expiry) {
		return m_cache.get( getCacheKey( exchange, expiry) );
	}
	
	protected void cachePut( String exchange, String expiry, CacheElement element) {
		m_cache.put( getCacheKey( exchange, expiry), element);
	}
	
	protected void checkCache() {
		// Example: with 101 entries, the next checkCache empties the table, so the following
		// cachePut leaves one entry; the table thus never holds more than 101 entries.
		if ( m_cache.size() > CACHE_CAPACITY) {
			cacheClear();
		}
	}
	
	protected void cacheClear() {
		m_cache.clear();
	}
	
	/**
	 * The two listed server texts map to the generic QUOTES_MSG_1; any other text is passed into
	 * QUOTES_MSG_2.
	 */
	protected static String getErrorText(String err) {
		return !"No symbol found".equals(err) && !"No Contracts found".equals(err)
			? L.getString(R.string.QUOTES_MSG_2, err) : L.getString(R.string.QUOTES_MSG_1);
	}

	protected static TypeGroupSubsection [] convertMessage( TypeMenuMessage message) {
		ArrayList groups = message.groups();
		int count = groups.size();
		TypeGroupSubsection ret[] = new TypeGroupSubsection[count];
		for ( int i = 0; i < count; i++) {
			// Each group must be a TypeGroupSubsection, or the cast throws ClassCastException.
			ret[i] = (TypeGroupSubsection) groups.elementAt( i);
		}
		return ret; 
	}

	protected static Hashtable<String, ArrayList> getContactsTable( ArrayList contracts) {
		Hashtable<String, ArrayList> contractsTable = new Hashtable<String, ArrayList>();
		for ( int i = 0; i < contracts.size(); i++) {
			ContractDescription cd = (ContractDescription) contracts.get( i);
			String listingExchange = cd.listingExchange();
			// A null listing exchange becomes the key "" because Hashtable rejects null keys, so
			// such contracts are grouped together.
			if ( listingExchange == null) listingExchange = "";
			ArrayList cdList = contractsTable.get( listingExchange);
			if ( cdList == null) {
				cdList = new ArrayList();
				contractsTable.put( listingExchange, cdList);
			}
			cdList.add( new ContractDescriptionWrapper( cd));
		}
		return contractsTable;
	}

	protected static String getCacheKey(String exchange, String expiry) {
		return StringUtils.concatAll( exchange, "_", expiry);
	}
}
