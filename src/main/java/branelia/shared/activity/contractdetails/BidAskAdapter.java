/*
 * Bid/ask adapter for layouts where each side shows a size, a price split across three text views,
 * and a label. It forwards each side's price, size and text color to one of two BidAskSubAdapter
 * instances bound to the bid_* and ask_* view ids.
 */
package branelia.shared.activity.contractdetails;

import android.view.ViewGroup;

import control.Record;

import branelia.shared.R;
import branelia.shared.ui.table.ICashPriceSupport;

public class BidAskAdapter extends BaseBidAskAdapter {
	
	private final BidAskSubAdapter m_bidAdapter;
	private final BidAskSubAdapter m_askAdapter;
	
	public BidAskAdapter( ViewGroup panelView, Record record) {
		super( record);
		
		m_bidAdapter = new BidAskSubAdapter(panelView, R.id.bid_size, R.id.bid_price_big, R.id.bid_price_small, R.id.bid_price_pip, R.id.bid_label);
		m_askAdapter = new BidAskSubAdapter(panelView, R.id.ask_size, R.id.ask_price_big, R.id.ask_price_small, R.id.ask_price_pip, R.id.ask_label);
    }
	
	@Override
	protected void setAskPriceSize(String askValue, String askSize, ICashPriceSupport cashPriceSupport) {
		m_askAdapter.setPrice(askValue, cashPriceSupport);
		m_askAdapter.setSize(askSize);
	}

	@Override
	protected void setBidPriceSize(String bidValue, String bidSize, ICashPriceSupport cashPriceSupport) {
		m_bidAdapter.setPrice(bidValue, cashPriceSupport);
		m_bidAdapter.setSize(bidSize);
	}
	
	/**
	 * Both sides get the same color, so a halted or frozen color applies to bid and ask together.
	 */
	@Override	public void setTextColor(int frgColor) {
		m_askAdapter.setTextColor(frgColor);
		m_bidAdapter.setTextColor(frgColor);
	}
}
