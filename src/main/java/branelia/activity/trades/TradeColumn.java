/*
 * Column that renders a whole trades row in one cell. It shows either a no-data message or the
 * trade's data area, optionally with a company name. Whether the company name is shown, and
 * whether its market-data field is requested, both follow Config.INSTANCE.showCompanyName(). That
 * setting is read fresh on every call, so a change takes effect on the next update.
 */
package branelia.activity.trades;

import amc.table.BaseTableRow;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import branelia.R;
import branelia.shared.persistent.Config;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.IMktDataColumn;
import branelia.shared.ui.table.ViewHolder;

public class TradeColumn extends Column implements IMktDataColumn {
    public TradeColumn(String[] title) {
        super( 100,
               Gravity.CENTER_VERTICAL, 
               R.id.column_0,
               title);
    }

    @Override public ViewHolder createViewHolder( View container) {
        return new TradesViewHolder( container);
    }

    @Override public long getMktDataField() {
        // the company name field is only requested when it is shown
        return Config.INSTANCE.showCompanyName() ? 16384L : 0L; 
    }

    static class TradesViewHolder extends ViewHolder {

        /**
         * The views are looked up once per container, and update needs the layout to contain all
         * three ids.
         */
        public TradesViewHolder(View container) {
            super( container);
            dataContainer = container.findViewById( R.id.cell_container);
            companyNameView = (TextView)container.findViewById( R.id.DESCRIPTION);
            noDataView = (TextView)container.findViewById(R.id.trades_no_data);
        }

        private View dataContainer;
        private TextView companyNameView;
        private TextView noDataView;

        @Override public void update(BaseTableRow row) {
            // Rows of other types leave all three views untouched.
            if (row instanceof TradesTableRow) {
                // A NoDataRow carries a title that is shown instead of trade data.
                boolean noData = (row instanceof TradesTableRow.NoDataRow); 
                if (noData) {
                    String title = ((TradesTableRow.NoDataRow)row).title();
                    noDataView.setText(title);
                    companyNameView.setVisibility(View.GONE);
                }

                // In debug mode this branch also runs for a NoDataRow. NoDataRow is itself a
                // TradesTableRow, so the cast holds, and the company-name visibility set here
                // overrides the GONE set just above.
                if (    !noData  
                     || BaseTradeColumn.debugMode) { 
                    TradesTableRow trade = (TradesTableRow)row;
                    boolean showCompanyName = Config.INSTANCE.showCompanyName();
                    companyNameView.setVisibility( !showCompanyName
                                                       ? View.GONE
                                                       : View.VISIBLE);
                    if (showCompanyName) {
                        companyNameView.setText( trade.getCompanyName());
                    }
                }
                // The two visibilities are always opposite: the message shows exactly when the row
                // is a NoDataRow, and the data container shows otherwise.
                noDataView.setVisibility( !noData 
                                              ? View.GONE
                                              : View.VISIBLE);
                dataContainer.setVisibility( noData 
                                              ? View.GONE
                                              : View.VISIBLE);
            }
        }
    }
}
