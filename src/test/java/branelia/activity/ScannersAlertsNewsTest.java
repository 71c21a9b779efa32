/*
 * Exercises scanners, alerts and news end to end through their screens under Robolectric, with
 * each test driving taps and then polling with await until the session's asynchronous data shows.
 * The scanner test finds the gainers scanner among the list's rows and checks its ranking and live
 * price updates. The alert tests go from a condition, through the contract search, to a saved
 * alert that triggers, and check the result of the message editor. The news tests buy a contract
 * first, because the portfolio news is expected to list headlines of held contracts only. Results
 * between screens are passed by hand with receiveResult followed by a main-looper idle.
 */
package branelia.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import amc.datamodel.orders.AlertRow;
import amc.scanner.ScannerQuoteRow;
import branelia.AppTestRunner;
import branelia.R;
import branelia.StandInSession;
import branelia.activity.alerts.AlertEditActivity;
import branelia.activity.alerts.AlertEditMessageActivity;
import branelia.activity.alerts.AlertsListActivity;
import branelia.activity.alerts.ConditionEditActivity;
import branelia.activity.news.NewsDetailsActivity;
import branelia.activity.news.NewsListActivity;
import branelia.activity.scanners.ScannerActivity;
import branelia.activity.scanners.ScannersListActivity;
import branelia.activity.selectcontract.ContractSelectActivity;
import branelia.activity.selectcontract.QueryContractActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.news.NewsRow;
import branelia.shared.persistent.Config;
import scanner.ScannerRecord;
import scanner.ScannerRow;

/** Jobs 23-24 (scanners), 38-41 (alerts), 43-44 (news) against the stand-in's scanners, alerts and news. */
@RunWith(AppTestRunner.class)
public class ScannersAlertsNewsTest extends TradingSession {

    /** a new process starts without the subscriptions of the previous test (an open article's would stop the next start) */
    @After
    public void dropSubscriptions() {
        SubscriptionMgr.cleanupSubscriptions(null);
    }

    @Test
    public void scannerRunsAndListsRankedResults() throws Exception {
        ScannersListActivity list = open(ScannersListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScannersListActivity.class));
        ListView scanners = list.findViewById(R.id.scanners_list);
        // A one-element array lets the lambda given to await record the index; -1 means not found
        // yet.
        int[] gainers = {-1};
        await("the predefined scanners", () -> {
            for (int i = 0; i < scanners.getAdapter().getCount(); i++) {
                ScannerRow row = (ScannerRow) scanners.getAdapter().getItem(i);
                // Auxiliary rows are skipped, and if several rows match, the last one wins.
                if (!row.auxiliary() && "Top % Gainers".equals(row.scanner().scannerContent().name())) {
                    gainers[0] = i;
                }
            }
            return gainers[0] >= 0;
        });

