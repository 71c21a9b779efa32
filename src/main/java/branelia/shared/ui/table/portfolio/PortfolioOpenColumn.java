/*
 * Portfolio column with id "p.open" that shows each position's open price and subscribes to
 * `MktDataField.OPEN`. Before the base holder updates the cell, it prepares the text view through
 * `PriceRenderer`.
 */
package branelia.shared.ui.table.portfolio;

import amc.table.BaseTableRow;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import mktdata.MktDataField;

import portfolio.Position;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.PriceRenderer;

public class PortfolioOpenColumn extends PortfolioMarketColumn {
	/**
	 * Column weight is read once from an integer resource when the class loads, and every instance
	 * shares it.
	 */
	private static final int WEIGHT =  L.getInteger(R.integer.portfolio_open_width);
	public PortfolioOpenColumn() {
		super("p.open", WEIGHT, Gravity.RIGHT, R.id.COLUMN_6, L.getString(R.string.OPEN));
		configurable(this);
	}
	@Override protected PortfolioMarketDataViewHolder createMarketDataViewHolder(View parent) {
		return new PortfolioMarketDataViewHolder(parent, cellResourceId(), weight()) {
			@Override protected String getValue(Position position) {
				return position.open();
			}
			// `PriceRenderer.prepare` must run before `super.update`, so the text view is set up
			// with the row's cash-price support and current text before the base class renders it.
			@Override protected void update(BaseTableRow tableRow, int showMode) {
				TextView fixedColumnTextView = textView();
				PriceRenderer.prepare(getCashPriceSupport(tableRow), fixedColumnTextView, getText(tableRow));					
				super.update(tableRow, showMode);				
			}			
		};
	}

	/**
	 * Builds a new column and passes it through `configurable`, the same step the constructor
	 * applies to itself.
	 */
	public static Column<? extends BaseTableRow> configurable() { return configurable(new PortfolioOpenColumn()); }

	@Override public long getMktDataField() {
		return MktDataField.OPEN;
	}	
}
