/*
 * Concrete contract header that uses BidAskAdapter for the quote row. It fills the description and
 * listing exchange once, at construction. It implements the base setters by writing to the last,
 * change and market-data container views inside R.id.contract_header, and its text setters compare
 * against the current view text and skip writes that change nothing.
 */
package branelia.shared.activity.contractdetails;

import amc.util.TwsColor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import build.BuildId;

import contract.ContractInfo;

import control.Control;
import control.Record;

import branelia.shared.R;
import branelia.shared.ui.table.PriceRenderer;
import branelia.shared.util.BaseUIUtil;

import utils.S;
import utils.StringUtils;

public class ContractDetailsPanelViewHolder extends BaseContractDetailsPanelViewHolder {
	private final TextView m_description;
	private final TextView m_exchange;

	private final TextView m_last;

	private final TextView m_change;
	private final View m_mdContainer;
	
	public ContractDetailsPanelViewHolder(Activity parent, ContractInfo inputContract) {
		this( parent.getWindow().getDecorView(), inputContract );
	}
	
	/**
	 * The super constructor runs first and builds the bid/ask adapter from the same
	 * contract_header view, so the fields below are still null while the adapter is being created.
	 */
	public ContractDetailsPanelViewHolder( View parent, ContractInfo inputContract) {
		super( parent, Control.instance().getRecord( inputContract) );
		ViewGroup panelView = (ViewGroup) parent.findViewById( R.id.contract_header );
		
    	m_description = BaseUIUtil.findTextView(panelView, R.id.header_label);
    	m_exchange = BaseUIUtil.findTextView(panelView, R.id.header_to_right_of_label);
    	
    	m_last = BaseUIUtil.findTextView(panelView, R.id.last);
    	m_change = BaseUIUtil.findTextView(panelView, R.id.change);
		

    	// The description passes through wrapIfLong with a limit of 20.
    	m_description.setText( StringUtils.wrapIfLong( inputContract.description(), 20 ) );
    	m_exchange.setText( inputContract.listingExchange() );
    	
    	m_mdContainer = panelView.findViewById(R.id.md_container);
    }

	@Override protected int getViewId() {
		return R.id.contract_header;
	}
	
	@Override protected int getDefMdBgColor() {
		return BuildId.IS_TABLET ? TwsColor.BLACK : TwsColor.WHITE;
	}

	@Override protected BaseBidAskAdapter makeBidAskAdapter(ViewGroup panelView, Record record) {
		return new BidAskAdapter( panelView, record);
	}

	/**
	 * Example: change "+1.25" with percent "0.5%" gives "+1.25 (0.5%)"; a null change with the
	 * same percent gives " (0.5%)"; a null percent leaves only the change.
	 */
	@Override protected void setChangeText(String changeText, String changePercent) {
		String text = S.isNotNull( changeText)
			? changeText
			: "";
		
		text = S.isNotNull( changePercent)
			? StringUtils.concatAll(text, " (", changePercent, ")")
			: text;
		
		if ( !S.equals(text, m_change.getText().toString() ) ) {
			m_change.setText( text );
		}
	}

	@Override protected void setChangeColor(int color) {
		m_change.setTextColor(color);
	}
	
	@Override protected void setLastText(String last) {
		// PriceRenderer.prepare is called before setText so the view is set up for this price
		// before it is shown.
		if ( !S.equals( last, m_last.getText().toString() ) ) {
			PriceRenderer.prepare( cashPriceSupport(), m_last, last);
			
			m_last.setText( last);
		}
	}

	@Override protected void setLastColor(int color) {
		m_last.setTextColor(color);
	}

	@Override protected void setLastBgColor(int color) {
		m_last.setBackgroundColor(color);
	}

	@Override protected void setMdBgColor(int color) {
		m_mdContainer.setBackgroundColor(color);
	}
}
