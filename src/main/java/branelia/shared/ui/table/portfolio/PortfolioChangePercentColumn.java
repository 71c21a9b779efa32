/*
 * Shows each position's percent change in a right-aligned portfolio column tied to the
 * change-percent data field. Its view holder picks text colors in two paths, the normal color and
 * the show-mode color. In both paths a frozen color from frozenColorIfNeeded takes priority.
 * Otherwise the normal color is derived from the value and the show-mode color is left to the base
 * holder.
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
import branelia.shared.util.BaseUIUtil;

public class PortfolioChangePercentColumn extends PortfolioMarketColumn {
    private static final int WEIGHT = L.getInteger(R.integer.portfolio_change_percent_width);

    @Override public String shortTitle() { return L.getString(R.string.PCT_CHANGE); }

    public PortfolioChangePercentColumn() {
        // This column uses the COLUMN_4 cell id, while most sibling portfolio columns here use
        // COLUMN_6.
        super("p.ch.pct", WEIGHT, Gravity.RIGHT, R.id.COLUMN_4, new String[]{L.getString(R.string.PCT_CHANGE_FULL)});
        configurable(this);
    }

    @Override protected PortfolioMarketDataViewHolder createMarketDataViewHolder(View v) {
        return new PortfolioMarketDataViewHolder(v, cellResourceId(), weight()) {
            @Override protected String getValue(Position position) {
                return position.changePercent();
            }

            // Integer.MAX_VALUE from frozenColorIfNeeded is read as no frozen color. Only then is
            // the color derived from the displayed text by BaseUIUtil.getMarketTextColor.
            @Override protected int getFgColor(BaseTableRow row) {
                int fgColor = frozenColorIfNeeded(row);
                if (fgColor == Integer.MAX_VALUE) {
                    fgColor = BaseUIUtil.getMarketTextColor(getText(row));
                }
                return fgColor;
            }
            
            // Applies the same frozen-color override in show mode. Otherwise the base show-mode
            // color for this mode is kept.
            @Override protected int showModeFgColor(BaseTableRow row, int mode) {
                int fgColor = frozenColorIfNeeded(row);
                if (fgColor == Integer.MAX_VALUE) {
                    fgColor = super.showModeFgColor(row, mode);
                }
                return fgColor;
            }
        };
    }
    
    public static Column<? extends BaseTableRow> configurable() {
        return configurable(new PortfolioChangePercentColumn());
    }

    @Override public long getMktDataField() { return MktDataField.CHANGE_PERCENT; }
}
