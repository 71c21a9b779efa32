/*
 * Shows each position's low value, from Position.low(), in a right-aligned portfolio column tied
 * to the low data field. On every update the view holder prepares its TextView through
 * PriceRenderer using the row's cash-price support and text, then defers to the base update.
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

public class PortfolioLowColumn extends PortfolioMarketColumn {
    /**
     * Static final, read from an integer resource once when the class loads.
     */
    private static final int WEIGHT = L.getInteger(R.integer.portfolio_low_width);

    public PortfolioLowColumn() {
        super("p.low", WEIGHT, Gravity.RIGHT, R.id.COLUMN_6, new String[]{L.getString(R.string.LOW)});
        configurable(this);
    }

    @Override protected PortfolioMarketDataViewHolder createMarketDataViewHolder(View v) {
        return new PortfolioMarketDataViewHolder(v, cellResourceId(), weight()) {
            @Override protected String getValue(Position position) {
                return position.low();
            }
            
            // The prepare step comes before super.update, so the base update works on the TextView
            // PriceRenderer has just prepared.
            @Override protected void update(BaseTableRow row, int mode) {
                TextView tv = textView();
                PriceRenderer.prepare(getCashPriceSupport(row), tv, getText(row));
                super.update(row, mode);
            }
        };
    }
    
    public static Column<? extends BaseTableRow> configurable() {
        return configurable(new PortfolioLowColumn());
    }

    @Override public long getMktDataField() { return MktDataField.LOW; }
}
