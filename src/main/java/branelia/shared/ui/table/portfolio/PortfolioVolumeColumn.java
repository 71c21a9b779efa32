/*
 * Portfolio column with id "p.volume" that shows a position's traded volume and subscribes to
 * `MktDataField.VOLUME`. It differs from the base holder only in `getValue`, and it adds a shorter
 * header title.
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

public class PortfolioVolumeColumn extends PortfolioMarketColumn {
	private static final int WEIGHT =  L.getInteger(R.integer.portfolio_volume_width);
	/**
	 * Short header text, separate from the full "VOLUME" title passed to the constructor.
	 */
	@Override public String shortTitle() {
		return L.getString(R.string.VOL);
	}
	public PortfolioVolumeColumn() {
		// Uses the same cell resource id, `COLUMN_6`, as the open-price column.
		super("p.volume", WEIGHT, Gravity.RIGHT, R.id.COLUMN_6, L.getString(R.string.VOLUME));
		configurable(this);
	}
	@Override protected PortfolioMarketDataViewHolder createMarketDataViewHolder(View parent) {
		return new PortfolioMarketDataViewHolder(parent, cellResourceId(), weight()) {
			@Override protected String getValue(Position position) {
				return position.volume();
			}
		};
	}

	public static Column<? extends BaseTableRow> configurable() { return configurable(new PortfolioVolumeColumn()); }

	@Override public long getMktDataField() { return MktDataField.VOLUME; }	
}
