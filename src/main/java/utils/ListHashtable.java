/*
 * Maps each key to a list of values. put appends the value to the key's list, creating that list
 * through the ListCreator with the preferred capacity on first use.
 */
package utils;

import java.util.Hashtable;

public class ListHashtable extends Hashtable {
	private static final ListCreator DEFAULT_CREATOR = new ListCreator();
	private final int m_preferredListSize;
	private final ListCreator m_listCreator;
	
	public ListHashtable( int preferredListSize) {
		this( DEFAULT_CREATOR, preferredListSize);
	}
	
	public ListHashtable( ListCreator creator, int preferredListSize) {
		m_preferredListSize = preferredListSize;
		m_listCreator = creator;
	}
	
	public ArrayList getList( Object key){
		return ( ArrayList) get( key);
	}
		
	public synchronized Object put(Object key,
			                       Object value) {
		ArrayList list = getList( key);
		if( list == null) {
			list = m_listCreator.create( m_preferredListSize);
			super.put( key, list);
		}
		
		list.add( value);
		// Returns null rather than a previous value, since an existing entry is never replaced.
		return null;
	}
	
	
	
	
	/**
	 * Subclasses can override create to supply a different list for new keys.
	 */
	public static class ListCreator {
		public ArrayList create( int preferredListSize) {
			return new ArrayList( preferredListSize); 
		}
	}
}
