package branelia.activity;

import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import branelia.AppTestRunner;
import branelia.R;
import branelia.activity.contractdetails.ContractDetailsActivity;
import branelia.chart.FullScreenChartActivity;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;
import branelia.shared.chart.ChartSettingsDialog;
import branelia.shared.chart.ChartView;

/** Job 20: the contract's chart opened full screen redraws for another period picked from its list, and for a bar size picked in its settings. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenChartTest extends PaidSession {

    @Test
    public void otherPeriodRedrawsTheChart() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContractDetailsActivity.class);
        intent.putExtra("branelia.contractdetails.data", new ContractSelectedParcelable("265598@SMART", "AAPL",
                "APPLE INC", "STK", null, "AAPL", "AAPL", null, "NASDAQ"));
        ContractDetailsActivity details = open(ContractDetailsActivity.class, intent);
        ChartView inline = (ChartView) ((ViewGroup) details.findViewById(R.id.chart_area)).getChildAt(0);
        await("the inline chart", () -> inline.bitmap() != null);
        inline.performClick();

        FullScreenChartActivity full = open(FullScreenChartActivity.class, started(details, FullScreenChartActivity.class));
        ChartView chart = chartView(full.getWindow().getDecorView());
        await("the full-screen chart", () -> chart.bitmap() != null);
        Button period = full.findViewById(R.id.btn_time_period_or_bar_size);
        String shown = period.getText().toString();
        Bitmap first = chart.bitmap();

        period.performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.time_period_bar_size_list_view);
        int other = 0;
        while (shown.startsWith(choices.getAdapter().getItem(other).toString())) {
            other++;
        }
        choices.performItemClick(null, other, 0);
        String picked = choices.getAdapter().getItem(other).toString();
        await("the chart redrawn for " + picked, () -> chart.bitmap() != first && period.getText().toString().startsWith(picked));
        assertNotEquals(shown, period.getText().toString());

        // the settings button under the chart opens the chart settings; a bar size picked there redraws the chart
        ((ViewGroup) full.findViewById(R.id.full_screen_chart_buttons)).getChildAt(1).performClick();
        ChartSettingsDialog settings = (ChartSettingsDialog) ShadowDialog.getLatestDialog();
        View barSize = ((ViewGroup) settings.findViewById(R.id.bar_size_top)).getChildAt(0);
        String tag = ((ChartSettingsDialog.BarSize) barSize.getTag()).tag();
        Bitmap before = chart.bitmap();
        barSize.performClick();
        await("the chart redrawn in " + tag + " bars", () -> chart.bitmap() != before && period.getText().toString().startsWith(tag));
    }

    private static ChartView chartView(View v) {
        if (v instanceof ChartView) {
            return (ChartView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ChartView found = chartView(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
