/*
 * Bid/ask adapter for layouts that show each side as a price-size panel. Price and size values
 * from the base adapter go to two PriceSizeSubAdapter instances, and updateFromRecord prepares
 * each price view for rendering before the base update writes the new text.
 */
package branelia.shared.activity.contractdetails;

import android.view.ViewGroup;

import control.Record;

import branelia.shared.R;
import branelia.shared.ui.table.ICashPriceSupport;
import branelia.shared.ui.table.PriceRenderer;

/** Use this adapter if bid & ask elements are presented as two price-size panels */
public class BidAskAdapterEx extends BaseBidAskAdapter {
	
	private final PriceSizeSubAdapter m_bidAdapter;
	private final PriceSizeSubAdapter m_askAdapter;
	
	protected BidAskAdapterEx(ViewGroup panelView, Record record) {
		super( record);
		m_bidAdapter = new PriceSizeSubAdapter( panelView, R.id.bid, R.string.BID);
		m_askAdapter = new PriceSizeSubAdapter( panelView, R.id.ask, R.string.ASK);
	}

	/**
	 * The cashPriceSupport argument is ignored here, because cash-price handling is applied
	 * earlier through PriceRenderer.prepare in updateFromRecord.
	 */
	@Override protected void setBidPriceSize(String bidValue, String bidSize, ICashPriceSupport cashPriceSupport) {
		m_bidAdapter.setPriceSize(bidValue, bidSize);
	}

	@Override protected void setAskPriceSize(String askValue, String askSize, ICashPriceSupport cashPriceSupport) {
		m_askAdapter.setPriceSize(askValue, askSize);
	}

	@Override
	public void setBackgroundColor(int mdBgColor) {
		m_bidAdapter.setBackgroundColor(mdBgColor);
		m_askAdapter.setBackgroundColor(mdBgColor);
	}

	@Override
	public void setTextColor(int frgColor) {
		m_bidAdapter.setColors(frgColor);
		m_askAdapter.setColors(frgColor);
	}
	
	/**
	 * Preparation must come before super.updateFromRecord so the renderer settings are in place
	 * when the new price text arrives.
	 */
	@Override public void updateFromRecord(Record record) {
		PriceRenderer.prepare( cashPriceSupport(), m_bidAdapter.priceTextView(), record.bidPrice() );
		PriceRenderer.prepare( cashPriceSupport(), m_askAdapter.priceTextView(), record.askPrice() );
		super.updateFromRecord(record);
	}
}
