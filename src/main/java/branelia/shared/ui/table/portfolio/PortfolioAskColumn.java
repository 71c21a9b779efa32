/*
 * Shows each position's ask price in a right-aligned portfolio column tied to the ask-price data
 * field. Before each refresh, the cell's view holder hands the row's cash-price support, its
 * TextView and the current cell text to PriceRenderer.prepare. It then leaves the rest of the
 * update to the base holder.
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

public class PortfolioAskColumn extends PortfolioMarketColumn {
    /**
     * Loaded once at class initialisation from an integer resource and shared by all instances.
     */
    private static final int WEIGHT = L.getInteger(R.integer.portfolio_ask_width);

    public PortfolioAskColumn() {
        super("p.ask", WEIGHT, Gravity.RIGHT, R.id.COLUMN_6, new String[]{L.getString(R.string.ASK)});
        configurable(this);
    }

    @Override protected PortfolioMarketDataViewHolder createMarketDataViewHolder(View v) {
        return new PortfolioMarketDataViewHolder(v, cellResourceId(), weight()) {
            @Override protected String getValue(Position position) {
                return position.ask();
            }
            
            // PriceRenderer.prepare runs first and super.update second, so the base update always
            // sees a TextView already prepared for this row.
            @Override protected void update(BaseTableRow row, int mode) {
                TextView tv = textView();
                PriceRenderer.prepare(getCashPriceSupport(row), tv, getText(row));
                super.update(row, mode);
            }
        };
    }
    
    public static Column<? extends BaseTableRow> configurable() {
        return configurable(new PortfolioAskColumn());
    }

    @Override public long getMktDataField() { return MktDataField.ASK_PRICE; }
}