        // Clicks by position without a row view; the intent this starts is then read from the
        // list's shadow.
        scanners.performItemClick(null, gainers[0], 0);
        ScannerActivity scan = open(ScannerActivity.class, started(list, ScannerActivity.class));
        ListView results = scan.findViewById(R.id.quotes_list);
        await("the scan results", () -> results.getAdapter().getCount() > 1);
        ScannerQuoteRow first = (ScannerQuoteRow) results.getAdapter().getItem(0);
        ScannerQuoteRow second = (ScannerQuoteRow) results.getAdapter().getItem(1);
        // Compares the scan's own percent field of the first two rows; percent() strips the plus
        // and percent signs, so "+3.5%" gives 3.5 and "-1.2%" gives -1.2.
        assertTrue("ranked by % change", percent(((ScannerRecord) first.record()).scanData()) >= percent(((ScannerRecord) second.record()).scanData()));
        // the rows' quotes come after the scan's rows
        await("the row's price", () -> first.record().lastPrice() != null);
        // Captured only after the first price arrives, so the next wait needs a real change rather
        // than the first value.
        String last = first.record().lastPrice();
        await("the row's price to move", () -> !last.equals(first.record().lastPrice()));
    }

    @Test
    public void alertCreatedShowsInTheListAndTriggers() throws Exception {
        Config.INSTANCE.email("trader1@example.com");
        AlertEditActivity editor = open(AlertEditActivity.class, new Intent(RuntimeEnvironment.getApplication(), AlertEditActivity.class));
        editor.findViewById(R.id.text_view_add).performClick();
        // The add tap shows a list dialog of condition types; the wait requires both that the
        // latest dialog is an AlertDialog and that its list exists before item 0 is clicked.
        await("the condition types", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent conditionEditor = started(editor, ConditionEditActivity.class);
        // Built through a controller so that it can be paused and resumed around the contract
        // search's result.
        ActivityController<ConditionEditActivity> conditionController = Robolectric.buildActivity(ConditionEditActivity.class, conditionEditor).setup();
        ConditionEditActivity condition = conditionController.get();
        // a price condition with no contract yet opens the contract search at once
        Intent toSearch = started(condition, QueryContractActivity.class);
        ActivityController<QueryContractActivity> searchController = Robolectric.buildActivity(QueryContractActivity.class, toSearch).setup();
        QueryContractActivity search = searchController.get();
        StandInSession.searchAndTapFirst(search, "IBM");
        // IBM trades on two exchanges: the app asks which one, the first is offered
        StandInSession.doneOnSelection(searchController, started(search, ContractSelectActivity.class));
        // The search finishes once a contract is chosen, and only then are its result code and
        // data set.
        await("the contract chosen", search::isFinishing);
        // Pause, deliver, resume follows how Android hands a result to an activity that was
        // covered, so the condition screen handles it as it would on a device.
        conditionController.pause();
        shadowOf(condition).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        conditionController.resume();
        Button price = condition.findViewById(R.id.button_price);
        // The price button stays disabled until the contract's order rules arrive.
        await("the price from the order rules", price::isEnabled);
        // "IBM price <= the offered price", the other side of the market: true at once
        ((Spinner) condition.findViewById(R.id.spinner_operator)).setSelection(1);
        // Done finishes the condition screen with the condition as its result, which the editor
        // then receives.
        condition.findViewById(R.id.button_done).performClick();
        assertTrue(condition.isFinishing());
        shadowOf(editor).receiveResult(conditionEditor, shadowOf(condition).getResultCode(), shadowOf(condition).getResultIntent());
        shadowOf(getMainLooper()).idle();
        // The editor finishes only once the save completes, hence the wait instead of an immediate
        // check.
        shadowOf(editor).clickMenuItem(R.id.create_alert_menu);
        await("the alert saved", editor::isFinishing);

        AlertsListActivity alerts = open(AlertsListActivity.class, new Intent(RuntimeEnvironment.getApplication(), AlertsListActivity.class));
        ListView list = alerts.findViewById(R.id.live_orders_list);
        // the alert, then the list's "add" row
        await("the alert in the list", () -> list.getAdapter().getCount() == 2);
        AlertRow row = (AlertRow) list.getAdapter().getItem(0);
        assertEquals("IBM", row.name());
        // The row is read again on every poll, and a triggered alert's text is expected to become
        // "!".
        await("the alert triggered", () -> "!".equals(((AlertRow) list.getAdapter().getItem(0)).getText()));
        await("the user told", () -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            // Only a dialog that is still showing counts, so an older, dismissed dialog cannot
            // satisfy the wait.
            TextView text = shown == null || !shown.isShowing() ? null : shown.findViewById(R.id.label);
            return text != null && text.getText().toString().startsWith("Alert IBM triggered");
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void messageEditorOkBringsTheTextBackToTheAlert() throws Exception {
        AlertEditActivity editor = open(AlertEditActivity.class, new Intent(RuntimeEnvironment.getApplication(), AlertEditActivity.class));
        editor.findViewById(R.id.text_message_holder).performClick();
        Intent toMessage = started(editor, AlertEditMessageActivity.class);
        AlertEditMessageActivity message = open(AlertEditMessageActivity.class, toMessage);
        ((EditText) message.findViewById(R.id.edit_alert_message)).setText("Time to look at IBM");
        ((EditText) message.findViewById(R.id.edit_email)).setText("alerts@example.com");
        // OK finishes the message editor and sets its result; the text reaches the alert editor
        // only through the receiveResult and idle that follow.
        message.findViewById(R.id.btn_ok).performClick();
        assertTrue(message.isFinishing());
        shadowOf(editor).receiveResult(toMessage, shadowOf(message).getResultCode(), shadowOf(message).getResultIntent());
        shadowOf(getMainLooper()).idle();
        assertEquals("Time to look at IBM", ((TextView) editor.findViewById(R.id.text_message)).getText().toString());
        // The address is checked in the config, not on screen, so OK must store it there.
        assertEquals("alerts@example.com", Config.INSTANCE.email());
    }

    @Test
    public void portfolioNewsListsHeldContractsHeadlinesAndOpensArticle() throws Exception {
        // hold IBM: buy it from its contract details at the ticket's default price
        buyIbm();

        NewsListActivity news = open(NewsListActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class));
        ListView list = news.findViewById(R.id.live_orders_list);
        int[] found = {-1};
        // Polls until the row with the expected id appears, and keeps its index for the click
        // below.
        await("the IBM headlines", () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                NewsRow row = (NewsRow) list.getAdapter().getItem(i);
                if ("BRN-1002".equals(row.id())) {
                    found[0] = i;
                }
            }
            return found[0] >= 0;
        });
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String id = ((NewsRow) list.getAdapter().getItem(i)).id();
            // Rows without an id are allowed through; every other id must be one of the two
            // headlines of the held contract.
            assertTrue("only news of held contracts: " + id, id == null || id.equals("BRN-1002") || id.equals("BRN-1008"));
        }

        list.performItemClick(null, found[0], 0);
        NewsDetailsActivity article = open(NewsDetailsActivity.class, started(news, NewsDetailsActivity.class));
        WebView page = article.findViewById(R.id.news_web_view);
        // The article is loaded as data with a base URL rather than fetched by URL, so the
        // shadow's last such load is searched for text from the body.
        await("the article", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null
                && shadowOf(page).getLastLoadDataWithBaseURL().data.contains("hybrid cloud platform"));
    }

    /** Job 43: more headlines about the held contracts than a page; the list's last row loads the next page. */
    @Test
    public void portfolioNewsLoadsMoreThanAPage() throws Exception {
        // hold MSFT (23 headlines in stubs/news.txt): buy it from its contract details
        buy("MSFT", "272093@SMART");

        NewsListActivity news = open(NewsListActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class));
        ListView list = news.findViewById(R.id.live_orders_list);
        // 21 rows means a full page of 20 headlines plus the load-more row at index 20.
        await("a page and the load-more row", () -> list.getAdapter().getCount() == 21
                && ((NewsRow) list.getAdapter().getItem(20)).isHasMoreRow());
        // Tapping the load-more row at position 20 asks for the next page.
        list.performItemClick(null, 20, 0);
        // the page older than the last headline, and no load-more row after it
        await("the next page", () -> list.getAdapter().getCount() == 23);
        // 23 rows with no load-more row means 3 more headlines after the first 20; the last row,
        // at index 22, must have the expected id.
        assertEquals("BRN-1030", ((NewsRow) list.getAdapter().getItem(22)).id());
    }

    /**
     * Turns a signed percentage such as "+2.5%" into 2.5; text left without a number makes
     * parseDouble throw NumberFormatException.
     */
    private static double percent(String value) {
        return Double.parseDouble(value.replace("%", "").replace("+", ""));
    }
}
