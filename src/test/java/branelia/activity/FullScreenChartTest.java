package branelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import branelia.AppTestRunner;
import branelia.R;
import branelia.StandInSession;
import branelia.activity.contractdetails.ContractDetailsActivity;
import branelia.app.SubscriptionMgr;
import branelia.chart.FullScreenChartActivity;
import branelia.shared.chart.AddStudyDialog;
import branelia.shared.chart.ChartSettingsDialog;
import branelia.shared.chart.ChartView;
import branelia.shared.chart.StudiesDialog;
import branelia.shared.chart.StudyParamsDialog;

/** Job 20: the chart of a contract found by the search, opened full screen: another period, a bar size from its settings, and technical studies. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenChartTest extends PaidSession {
    private ActivityController<ContractDetailsActivity> details;

    /** A user whose allowed features include the study configuration (stubs/users.txt). */
    @Before
    @Override
    public void startAndLogin() throws Exception {
        server = StandInSession.startStandIn();
        StandInSession.startFromLauncher();
        StandInSession.paidLogin("studies", "study123");
    }

    /** a new process starts without the saved subscriptions of the previous test */
    @After
    public void dropSavedSubscriptions() {
        SubscriptionMgr.cleanupSubscriptions(null);
    }

    /**
     * Another period picked from the period list, and a bar size picked in the chart settings,
     * redraw the chart. The chart settings' studies
     * row asks the server for the studies it offers and opens the studies dialog with the first
     * preselected; Bollinger bands are added with a longer period, and the chart comes back with
     * their lines drawn in the colour the server gave them.
     */
    @Test
    public void otherPeriodAndStudiesRedrawTheChart() throws Exception {
        FullScreenChartActivity full = fullChart();
        ChartView chart = chartView(full.getWindow().getDecorView());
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
        View settingsButton = ((ViewGroup) full.findViewById(R.id.full_screen_chart_buttons)).getChildAt(1);
        settingsButton.performClick();
        ChartSettingsDialog settings = (ChartSettingsDialog) ShadowDialog.getLatestDialog();
        for (int rowId : new int[] {R.id.bar_size_top, R.id.bar_size_bottom}) {
            ViewGroup row = settings.findViewById(rowId);
            for (int i = 0; i < row.getChildCount(); i++) {
                TextView size = (TextView) row.getChildAt(i);
                assertNotEquals("a bar size with its caption", ((ChartSettingsDialog.BarSize) size.getTag()).tag(), size.getText().toString());
            }
        }
        View barSize = ((ViewGroup) settings.findViewById(R.id.bar_size_top)).getChildAt(0);
        String tag = ((ChartSettingsDialog.BarSize) barSize.getTag()).tag();
        Bitmap bars = chart.bitmap();
        barSize.performClick();
        await("the chart redrawn in " + tag + " bars", () -> chart.bitmap() != bars && period.getText().toString().startsWith(tag));

        // the settings' studies row
        settingsButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.studies_container).performClick();
        await("the studies dialog", () -> ShadowDialog.getLatestDialog() instanceof StudiesDialog);
        Dialog studies = ShadowDialog.getLatestDialog();
        assertEquals(List.of("SMA(20)"), names(studies.findViewById(R.id.studies_holder)));

        studies.findViewById(R.id.add_study).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        assertEquals(AddStudyDialog.class, add.getClass());
        ViewGroup offered = add.findViewById(R.id.studies_holder);
        assertEquals(List.of("Simple moving average", "Exponential moving average", "Bollinger bands"), names(offered));
        offered.getChildAt(2).findViewById(R.id.study_container).performClick();
        Dialog params = ShadowDialog.getLatestDialog();
        assertEquals(StudyParamsDialog.class, params.getClass());
        View periodRow = ((ViewGroup) params.findViewById(R.id.params_holder)).getChildAt(0);
        assertEquals("20", ((EditText) periodRow.findViewById(R.id.value)).getText().toString());
        periodRow.findViewById(R.id.plus).performClick();
        params.findViewById(R.id.btn_done).performClick();
        await("the bands with the longer period added", () -> names(studies.findViewById(R.id.studies_holder)).equals(List.of("SMA(20)", "BB(21,2.0)")));

        Bitmap before = chart.bitmap();
        studies.findViewById(R.id.btn_done).performClick();
        // the full chart comes back with the bands, drawn in the colour the server gave them (#8C1EB4)
        await("the bands on the full chart", () -> {
            Bitmap drawn = chart.bitmap();
            return drawn != null && drawn != before && hasColor(drawn, 0xFF8C1EB4);
        });
    }

    /** A press on the contract's chart while it still loads is let by; the chart comes and a tap opens it full screen. */
    @Test
    public void pressWhileTheChartLoads() throws Exception {
        details = Robolectric.buildActivity(ContractDetailsActivity.class, StandInSession.detailsFromSearch("AAPL")).setup();
        ChartView inline = (ChartView) ((ViewGroup) details.get().findViewById(R.id.chart_area)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        inline.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        inline.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        await("the inline chart", () -> inline.bitmap() != null);
        inline.performClick();
        started(details.get(), FullScreenChartActivity.class);
    }

    /** The study names of the dialog's rows. */
    private static List<String> names(ViewGroup rows) {
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            ret.add(((TextView) rows.getChildAt(i).findViewById(R.id.study_name)).getText().toString());
        }
        return ret;
    }

    /** The search's AAPL, its contract details, and a tap on their chart. */
    private FullScreenChartActivity fullChart() throws Exception {
        details = Robolectric.buildActivity(ContractDetailsActivity.class, StandInSession.detailsFromSearch("AAPL")).setup();
        ChartView inline = (ChartView) ((ViewGroup) details.get().findViewById(R.id.chart_area)).getChildAt(0);
        await("the inline chart", () -> inline.bitmap() != null);
        inline.performClick();

        FullScreenChartActivity full = open(FullScreenChartActivity.class, started(details.get(), FullScreenChartActivity.class));
        ChartView chart = chartView(full.getWindow().getDecorView());
        await("the full-screen chart", () -> chart.bitmap() != null);
        return full;
    }

    private static boolean hasColor(Bitmap bitmap, int color) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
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
