/*
 * Holds one expiry's option-chain rows, one per strike, together with the at-the-money strike, a
 * saved scroll position and an optional table adapter. init rebuilds the rows from the strike
 * strings, and legDetails fills the call or put side of matching rows from received contract
 * descriptions. Changes reach the UI only while a table adapter is bound; unbind detaches it while
 * rows stay in memory.
 */
package branelia.shared.activity.combo;

import combo.LegContractDescription;
import combo.LegSnapshotData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.ArString;
import utils.S;
import utils.StringUtils;

public class OptionChainPage {
	private final List<OptionChainRow> m_rows = new ArrayList<OptionChainRow>();
	/**
	 * Strike-to-row index filled alongside m_rows in init; legDetails finds rows through it.
	 */
	private final Map<String, OptionChainRow> m_rowsMap = new HashMap<String, OptionChainRow>();
	private final String m_expiry;
	private String m_atmStrike;
	
	private OptionChainTableAdapter m_tableAdapter;
	/**
	 * -1 means no scroll position has been stored yet.
	 */
	private int m_firstVisibleItem = -1;
	private ArString m_allStrikes;
	private ArString m_callStrikes;
	private ArString m_putStrikes;
	
	public OptionChainPage( final String expiry) {
		m_expiry = expiry;
	}

	public String expiry() { return m_expiry; }

	/**
	 * A page counts as subscribed only when it has rows and its first row is not the add-stock-leg
	 * row.
	 */
	public boolean isSubscribed() { 
		if ( m_rows.isEmpty() ) {
			return false;
		}
		if (m_rows.get(0).isAddStocklegRow() ) {
			return false;
		}
		return true;
	}

	public List<OptionChainRow> rows() { return m_rows; }

	public String atmStrike() { return m_atmStrike; }

	public int scrollPosition() { return m_firstVisibleItem; }
	
	public OptionChainTableAdapter tableAdapter() { return m_tableAdapter; }
	
	public void tableAdapter(OptionChainTableAdapter tableAdapter) { m_tableAdapter = tableAdapter; }

	public void scrollPosition(int firstVisibleItem) { m_firstVisibleItem = firstVisibleItem; }

	@Override public String toString() {
		return "OptionChainPage[m_expiry=" + m_expiry + ", rowsNum=" + m_rows.size() + "]";
	}

	/**
	 * Only the split call list decides the rows; for example three call strikes give three rows
	 * keyed by those strike strings, whatever the put list holds. New rows are built in a separate
	 * list and added to m_rows in one step after clearing it.
	 */
	public void init(final String callsStrikes, final String putsStrikes, final String atmStrike) {
		List<OptionChainRow> newRows = new ArrayList<OptionChainRow>(); 
		m_callStrikes = StringUtils.stringSplit(callsStrikes, ";");
		m_putStrikes = StringUtils.stringSplit(putsStrikes, ";");
		m_allStrikes = joinStrikes(m_callStrikes, m_putStrikes);
		m_atmStrike = atmStrike;
		
		m_rows.clear();
		for ( int i = 0; i < m_allStrikes.size(); ++i) {
			String strike = m_allStrikes.getString(i);
			OptionChainRow row = new OptionChainRow(strike);
			newRows.add( row);
			m_rowsMap.put(strike, row);
		}
		m_rows.addAll(newRows);
        // With an adapter bound, scrolling is re-initialised and the rows subscribed; otherwise
        // the rows wait until an adapter is attached.
        if (m_tableAdapter != null) {
        	m_tableAdapter.initScrollAndSubscribe();
        } else {
        	S.debug("no UI to show strikes");
        }
	}
	
	
	// Only the call strikes are used as the page's strikes.
	private static ArString joinStrikes(ArString s1, ArString s2) {
		return s1;
	}
	
	public void legDetails(boolean isForCallRight, utils.ArrayList contractDetails) {
		int size = contractDetails.size();
		for ( int i =0; i < size; ++i) {
			final LegContractDescription details = (LegContractDescription) contractDetails.get(i);
			String strike = details.getStrike();
			// Descriptions whose strike has no row on this page are skipped.
			OptionChainRow row = m_rowsMap.get(strike);
			if ( row != null) {
				initRow( row, details, isForCallRight);
			}
		}
		// The adapter is notified once for the whole batch rather than once per row.
		notifyDataSetChanged();
	}

	/**
	 * Writes identifiers and snapshot values into only the side chosen by isForCallRight, yet
	 * marks the whole row RECEIVED even if the other side has not arrived.
	 */
	static void initRow( final OptionChainRow row, final LegContractDescription details, boolean isForCallRight) {
		final String legConidex = details.getLegConidex();
		final String legMultiplier = details.getLegMultiplier();
		LegSnapshotData snapshotData = details.getSnapshotData();
		final String last = snapshotData.getLast();
		final String change = snapshotData.getChange();
		final String bid = snapshotData.getBid();
		final String ask = snapshotData.getAsk();
		final String askSize = snapshotData.getAskSize();
		final String bidSize = snapshotData.getBidSize();
		final String mktDataAvailability = snapshotData.mktDataAvailability();
		
		row.setLegConidex( legConidex, isForCallRight);
		row.setLegMultiplier( legMultiplier, isForCallRight);
		row.setMktDataAvailability( mktDataAvailability, isForCallRight);

		row.setLast( last, isForCallRight);
		row.setBid( bid, isForCallRight);
		row.setAsk( ask, isForCallRight);
		row.setChange( change, isForCallRight);
		row.setAskSize( askSize, isForCallRight);
		row.setBidSize( bidSize, isForCallRight);
		row.state( OptionChainRow.STATE.RECEIVED);
	}
	
	public void changeMode(boolean isComboBuilderOn) {
		if ( m_tableAdapter != null) {
			m_tableAdapter.changeMode(isComboBuilderOn);
		}
	}

	public void notifyDataSetChanged() {
		if ( m_tableAdapter != null) {
			m_tableAdapter.notifyDataSetChanged();
		}
	}
	
	public void unbind() {
		// Drops only the adapter reference; rows, strikes and scroll position are kept for a later
		// rebind.
		m_tableAdapter = null;
	}

	public void unsubscribe() {
		for( OptionChainRow row : m_rows) {
			row.unsubscribe();
		}
	}

	public void disallowStkLeg() {
		if ( m_tableAdapter != null) {
			m_tableAdapter.disallowStkLeg();
		}
	}
}
