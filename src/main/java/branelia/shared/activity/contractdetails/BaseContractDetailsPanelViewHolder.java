/*
 * Base for the contract header panel. It finds the panel by a subclass-supplied id, builds a
 * bid/ask adapter for it, and turns each record update into text and colors. updateFromRecord
 * picks a path by currentDataType. The ordinary path runs updateValues and then applyDecorations,
 * which derives one background, one bid/ask text color, and the last and change colors from the
 * type, the halted feature flag and the sign of the change. Subclasses supply the view id, the
 * default background, the adapter and the setters that write to real views.
 */
package branelia.shared.activity.contractdetails;

import amc.util.TwsColor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import build.BuildId;

import control.Control;
import control.Record;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.ICashPriceSupport;
import branelia.shared.util.BaseUIUtil;

public abstract class BaseContractDetailsPanelViewHolder {
	protected final BaseBidAskAdapter m_bidAskAdapter;
	
	protected ICashPriceSupport cashPriceSupport() {
		return m_bidAskAdapter.cashPriceSupport();
	}
	
	public BaseContractDetailsPanelViewHolder( Activity parent, Record record) {
		this( parent.getWindow().getDecorView(), record);
	}
	
	/**
	 * This runs while the object is being constructed, so getViewId and makeBidAskAdapter execute
	 * before any subclass field is assigned; overrides must rely only on their arguments and on
	 * constants.
	 */
	public BaseContractDetailsPanelViewHolder( View parent, Record record) {
    	ViewGroup panelView  = (ViewGroup) parent.findViewById( getViewId() );
		m_bidAskAdapter = makeBidAskAdapter(panelView, record);
	}
	
	protected abstract int getViewId();

	protected abstract int getDefMdBgColor();

	protected abstract BaseBidAskAdapter makeBidAskAdapter(ViewGroup panelView, Record record);

	protected final void setLastTextAndColor(String value, int clr) {
		setLastText(value);
		setLastColor(clr);
	}
	
	/**
	 * Type 4 replaces only the last text, choosing the no-delayed-data message for free users, and
	 * leaves all colors as they were. Type 2 shows a gray "???" on the default background. Any
	 * other type refreshes values first and decorations second.
	 */
	public void updateFromRecord(Record record, int currentDataType) {
		if (currentDataType == 4) {
			setLastText(L.getString(
					SharedFactory.getClient().isFreeUser() ? R.string.NO_DELAYED_DATA : R.string.NO_DATA));
		} else if (currentDataType == 2) {
			setLastTextAndColor("???",  TwsColor.GRAY);
			setMdBgColor(getDefMdBgColor() );
		} else {
			updateValues(record);
			applyDecorations(record, currentDataType);
		}
	}

	protected void applyDecorations(Record record, int currentDataType) {
		boolean isHalted = currentDataType == 5
				&& !Control.instance().allowedFeatures().allowHalted();

		// Type 1 takes the delay background. Type 5 takes the halted background only when
		// allowHalted is false. Everything else, including type 5 with allowHalted true, uses the
		// subclass default.
		int bgColor = (currentDataType == 1)
				? TwsColor.MKT_DATA_DELAY_BG
				: isHalted ? TwsColor.HALTED_CONTRACT_BG : getDefMdBgColor();
		
		setMdBgColor(bgColor);
		m_bidAskAdapter.setBackgroundColor(bgColor);
		
		// Integer.MAX_VALUE is passed when the contract is neither halted nor type 6;
		// BidAskSubAdapter reads that value as "restore the original foreground".
		int bidAskForeColor = (isHalted)
				? TwsColor.HALTED_CONTRACT_FG
				: (currentDataType == 6) 
					? TwsColor.MKT_DATA_FROZEN_FG : Integer.MAX_VALUE;

		m_bidAskAdapter.setTextColor(bidAskForeColor);
		
		if (isHalted) {
			setLastColor(TwsColor.HALTED_CONTRACT_FG);
			setLastBgColor(TwsColor.HALTED_CONTRACT_BG);
		} else if (currentDataType == 6) {
			setLastColor(TwsColor.MKT_DATA_FROZEN_FG);
		} else if (currentDataType != 1) {
			setLastColor(Column.DEFAULT_FG_COLOR);
		}

		String changeText = getChangePrice(record);

		// Example: a change text that isMarketValueDown reports as down gives
		// MKT_DATA_FROZEN_CHANGE_DOWN_FG under type 6, and RED on tablets or CHERRY elsewhere
		// under type 3; a halted contract overrides both.
		int changeColor = isHalted 
				? TwsColor.HALTED_CONTRACT_FG
				: !BaseUIUtil.isMarketValueDown(changeText) ? 
						(currentDataType == 6 
								? TwsColor.MKT_DATA_FROZEN_CHANGE_UP_FG
								: TwsColor.MKT_DATA_GREEN) 
						: 
						(currentDataType == 6
								? TwsColor.MKT_DATA_FROZEN_CHANGE_DOWN_FG
								: BuildId.IS_TABLET
									? TwsColor.RED
									: TwsColor.CHERRY);
		
		setChangeColor(changeColor);
	}

	protected void updateValues(Record record) {
		m_bidAskAdapter.updateFromRecord(record);
		String last = BaseUIUtil.formatLastPriceIfNeeded(record.mktDataAvailability(), record.lastPrice());
		setLastText(last);
		
		setChangeText(getChangePrice(record), record.changePercent());
	}

	protected String getChangePrice(Record record) {
		return record.changePrice();
	}

	public void updateContract(Record record) {
		m_bidAskAdapter.updateContract(record);
	}

	protected abstract void setChangeColor(int changeColor);

	protected abstract void setMdBgColor(int bgColor);

	protected abstract void setLastBgColor(int bgColor);

	protected abstract void setLastColor(int color);

	protected abstract void setLastText(String last);

	protected abstract void setChangeText(String changeText, String changePercent);
}
