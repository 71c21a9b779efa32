package branelia.activity.trades;

import android.app.Activity;
import android.widget.ListView;

import branelia.R;
import branelia.shared.ui.table.TableAdapter;

public class TradeDetailsActivity$TradeAdapter extends TableAdapter {
    private final ListView listView;

    /**
     * Must be built after setContentView: it finds the list in the activity's layout and attaches
     * itself as that list's adapter. The table has one detail column.
     */
    public TradeDetailsActivity$TradeAdapter( Activity activity) {
        super( activity, 
               R.layout.trade_details_row, 
               0,
               new TradeDetailsActivity$TradeDetailColumn( new String[0]));
        listView = (ListView)activity.findViewById(R.id.trade_details_list);
        listView.setAdapter(this);
    }
}
