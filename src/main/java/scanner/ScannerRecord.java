/*
 * Row of scan results for one contract, identified by its server id. init fills it once from the
 * record's slice of the scan reply, and onMarketData later applies each market data slice; in
 * both, a tag that is absent leaves the stored value unchanged.
 */
package scanner;

import contract.ConidEx;

import control.AbstractRecord;

import messages.BaseMessage;
import messages.tags.FixTags;

public class ScannerRecord extends AbstractRecord{

	private String m_scanData;

	public ScannerRecord(ConidEx conidEx, String serverId) {
		super(conidEx, serverId);
	}

	private IScannerRecordListener m_listener;
	private String m_bidPrice;
	private String m_askPrice;

	public String scanData() {
		return m_scanData;
	}

	public void listener(IScannerRecordListener listener) {
		m_listener = listener;
	}

	/**
	 * The listener, if set, is told once per call after all fields are updated, even when the
	 * message held none of these tags; init never notifies it.
	 */
	public void onMarketData(BaseMessage msg) {
		String s = FixTags.LAST_PRICE.get(msg);
		if( s != null ){
			lastPrice( s);
		}
		s = FixTags.BID_PRICE.get(msg);
		if( s != null ){
			m_bidPrice = s;
		}
		s = FixTags.ASK_PRICE.get(msg);
		if( s != null ){
			m_askPrice = s;
		}
		s = FixTags.MARKET_DATA_AVAILABILITY.get(msg);
		if( s != null ){
			mktDataAvailability(s);
		}
		s = FixTags.SCAN_DATA.get(msg);
		if( s != null ){
			m_scanData = s;
		}
		// Wide price attributes arrive as a Long rather than a string and go to
		// processWhitePriceAttribs.
		Long whitePriceAttribs = FixTags.WIDE_PRICE_ATTRIBUTES.get(msg);
		if( whitePriceAttribs != null ){
			processWhitePriceAttribs(whitePriceAttribs);
		}
		s = FixTags.AVAILABLE_COMBO_TYPES.get(msg);
		if( s != null ){
			availComboTypes(s);
		}
		if( m_listener != null ){
			m_listener.onRecordChanged(this);
		}
	}

	public void clear( boolean freeDynamicObjects) {
		// The base class clears first, then the scan data is dropped until init or a later market
		// data message sets it again.
		super.clear(freeDynamicObjects);
		m_scanData = null;
	}

	public void init(BaseMessage msg) {
		String s = FixTags.SCAN_DATA.get(msg);
		if( s != null ){
			m_scanData = s;
		}
		s = FixTags.LISTING_EXCHANGE.get(msg);
		if( s != null ){
			getOrCreateContractDetails().listingExchange(s);
		}
		s = FixTags.SYMBOL.get(msg);
		if( s != null ){
			getOrCreateContractDetails().underlying(s);
		}
		s = FixTags.COMPANY_NAME.get(msg);
		if( s != null ){
			getOrCreateContractDetails().companyName(s);
		}
		s = FixTags.CONTRACT_DESCRIPTION_1.get(msg);
		if( s != null ){
			contractDescription1(s);
		}
		s = FixTags.CONTRACT_DESCRIPTION_2.get(msg);
		if( s != null ){
			contractDescription2(s);
		}
		s = FixTags.AVAILABLE_CHART_PERIODS.get(msg);
		if( s != null ){
			setChartCapabilities(s);
		}
		s = FixTags.SEC_TYPE.get(msg);
		if( s != null ){
			// The security type goes both to the contract details and to the record itself.
			getOrCreateContractDetails().secType(s);
			secType(s);
		}
		s = FixTags.LAST_PRICE.get(msg);
		if( s != null ){
			lastPrice( s);
		}
		s = FixTags.AVAILABLE_COMBO_TYPES.get(msg);
		if( s != null ){
			availComboTypes( s);
		}
		s = FixTags.BID_PRICE.get(msg);
		if( s != null ){
			m_bidPrice = s;
		}
		s = FixTags.ASK_PRICE.get(msg);
		if( s != null ){
			m_askPrice = s;
		}
		Long whitePriceAttribs = FixTags.WIDE_PRICE_ATTRIBUTES.get(msg);
		if( whitePriceAttribs != null ){
			processWhitePriceAttribs(whitePriceAttribs);
		}
	}

	public String bidPrice() {
		return m_bidPrice;
	}

	public String askPrice() {
		return m_askPrice;
	}

}
