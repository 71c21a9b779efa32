package branelia.activity.trades;

import android.view.View;

import branelia.R;
import branelia.shared.persistent.Config;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.IMktDataColumn;
import branelia.shared.ui.table.ViewHolder;

/**
 * Leading column with a fixed layout. Its holder shows the company name or a no-data message
 * rather than per-trade text.
 */
public class TradeColumn extends Column implements IMktDataColumn {
    public TradeColumn(String[] title) {
        super( 100,
               16, 
               R.id.column_0,
               title);
    }

    @Override public ViewHolder createViewHolder( View container) {
        return new TradeColumn$TradesViewHolder( container);
    }

    @Override public long getMktDataField() {
        // the company name field is only requested when it is shown
        return Config.INSTANCE.showCompanyName() ? 16384L : 0L; 
    }
}
