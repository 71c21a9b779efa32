/*
 * Base for bid/ask display adapters. It reads a Record's bid and ask prices and sizes and hands
 * them, with a source of price rendering hints, to subclass setters. Call updateContract to switch
 * which record supplies the hints.
 */
package branelia.shared.activity.contractdetails;

import control.Record;

import branelia.shared.ui.table.ICashPriceSupport;

import utils.NumberUtils;

public abstract class BaseBidAskAdapter {
	/**
	 * Wraps the record given to updateContract, so every hint is read live from that record rather
	 * than copied.
	 */
	private ICashPriceSupport m_cashPriceSupport;

	protected ICashPriceSupport cashPriceSupport() {
		return m_cashPriceSupport;
	}
	
	public BaseBidAskAdapter(Record record) {
		updateContract( record );
	}

	private ICashPriceSupport initCashPriceSupport( final Record record ) {
		return new ICashPriceSupport() {
			@Override
			public int getPriceRenderingHint() {
				return record.priceRenderingHint();
			}
		};
	}

	public void updateFromRecord( Record record ) {
		final String bidPrice = record.bidPrice();
		// Sizes pass through NumberUtils.displaySize, while prices are passed as the record's own
		// strings.
		final String bidSize = NumberUtils.displaySize( record.bidSize() );
		setBidPriceSize(bidPrice, bidSize, m_cashPriceSupport);
		
		final String askPrice = record.askPrice();
		final String askSize = NumberUtils.displaySize( record.askSize() );
		setAskPriceSize(askPrice, askSize, m_cashPriceSupport);
	}

	protected abstract void setAskPriceSize( String askPrice, String askSize, ICashPriceSupport cashPriceSupport);
	
	protected abstract void setBidPriceSize(String bidPrice, String bidSize, ICashPriceSupport cashPriceSupport);
	
	public abstract void setTextColor(int textColor);

	/**
	 * Does nothing by default; subclasses that paint a background override it.
	 */
	public void setBackgroundColor(int mdBgColor) {
	}

	public void updateContract(Record record) {
		m_cashPriceSupport = initCashPriceSupport( record );
	}
}
