/*
 * Shows each position's bid price in a right-aligned portfolio column tied to the bid-price data
 * field. On every refresh, the view holder first passes the row's cash-price support, its TextView
 * and the current text to PriceRenderer.prepare. It then runs the base update.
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

public class PortfolioBidColumn extends PortfolioMarketColumn {
    /**
     * A static final weight, read from resources once per class load and shared by all instances.
     */
    private static final int WEIGHT = L.getInteger(R.integer.portfolio_bid_width);

    public PortfolioBidColumn() {
        super("p.bid", WEIGHT, Gravity.RIGHT, R.id.COLUMN_6, new String[]{L.getString(R.string.BID)});
        configurable(this);
    }

    @Override protected PortfolioMarketDataViewHolder createMarketDataViewHolder(View v) {
        return new PortfolioMarketDataViewHolder(v, cellResourceId(), weight()) {
            @Override protected String getValue(Position position) {
                return position.bid();
            }
            
            // The order matters: prepare runs on the TextView before super.update, so the base
            // update works on the prepared view.
            @Override protected void update(BaseTableRow row, int mode) {
                TextView tv = textView();
                PriceRenderer.prepare(getCashPriceSupport(row), tv, getText(row));
                super.update(row, mode);
            }
        };
    }
    
    public static Column<? extends BaseTableRow> configurable() {
        return configurable(new PortfolioBidColumn());
    }

    @Override public long getMktDataField() { return MktDataField.BID_PRICE; }
}
