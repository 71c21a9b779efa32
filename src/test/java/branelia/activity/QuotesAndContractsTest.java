package branelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import branelia.AppTestRunner;
import branelia.R;
import branelia.StandInSession;
import branelia.activity.contractdetails.ContractDetailsActivity;
import branelia.activity.selectcontract.QueryContractActivity;
import branelia.shared.chart.ChartView;
import control.Record;

/** Jobs 18, 19, 20: search a symbol, open its contract details, see its quote move and its chart drawn. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuotesAndContractsTest extends PaidSession {

    @Test
    public void searchOpensDetailsWithMovingQuoteAndChart() throws Exception {
        QueryContractActivity search = open(QueryContractActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QueryContractActivity.class));
        StandInSession.searchAndTapFirst(search, "AAPL");
        ContractDetailsActivity details = open(ContractDetailsActivity.class, started(search, ContractDetailsActivity.class));
        Record record = control.Control.instance().getRecord("265598@SMART");
        // the quote's fields and the contract details come from the socket thread, field by field
        await("a quote", () -> record.bidPrice() != null && record.lastPrice() != null && record.volume() != null);
        await("the contract details", () -> record.contractDetails() != null);
        assertEquals("AAPL", record.contractDetails().underlying());
        String volume = record.volume();
        await("the quote to move", () -> !volume.equals(record.volume()));
        assertFalse(details.isFinishing());

        ChartView chart = (ChartView) ((ViewGroup) details.findViewById(R.id.chart_area)).getChildAt(0);
        await("the chart drawn", () -> chart.bitmap() != null);
    }

    /** a search the server refuses goes out again from the keyboard's search key, the text unchanged */
    @Test
    public void refusedSearchCanBeSentAgain() throws Exception {
        QueryContractActivity search = open(QueryContractActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QueryContractActivity.class));
        EditText text = search.findViewById(R.id.query_text);
        text.setText("NOSUCH");
        search.findViewById(R.id.search_btn).performClick();
        await("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("NOSUCH"));
        ShadowToast.reset();
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await("the refusal again", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("NOSUCH"));
    }
}
