/*
 * Shows each position's average price in a right-aligned portfolio column tied to the
 * average-price data field. Its view holder prepares the TextView through PriceRenderer before
 * each base update. It colors the text from the value unless a frozen color applies, and it turns
 * off value highlighting and asks for delayed display.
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
import branelia.shared.util.BaseUIUtil;

public class PortfolioAveragePriceColumn extends PortfolioMarketColumn {
    private static final int WEIGHT = L.getInteger(R.integer.portfolio_avg_price_width);

    @Override public String shortTitle() { return L.getString(R.string.AVG_PX); }

    public PortfolioAveragePriceColumn() {
        super("p.avg.price", WEIGHT, Gravity.RIGHT, R.id.COLUMN_6, new String[]{L.getString(R.string.AVG_PRICE)});
        configurable(this);
    }

    @Override protected PortfolioMarketDataViewHolder createMarketDataViewHolder(View v) {
        return new PortfolioMarketDataViewHolder(v, cellResourceId(), weight()) {
            @Override protected String getValue(Position position) {
                return position.avgPrice();
            }

            // Preparation must come before super.update, so the base update runs on a TextView
            // that PriceRenderer has already set up for this row.
            @Override protected void update(BaseTableRow row, int mode) {
                TextView tv = textView();
                PriceRenderer.prepare(getCashPriceSupport(row), tv, getText(row));
                super.update(row, mode);
            }

            // The code treats Integer.MAX_VALUE from frozenColorIfNeeded as meaning no frozen
            // color. Only in that case does BaseUIUtil.getMarketTextColor pick the color from the
            // cell text.
            @Override protected int getFgColor(BaseTableRow row) { 
                int fgColor = frozenColorIfNeeded(row);
                if (fgColor == Integer.MAX_VALUE) {
                    fgColor = BaseUIUtil.getMarketTextColor(getText(row));
                }
                return fgColor;
            }
            
            @Override protected boolean highlightValues() { return false; }// prevents highlighting
            
            // Returns true for every row, so the base holder always takes its delayed display path
            // for this column.
            @Override
            protected boolean forceDelayedDisplay() {
                return true;
            }
        };
    }
    
    public static Column<? extends BaseTableRow> configurable() {
        return configurable(new PortfolioAveragePriceColumn());
    }

    @Override public long getMktDataField() { return MktDataField.AVERAGE_PRICE; }
}
