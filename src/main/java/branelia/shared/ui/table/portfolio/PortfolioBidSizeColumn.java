/*
 * Shows each position's bid size, from Position.bidSize(), in a right-aligned portfolio column
 * tied to the bid-size data field. The view holder overrides only getValue, leaving drawing,
 * colors and highlighting to PortfolioMarketDataViewHolder.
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

public class PortfolioBidSizeColumn extends PortfolioMarketColumn {
    /**
     * Read from resources once when the class loads; every column instance uses this same weight.
     */
    private static final int WEIGHT = L.getInteger(R.integer.portfolio_bid_size_width);

    @Override public String shortTitle() { return L.getString(R.string.BID_SZ); }
    
    public PortfolioBidSizeColumn() {
        super("p.bid.sz", WEIGHT, Gravity.RIGHT, R.id.COLUMN_6, new String[]{L.getString(R.string.BID_SIZE)});
        configurable(this);
    }

    @Override protected PortfolioMarketDataViewHolder createMarketDataViewHolder(View v) {
        return new PortfolioMarketDataViewHolder(v, cellResourceId(), weight()) {
            @Override protected String getValue(Position position) {
                return position.bidSize();
            }
        };
    }
    
    public static Column<? extends BaseTableRow> configurable() {
        return configurable(new PortfolioBidSizeColumn());
    }

    @Override public long getMktDataField() { return MktDataField.BID_SIZE; }
}
