/*
 * Shows each position's ask size, taken from Position.askSize(), in a right-aligned portfolio
 * column tied to the ask-size data field. The view holder overrides only getValue, so rendering,
 * coloring and highlighting follow PortfolioMarketDataViewHolder unchanged.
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

public class PortfolioAskSizeColumn extends PortfolioMarketColumn {
    /**
     * Read once from resources when the class loads, then used for every instance's layout weight.
     */
    private static final int WEIGHT = L.getInteger(R.integer.portfolio_ask_size_width);

    @Override public String shortTitle() { return L.getString(R.string.ASK_SZ); }

    public PortfolioAskSizeColumn() {
        super("p.ask.sz", WEIGHT, Gravity.RIGHT, R.id.COLUMN_6, new String[]{L.getString(R.string.ASK_SIZE)});
        configurable(this);
    }

    @Override protected PortfolioMarketDataViewHolder createMarketDataViewHolder(View v) {
        return new PortfolioMarketDataViewHolder(v, cellResourceId(), weight()) {
            @Override protected String getValue(Position position) {
                return position.askSize();
            }
        };
    }
    
    public static Column<? extends BaseTableRow> configurable() {
        return configurable(new PortfolioAskSizeColumn());
    }

    @Override public long getMktDataField() { return MktDataField.ASK_SIZE; }
}
