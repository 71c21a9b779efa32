/*
 * Keeps the records of the latest scan and routes market data to them. onScanData replaces every
 * record with one per server id slice of the reply and stores the column names. onMarketData
 * splits each update the same way and hands each slice to the record with that server id, so
 * updates land only after a scan reply has built the records.
 */
package scanner;

import contract.ConidEx;

import control.Control;
import control.IMarketDataAvailabilityListener;

import java.util.Enumeration;

import messages.BaseMessage;
import messages.FixParsingHelper;
import messages.tags.FixTags;

import mktdata.MarketDataMessage;

import utils.ArrayList;
import utils.S;

/** Holds the records of a scan*/
public class ScannerRecordManager {
	private String m_columnName;
	private String m_lastColumnName;
	private final ArrayList m_records = new ArrayList();

	public ArrayList records() {
		return m_records;
	}

	public String columnName() {
		return m_columnName;
	}

	public String lastColumnName() {
		return m_lastColumnName;
	}

	/** Passes market data from server to the matching records*/
	public void onMarketData(MarketDataMessage msg) {
		// Slices whose server id matches no record, or fails S.isNotNull, are ignored, and the
		// availability listener hears only about matched records.
		ArrayList al = FixParsingHelper.splitByMarkerToList(FixTags.SERVER_ID.fixId(), msg);
		final int len = al.size();
		final IMarketDataAvailabilityListener mktListener = Control.instance().marketDataAvailabilityListener();
		for( int i = 0; i < len; i++ ){
			BaseMessage aMsg = (BaseMessage) al.get(i);
			String serverId = FixTags.SERVER_ID.get(aMsg);
			if( S.isNotNull(serverId) ) {
				ScannerRecord rec = getRecord(serverId);
				if( rec != null){
					rec.onMarketData(aMsg);
					if( mktListener != null) {
						mktListener.onUpdated(rec.mktDataAvailability() );
					}
				}
			}
		}
	}

	/**	The response message has multiple records.
	* Finds individual one with ServerID
	*/
	private ScannerRecord getRecord( String serverId) {
		// Linear search that returns the first record with the id.
		for (int i = 0; i < m_records.size(); i++) {
			ScannerRecord r = (ScannerRecord)m_records.get(i);
			if( S.equals( r.serverId(), serverId) ){
				return r;
			}
		}
		return null;
	}

	public void cleanMktData() {
		for( Enumeration enm = m_records.elements(); enm.hasMoreElements();){
			((ScannerRecord)enm.nextElement()).clear( false);
		}
	}

	public void destroy() {
		// Empties the list but keeps the column names.
		m_records.setSize(0);		
	}

	public void onScanData(ScanDataResponseMessage msg) {
		// Records are rebuilt rather than merged, so market data held by the old records is lost.
		m_records.removeAllElements();

		m_columnName = FixTags.COLUMN_NAME.get(msg);
		m_lastColumnName = FixTags.LAST_COLUMN_NAME.get(msg);

		ArrayList al = FixParsingHelper.splitByMarkerToList(FixTags.SERVER_ID.fixId(), msg);
		for (int i = 0; i < al.size(); i++) {
			BaseMessage bm = (BaseMessage)al.elementAt(i);

			ScannerRecord scannerRecord = new ScannerRecord( new ConidEx( FixTags.CONIDEX.get(bm) ), 
					FixTags.SERVER_ID.get(bm) );
			scannerRecord.init(bm);
			m_records.add(scannerRecord);
		}
	}

}
