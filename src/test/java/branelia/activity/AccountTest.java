/*
 * Opens the account screen, waits until its list holds a Net Liquidation row, and checks that the
 * row's value parses to a number above zero.
 */
package branelia.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import amc.datamodel.account.AccountBaseRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import branelia.AppTestRunner;
import branelia.R;
import branelia.activity.account.AccountActivity;

/** Job 28: the account screen shows the values the server sends for the account. */
@RunWith(AppTestRunner.class)
public class AccountTest extends PaidSession {

    @Test
    public void accountShowsServerValues() throws Exception {
        AccountActivity account = open(AccountActivity.class, new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class));
        ListView list = account.findViewById(R.id.account_list);
        await("the net liquidation value", () -> netLiquidation(list) != null);
        // Thousands separators are removed first, so "12,345.67" parses as 12345.67; a value that
        // is still not a number throws and fails the test.
        assertTrue(Double.parseDouble(netLiquidation(list).replace(",", "")) > 0);
    }

    /**
     * Returns the value of the first AccountBaseRow named "Net Liquidation", or null while no such
     * row exists, so the await above keeps waiting.
     */
    private static String netLiquidation(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof AccountBaseRow && "Net Liquidation".equals(((AccountBaseRow) row).rowName())) {
                return ((AccountBaseRow) row).value();
            }
        }
        return null;
    }
}
