/*
 * Shows each portfolio position's formatted unrealized P&L as a configurable table column, reusing
 * the portfolio market-data view holder and overriding only the cell value and its text colour. In
 * both colour paths a frozen-row colour wins when one applies. Otherwise show mode falls back to
 * the parent's colour, and normal mode picks a colour from the displayed text.
 */
package branelia.activity.portfolio;

import android.view.View;

import amc.table.BaseTableRow;

import portfolio.Position;

import branelia.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.IMktDataColumn;
import branelia.shared.ui.table.ViewHolder;
import branelia.shared.ui.table.portfolio.PortfolioMarketColumn;
import branelia.shared.ui.table.sort.Sorter;
import branelia.shared.util.BaseUIUtil;

public class PortfolioValueUPnLColumn extends Column implements IMktDataColumn {
	protected static final int columnId = L.getInteger(R.integer.id_pt_col_upnl);
	
	public PortfolioValueUPnLColumn() {
		super("p.unr.pnl", columnId, 5, R.dimen.column_w72dp, L.getString(R.string.col_pt_t_upnl));
		configurable(this);
	}	
	
	@Override
	public String columnName() {
		return L.getString(R.string.col_pt_t_upnl);
	}

	@Override
	public long getMktDataField() {
		// Reports the market-data field this column needs, so the adapter can include it when it
		// builds its subscription mask.
		return 140737488355328L;
	}
	
	@Override
	public String shortTitle() {
		return L.getString(R.string.col_pt_s_upnl);
	}

	@Override
	public ViewHolder createViewHolder(View convertView) {
		return new PortfolioMarketColumn.PortfolioMarketDataViewHolder(convertView, cellResourceId(), weight()) {
			@Override
			protected String getValue(Position pos) {
				return pos.formattedUnrealizedPnl();
			}
			
			@Override
			protected int showModeFgColor(BaseTableRow row, int rowDisableColor) {
				// frozenColorIfNeeded returns Integer.MAX_VALUE to mean no frozen colour applies,
				// which is why both overrides compare against that value.
				int frozenColor = frozenColorIfNeeded(row);
				
				return frozenColor == Integer.MAX_VALUE ? super.showModeFgColor(row, rowDisableColor) : frozenColor;
			}

			@Override
			protected int getFgColor(BaseTableRow row) {
				int frozenColor = frozenColorIfNeeded(row); 

				// The colour is derived from the rendered text through getText(row), not from the
				// numeric P&L.
				return frozenColor == Integer.MAX_VALUE ?  BaseUIUtil.getMarketTextColor( getText(row)) : frozenColor;
			}
		};
	}

	/**
	 * Builds a fresh instance and pairs it with the double sorter, so the formatted P&L cells are
	 * ordered numerically.
	 */
	public static Column configurable() {
		return Column.configurable(new PortfolioValueUPnLColumn(), Sorter.DOUBLE_SORTER);
	}
}
