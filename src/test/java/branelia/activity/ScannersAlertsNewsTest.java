package branelia.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import branelia.AppTestRunner;
import branelia.R;
import branelia.activity.scanners.ScannerActivity;
import branelia.activity.scanners.ScannersListActivity;
import amc.scanner.ScannerQuoteRow;
import scanner.ScannerRecord;
import scanner.ScannerRow;

/** Jobs 23-24 (scanners), 38-39 (alerts), 43-44 (news) against the stand-in's scanners, alerts and news. */
@RunWith(AppTestRunner.class)
public class ScannersAlertsNewsTest extends PaidSession {

    @Test
    public void scannerRunsAndListsRankedResults() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ScannersListActivity list = open(ScannersListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScannersListActivity.class));
        ListView scanners = list.findViewById(R.id.scanners_list);
        int[] gainers = {-1};
        await("the predefined scanners", () -> {
            for (int i = 0; i < scanners.getAdapter().getCount(); i++) {
                ScannerRow row = (ScannerRow) scanners.getAdapter().getItem(i);
                if (!row.auxiliary() && "Top % Gainers".equals(row.scanner().scannerContent().name())) {
                    gainers[0] = i;
                }
            }
            return gainers[0] >= 0;
        });

        scanners.performItemClick(null, gainers[0], 0);
        ScannerActivity scan = open(ScannerActivity.class, started(list, ScannerActivity.class));
        ListView results = scan.findViewById(R.id.quotes_list);
        await("the scan results", () -> results.getAdapter().getCount() > 1);
        ScannerQuoteRow first = (ScannerQuoteRow) results.getAdapter().getItem(0);
        ScannerQuoteRow second = (ScannerQuoteRow) results.getAdapter().getItem(1);
        assertTrue("ranked by % change", percent(((ScannerRecord) first.record()).scanData()) >= percent(((ScannerRecord) second.record()).scanData()));
        String last = first.record().lastPrice();
        await("the row's price to move", () -> !last.equals(first.record().lastPrice()));
    }

    private static double percent(String value) {
        return Double.parseDouble(value.replace("%", "").replace("+", ""));
    }
}
