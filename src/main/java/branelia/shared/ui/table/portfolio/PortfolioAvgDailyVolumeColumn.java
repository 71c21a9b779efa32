/*
 * Shows each position's average daily volume, from Position.avgDailyVol(), in a right-aligned
 * portfolio column tied to the average-daily-volume data field. The view holder overrides only
 * getValue, so all other display behaviour comes from PortfolioMarketDataViewHolder.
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

public class PortfolioAvgDailyVolumeColumn extends PortfolioMarketColumn {
    /**
     * Initialised once when the class loads from an integer resource, so changing it needs a
     * resource change, not code.
     */
    private static final int WEIGHT = L.getInteger(R.integer.portfolio_avg_daily_volume_width);

    @Override public String shortTitle() { return L.getString(R.string.AVG_VOL); }
    
    public PortfolioAvgDailyVolumeColumn() {
        super("p.avg.vol", WEIGHT, Gravity.RIGHT, R.id.COLUMN_6, new String[]{L.getString(R.string.AVG_DAILY_VOLUME)});
        configurable(this);
    }

    @Override protected PortfolioMarketDataViewHolder createMarketDataViewHolder(View v) {
        return new PortfolioMarketDataViewHolder(v, cellResourceId(), weight()) {
            @Override protected String getValue(Position position) {
                return position.avgDailyVol();
            }
        };
    }
    
    public static Column<? extends BaseTableRow> configurable() {
        return configurable(new PortfolioAvgDailyVolumeColumn());
    }

    @Override public long getMktDataField() { return MktDataField.AVG_DAILY_VOL; }
}
