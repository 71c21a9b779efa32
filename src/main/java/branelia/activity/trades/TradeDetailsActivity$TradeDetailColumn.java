package branelia.activity.trades;

import android.view.View;

import branelia.R;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.ViewHolder;

/**
 * Single column of the details list. Its holder shows each row's name and value.
 */
public class TradeDetailsActivity$TradeDetailColumn extends Column  {
    public TradeDetailsActivity$TradeDetailColumn(String[] data) {
        super( 100,
               3,
               R.id.column_0,  
               data);
    }

    @Override public ViewHolder createViewHolder( View view) {
        return new TradeDetailsActivity$TradeDetailColumn$TradeViewHolder( view);
    }
}
