/*
 * Drives one side, bid or ask, of the quote row. That side has a size view, a price split by
 * ContractDetailsUtils.splitPrice into big, small and pip parts, and a label. Price and size
 * writes are skipped when the value has not changed. setTextColor captures the layout's original
 * colors lazily, so a later Integer.MAX_VALUE can restore them.
 */
package branelia.shared.activity.contractdetails;

import amc.util.TwsColor;

import android.view.View;
import android.widget.TextView;

import branelia.shared.R;
import branelia.shared.ui.table.ICashPriceSupport;
import branelia.shared.util.BaseUIUtil;
import branelia.shared.util.ContractDetailsUtils;

import utils.S;

public class BidAskSubAdapter {

	/**
	 * Integer.MAX_VALUE marks an original color that has not been captured yet.
	 */
	private int m_origBigForeground= Integer.MAX_VALUE;
	private int m_origLabelForeground= Integer.MAX_VALUE;
	private int m_textColor;
	private String m_priceValue;
	
	private final TextView m_size;
	
	private final TextView m_priceBig;
	private final TextView m_priceSmall;
	private final TextView m_pricePip;
	
	private final TextView m_label;
	/**
	 * Both cross views are looked up from the same parent for either side and may be null, so
	 * setTextColor checks each one before using it.
	 */
	private final TextView m_xAsk;
	private final TextView m_xBid;
	
	BidAskSubAdapter( View parent, int sizeId, int prcBigId, int prcSmallId, int prcPipId, int labelId) {
		m_size = BaseUIUtil.findTextView(parent, sizeId);
		
		m_priceBig = BaseUIUtil.findTextView(parent, prcBigId);
		m_priceSmall = BaseUIUtil.findTextView(parent, prcSmallId);
		m_pricePip = BaseUIUtil.findTextView(parent, prcPipId);
		
		m_label = BaseUIUtil.findTextView(parent, labelId);
		
		m_xAsk = BaseUIUtil.findTextView(parent, R.id.ask_size_cross);
		m_xBid = BaseUIUtil.findTextView(parent, R.id.bid_size_cross);
		
		m_size.setText("");
		m_priceBig.setText("");
		m_priceSmall.setText("");
		m_pricePip.setText("");
	}

	void setSize(String size) {
		if (!S.equals(size, m_size.getText().toString())) {
			m_size.setText(size);
		}
	}
	
	void setPrice(String price, ICashPriceSupport cashPriceSupport) {
		// The comparison uses the last price string passed in rather than the view text, so the
		// split runs only on a real change; m_priceValue is updated either way.
		if (!S.equals(price, m_priceValue)) {
			String[] prc = ContractDetailsUtils.splitPrice(price, cashPriceSupport);
			m_priceBig.setText(prc[0]);
			m_priceSmall.setText(prc[1]);
			m_pricePip.setText(prc[2]);
		}
		m_priceValue = price;
	}

	void setTextColor(int color) {
		// m_textColor starts at 0, so a first call with color 0 changes nothing.
		if (color != m_textColor) {
			m_textColor = color;
		
			if (S.isNull( m_origBigForeground)) {
				m_origBigForeground = m_priceBig.getCurrentTextColor();
			}
		
			int frgColor = color != Integer.MAX_VALUE 
				? color
				: m_origBigForeground;
			
			m_priceBig.setTextColor(frgColor);
			m_priceSmall.setTextColor(frgColor);
			m_size.setTextColor( frgColor );
			if (m_xAsk != null) {
				m_xAsk.setTextColor( frgColor );
			}
			if (m_xBid != null) {
				m_xBid.setTextColor( frgColor );
			}
			if (S.isNull( m_origLabelForeground)) {
				m_origLabelForeground = m_label.getCurrentTextColor();
			}
			
			// label takes the halted color only; otherwise it keeps its original color
			frgColor = color != TwsColor.HALTED_CONTRACT_FG
				? m_origLabelForeground
				: color;
			
			m_label.setTextColor(frgColor);
		}
	}
}
