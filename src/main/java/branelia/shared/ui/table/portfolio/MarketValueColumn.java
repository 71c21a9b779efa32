/*
 * Shows each position's market value, as the string Position.marketValue() returns, in a
 * right-aligned portfolio column tied to the market-value data field. Its view holder overrides
 * only getValue, so drawing and coloring come from PortfolioMarketDataViewHolder. The short title
 * comes from CL rather than L, and a static configurable() factory builds a fresh column and
 * passes it through configurable(...).
 */
package branelia.shared.ui.table.portfolio;

import amc.table.BaseTableRow;

import android.view.Gravity;
import android.view.View;

import lang.CL;

import mktdata.MktDataField;

import portfolio.Position;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.Column;

public class MarketValueColumn extends PortfolioMarketColumn {
    /**
     * Static final, so it is read from resources once when the class loads and every instance
     * shares it.
     */
    private static final int WEIGHT = L.getInteger(R.integer.portfolio_market_value_width);
    
    @Override public String shortTitle() { return CL.get(CL.MV); }

    public MarketValueColumn() {
        super("p.mkt.val", WEIGHT, Gravity.RIGHT, R.id.COLUMN_6, new String[]{L.getString(R.string.MARKET_VALUE)});
        configurable(this);
    }

    @Override protected PortfolioMarketDataViewHolder createMarketDataViewHolder(View v) {
        return new PortfolioMarketDataViewHolder(v, cellResourceId(), weight()) {
            @Override protected String getValue(Position position) {
                return position.marketValue();
            }
        };
    }
    
    public static Column<? extends BaseTableRow> configurable() {
        return configurable(new MarketValueColumn());
    }

    @Override public long getMktDataField() { return MktDataField.MARKET_VALUE; }
}
