/*
 * Buys 100 of a contract through the inherited order ticket, opens the trades list, taps the one
 * execution and reads its details screen. value() scans the details adapter for the row whose name
 * equals a localized label and returns that row's value, or null when no row matches.
 */
package branelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import branelia.AppTestRunner;
import branelia.R;
import branelia.activity.trades.TradeDetailsActivity;
import branelia.activity.trades.TradeDetailsActivity.TradeTableRow;
import branelia.activity.trades.TradesActivity;

/** Job 33: a fill tapped in the trades list shows its details. */
@RunWith(AppTestRunner.class)
public class TradeDetailsTest extends TradingSession {

    @Test
    public void tradeDetailsShowTheFill() throws Exception {
        buyIbm();
        TradesActivity trades = open(TradesActivity.class, new Intent(RuntimeEnvironment.getApplication(), TradesActivity.class));
        ListView list = trades.findViewById(R.id.twslab_trades_table_list);
        // Both counts must be 1: the adapter holds the one fill, and the list has laid out the row
        // view that the click below passes.
        await("the execution in the trades list", () -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        TradeDetailsActivity details = open(TradeDetailsActivity.class, started(trades, TradeDetailsActivity.class));
        ListView fields = details.findViewById(R.id.trade_details_list);
        await("the trade's fields", () -> fields.getAdapter().getCount() > 5);
        // The size of 100 matches the quantity that buy() waits for as the position.
        assertEquals("100", value(fields, details.getString(R.string.SIZE)));
        assertNotNull(value(fields, details.getString(R.string.PRICE)));
    }

    private static String value(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TradeTableRow row = (TradeTableRow) list.getAdapter().getItem(i);
            if (name.equals(row.name())) {
                return row.value();
            }
        }
        return null;
    }
}
