/*
 * Tracks which bulletins the user has read, using a single high-water-mark ID for regular
 * bulletins and an explicit ID list for popups. The constructor parses an encoded config string
 * where key 1 holds the regular ID and key 2 holds popup IDs joined by "|". unread and markAsRead
 * check and update that state, and encode writes it back in the same layout. cleanUpReadPopups
 * drops popup IDs that no longer appear in the current bulletin list.
 */
package branelia.shared.bulletin;

import java.util.ArrayList;
import java.util.List;

import notify.NotifyBulletinMessage;

import persistent.AbstractConfigMap;
import persistent.IEncodable;

import utils.S;
import utils.StringTokenizer;

/** Keeps the highest read ID for regular bulletins. Plus separate ID's list for popup ones. */
public class ReadBulletinsData implements IEncodable {
	private static final String SEPARATOR = "|";
	private static final Integer REGULAR = new Integer( 1 ); 
	private static final Integer POPUP = new Integer( 2 );
	
	private List<Integer> m_popupReadBulletinId = new ArrayList<Integer>();
	private AbstractConfigMap m_data;
	
	private int m_regularReadBulletinId;
	
	public ReadBulletinsData(String data) {
		m_data = new AbstractConfigMap( data );
		
		Integer regularReadBulletinId = m_data.getInteger( REGULAR.intValue() );
		// Integer.MIN_VALUE means nothing has been read yet, so every regular ID above it counts
		// as unread.
		m_regularReadBulletinId = regularReadBulletinId == null ? Integer.MIN_VALUE : regularReadBulletinId.intValue();
		
		String popupReadBulletins = m_data.getStr( POPUP );
		if ( S.isNotNull( popupReadBulletins ) ) {
			StringTokenizer tokenizer = new StringTokenizer( popupReadBulletins, SEPARATOR );
			while ( tokenizer.hasMoreTokens() ) {
				String token = tokenizer.nextToken();
				try {
					Integer id = Integer.valueOf( token );
					m_popupReadBulletinId.add( id );
				} catch (Exception e) {
					S.err( "Failed to parse popup id " + token );
				}
			}
		}
	}
	
	int regularReadBulletinId() {
		return m_regularReadBulletinId;
	}

	List<Integer> popupReadBulletinId() {
		return m_popupReadBulletinId;
	}

	boolean unread(NotifyBulletinMessage msg) {
		boolean isUnread = true;
		
		// A message without a valid server ID is reported as already read.
		if ( msg.hasValidMsgId() ) {
			int msgId = msg.serverId();
			if ( msg.isPopup() ) {
				if ( m_popupReadBulletinId.contains( msgId ) )
					isUnread = false;
			} else {
				// With 7 stored, IDs 5 and 7 count as read and ID 8 counts as unread.
				if ( msgId <= m_regularReadBulletinId )
					isUnread = false;
			}
		} else
			isUnread = false;
		
		return isUnread;
	}
	
	/** Marks bulletin as read only if it was not read before.
	 * @return <code>true</code> if mark was changed and requires save */
	boolean markAsRead(NotifyBulletinMessage msg) {
		boolean markUpdated = false;

		if ( msg.hasValidMsgId() ) {
			int msgId = msg.serverId();
			if ( msg.isPopup() ) {
				// The contains check keeps duplicates out of the list, and a true result tells the
				// caller to persist.
				if ( !m_popupReadBulletinId.contains( msgId ) ) {
					m_popupReadBulletinId.add( msgId );
					markUpdated = true;
				}
			} else {
				// The mark only moves upward, so marking 3 when 7 is stored returns false and
				// keeps 7.
				if ( msgId > m_regularReadBulletinId ) {
					m_regularReadBulletinId = msgId;
					markUpdated = true;
				}
			}
		} else 
			S.err( "Bulletins can't mark as read since invalid server ID in " + msg );
		
		return markUpdated;
	}

	public void clear() {
		m_regularReadBulletinId = Integer.MIN_VALUE;
		m_popupReadBulletinId.clear();
	}
	
	/** Extracts popups id from the given list.
	 * Then removes the rest popup ID's which not in the list. */
	public void cleanUpReadPopups(utils.ArrayList bulletinsList) {
		// Removals are collected first and applied afterwards, because removing inside the foreach
		// would throw ConcurrentModificationException.
		List<Integer> forRemove = new ArrayList<Integer>();
		for (Integer id : m_popupReadBulletinId ) {
			boolean remove = true;
			for (Object msgObj : bulletinsList) {
				NotifyBulletinMessage msg = (NotifyBulletinMessage)msgObj;
				if ( !msg.hasValidMsgId() )
					continue;
				
				Integer msgId = msg.serverId();
				if ( id.equals( msgId ) ) {
					remove = false;
					break;
				}
			}
			if ( remove)
				forRemove.add( id );
		}
		
		for (Integer id : forRemove) {
			// An Integer argument selects remove(Object), so this removes by value, not by index.
			m_popupReadBulletinId.remove( id );
		}
	}
	
	@Override
	public String encode() {
		// The map is cleared and rebuilt so that only the current state is encoded. For example,
		// popups 4 and 9 become "4|9|".
		if ( m_data == null )
			m_data = new AbstractConfigMap( null );
		else
			m_data.clear();
		
		StringBuilder popupData = new StringBuilder();
		for ( Integer id : m_popupReadBulletinId )
			popupData.append( id ).append( SEPARATOR );
		m_data.put( POPUP, popupData );
		
		// Leaving out the key for "nothing read" makes the constructor read null and restore
		// MIN_VALUE.
		if ( m_regularReadBulletinId != Integer.MIN_VALUE )
			m_data.put( REGULAR, m_regularReadBulletinId );
		
		return m_data.encode();
	}
	
	@Override
	public String toString() {
		return "ReadBulletinsData [regular:" + ( ( m_regularReadBulletinId == Integer.MIN_VALUE ) ? "null" : m_regularReadBulletinId ) + " , popup:" + m_popupReadBulletinId;
	}
}
