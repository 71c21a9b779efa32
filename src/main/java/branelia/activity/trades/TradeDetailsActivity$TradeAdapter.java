package branelia.activity.trades;

import android.app.Activity;
import android.widget.ListView;

import branelia.shared.ui.table.TableAdapter;

public class TradeDetailsActivity$TradeAdapter extends TableAdapter {
    private final ListView listView;

    /**
     * Must be built after setContentView: it finds the list in the activity's layout and attaches
     * itself as that list's adapter. The table has one detail column.
     */
    public TradeDetailsActivity$TradeAdapter( Activity activity) {
        super( activity, 
               2130903275, 
               0,
               new TradeDetailsActivity$TradeDetailColumn( new String[0]));
        listView = (ListView)activity.findViewById(2131428230);
        listView.setAdapter(this);
    }
}
