/*
 * Represents one strike of an option chain with separate call and put leg data plus a request
 * state shared by both sides. Every getter and setter takes a flag choosing the call side (true)
 * or put side (false) and delegates to that side's leg data object. A row whose strike S.isNull
 * flags is the add-stock-leg row and starts out RECEIVED.
 */
package branelia.shared.activity.combo;

import amc.table.BaseTableRow;

import combo.OptionChainLegData;

import utils.S;

public class OptionChainRow extends BaseTableRow {
	public enum STATE {
		NOT_REQUESTED,
		REQUESTED,
		RECEIVED,
	}

	private final OptionChainLegData m_callData;
	private final OptionChainLegData m_putData;
	private final String m_strike;
	/**
	 * Set to RECEIVED by OptionChainPage.initRow, and moved from REQUESTED back to NOT_REQUESTED
	 * by unsubscribe.
	 */
	private STATE m_state = STATE.NOT_REQUESTED;

	public OptionChainRow( final String strike) {
		super();
		m_strike = strike;
		m_callData = new OptionChainLegData(strike);
		m_putData = new OptionChainLegData(strike);
		// The add-stock-leg row has no strike data to wait for, so it begins as RECEIVED.
		if (S.isNull(m_strike)) {
		  m_state = STATE.RECEIVED;
		}
	}

	public String strike() { return m_strike; }

	public STATE state() { return m_state; }

	/**
	 * Both leg objects are created in the constructor and are final, so this never returns null.
	 */
	public OptionChainLegData getLegData(boolean isCallOption) {
		return isCallOption ? m_callData : m_putData;
	}
	
	public String getLegConidex(boolean isCallOption) {
		return getLegData(isCallOption).legConidex();
	}

	public String getLegMultiplier(boolean isCallOption) {
		return getLegData(isCallOption).legMultiplier();
	}
	
	public String getLast( boolean isCallOption) { return getLegData( isCallOption).last(); }
	
	public String getBid( boolean isCallOption) { return getLegData( isCallOption).bid(); }
	public String getAsk( boolean isCallOption) { return getLegData( isCallOption).ask(); }
	public String getChange( boolean isCallOption) { return getLegData( isCallOption).change(); }
	
	public String getAskSize( boolean isCallOption) { return getLegData( isCallOption).askSize(); }
	public String getBidSize( boolean isCallOption) { return getLegData( isCallOption).bidSize(); }

	public String getMktDataAvailability(boolean isCallOption) {
		return getLegData( isCallOption).mktDataAvailability();
	}
	
	/**
	 * Table row actions are deliberately ignored for option-chain rows.
	 */
	@Override public void actionPerformed(Object o) {
	}

	@Override public String toString() {
		return String.format("OptionChainRow[strike=%s]", m_strike);
	}
	
	public void state(STATE state) {
		m_state = state;
	}
	
	
	public boolean isAddStocklegRow() {
		return S.isNull(m_strike);
	}

	public void unsubscribe() {
		// RECEIVED and NOT_REQUESTED rows keep their state; only a pending request is reset.
		if( m_state == STATE.REQUESTED) {
			m_state = STATE.NOT_REQUESTED;
		}
	}

	public void setLegConidex(String legConidex, boolean isCallOption) {
		getLegData(isCallOption).legConidex(legConidex);
	}	
	
	public void setLegMultiplier(String legMultiplier, boolean isCallOption) {
		getLegData(isCallOption).legMultiplier(legMultiplier);
	}
	
	public void setLast( String lastPrice, boolean isCallOption) { getLegData( isCallOption).last(lastPrice); }
	
	public void setBid( String bidPrice, boolean isCallOption) { getLegData( isCallOption).bid(bidPrice); }
	public void setAsk( String askPrice, boolean isCallOption) { getLegData( isCallOption).ask(askPrice); }
	public void setChange( String change, boolean isCallOption) { getLegData( isCallOption).change(change); }
	
	public void setAskSize( String askSize, boolean isCallOption) { getLegData( isCallOption).askSize(askSize); }
	public void setBidSize( String bidSize, boolean isCallOption) { getLegData( isCallOption).bidSize(bidSize); }

	public void setMktDataAvailability(String mktDataAvailability, boolean isCallOption) {
		getLegData( isCallOption).mktDataAvailability(mktDataAvailability);
	}

}
