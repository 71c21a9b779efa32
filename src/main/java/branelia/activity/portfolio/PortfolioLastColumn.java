/*
 * Defines the "p.lst" portfolio column, which shows each position's last price. It requests
 * market-data field 1 and builds a view holder that reads Position.lastPrice. That holder renders
 * the price through PriceRenderer and keeps the halted colouring.
 */
package branelia.activity.portfolio;

import amc.table.BaseTableRow;

import android.view.View;
import android.widget.TextView;

import portfolio.Position;

import branelia.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.PriceRenderer;
import branelia.shared.ui.table.portfolio.PortfolioMarketColumn;
import branelia.shared.ui.table.sort.Sorter;

public class PortfolioLastColumn extends PortfolioMarketColumn {
	protected static final int columnWidth = L.getInteger(R.integer.portfolio_last_width_port);
	
	@Override public long getMktDataField() { return 1L; }

	public PortfolioLastColumn() {
		super( "p.lst", columnWidth, 5, R.id.column_1, new String[] {L.getString(R.string.LAST)} );
		configurable(this);
	}
	
	@Override protected PortfolioMarketDataViewHolder createMarketDataViewHolder(View view) { 
	      return new PortfolioMarketDataViewHolder(view, cellResourceId(), weight() ) {
	    	  @Override protected boolean preserveHaltedColor() { return true; }
	    	  @Override protected String getValue(Position position) { return position.lastPrice(); }
	    	  // Price preparation and the frozen decoration are applied to the text view first,
	    	  // then the base update runs with the same row and change flags.
	    	  @Override protected void update(BaseTableRow row, int changeFlags) {
	    		  TextView tv = textView();
	    		  PriceRenderer.prepare( getCashPriceSupport(row), tv, getText(row) );
	  	            PriceRenderer.prepareFrozenDecorationIfNeeded(tv, changeFlags);
	    		  super.update(row, changeFlags);
	    	  }
	      };
	}
	
	/**
	 * Builds a fresh instance and registers it through configurable with the double sorter.
	 */
	public static Column configurable() { return configurable( new PortfolioLastColumn(), Sorter.DOUBLE_SORTER); }
}
