/*
 * Portfolio column with id "p.pos" that shows a position's formatted size and maps to
 * `MktDataField.FORMATTED_POSITION`. Its holder colours the text from the value itself, turns off
 * value highlighting and forces delayed display. That forced setting is passed into the base
 * class's show-mode calculation.
 */
package branelia.shared.ui.table.portfolio;

import amc.table.BaseTableRow;

import android.view.Gravity;
import android.view.View;

import mktdata.MktDataField;

import portfolio.Position;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.Column;
import branelia.shared.util.BaseUIUtil;

public class PortfolioPositionColumn extends PortfolioMarketColumn {
	/**
	 * Weight comes from the portrait position-width integer resource and is loaded once for the
	 * class.
	 */
	protected static final int WEIGTH =  L.getInteger(R.integer.portfolio_position_width_port);	
	public PortfolioPositionColumn() {
		super("p.pos", WEIGTH, Gravity.RIGHT, R.id.COLUMN_5, L.getString(R.string.POSITION));
		configurable(this);
	}
	
	@Override public PortfolioMarketDataViewHolder createMarketDataViewHolder(View parent) {
		return new PortfolioMarketDataViewHolder(parent, cellResourceId(), weight()) {
			@Override protected String getValue(Position position) {
				return position.formattedPosition();
			}
			// The foreground colour is derived from the displayed text alone, via
			// `BaseUIUtil.getMarketTextColor`, not from market-data state.
			@Override protected int getFgColor(BaseTableRow tableRow) {
				return BaseUIUtil.getMarketTextColor(getText(tableRow));
			}
			@Override protected boolean highlightValues() {
				return false;
			}
			// Returning true makes `getMktDataShowMode` pass a forced-delayed flag to `BaseUIUtil`
			// for every real portfolio row.
			@Override protected boolean forceDelayedDisplay() {
				return true;
			}
		};
	}

	public static Column<? extends BaseTableRow> configurable() { return configurable(new PortfolioPositionColumn()); }
	@Override public long getMktDataField() { return MktDataField.FORMATTED_POSITION; }
	
	
}
