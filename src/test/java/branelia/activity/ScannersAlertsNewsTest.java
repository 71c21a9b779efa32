package branelia.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import alerts.AlertInfo;
import alerts.ConditionType;
import amc.datamodel.orders.AlertRow;
import amc.scanner.ScannerQuoteRow;
import branelia.AppTestRunner;
import branelia.R;
import branelia.activity.alerts.AlertEditActivity;
import branelia.activity.alerts.AlertsListActivity;
import branelia.activity.alerts.ConditionEditActivity;
import branelia.activity.news.NewsDetailsActivity;
import branelia.activity.news.NewsListActivity;
import branelia.activity.contractdetails.ContractDetailsActivity;
import branelia.activity.orders.OrderEditActivity;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;
import control.Control;
import control.Record;
import branelia.activity.scanners.ScannerActivity;
import branelia.activity.scanners.ScannersListActivity;
import branelia.shared.activity.alerts.ConditionInfoParcelableWrapper;
import branelia.shared.news.NewsRow;
import branelia.shared.persistent.Config;
import scanner.ScannerRecord;
import scanner.ScannerRow;

/** Jobs 23-24 (scanners), 38-39 (alerts), 43-44 (news) against the stand-in's scanners, alerts and news. */
@RunWith(AppTestRunner.class)
public class ScannersAlertsNewsTest extends TradingSession {

    @Test
    public void scannerRunsAndListsRankedResults() throws Exception {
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
        // the rows' quotes come after the scan's rows
        await("the row's price", () -> first.record().lastPrice() != null);
        String last = first.record().lastPrice();
        await("the row's price to move", () -> !last.equals(first.record().lastPrice()));
    }

    @Test
    public void alertCreatedShowsInTheListAndTriggers() throws Exception {
        Config.INSTANCE.email("trader1@example.com");
        AlertEditActivity editor = open(AlertEditActivity.class, new Intent(RuntimeEnvironment.getApplication(), AlertEditActivity.class));
        editor.findViewById(R.id.text_view_add).performClick();
        await("the condition types", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent conditionEditor = started(editor, ConditionEditActivity.class);
        // what the condition editor returns for "IBM price >= 1": true at once
        AlertInfo.ConditionInfo condition = new AlertInfo.ConditionInfo();
        condition.type(ConditionType.CONDITION_PRICE.key());
        condition.conidEx("8314@SMART");
        condition.contractDescription("IBM");
        condition.operator(ConditionType.OPERATOR_MORE_OR_EQUALS);
        condition.value("1");
        condition.logicBind("n");
        shadowOf(editor).receiveResult(conditionEditor, Activity.RESULT_OK, new Intent()
                .putExtra("branelia.activity.alerts.Condition", new ConditionInfoParcelableWrapper(condition))
                .putExtra("branelia.activity.alerts.ConditionBind", "n"));
        shadowOf(getMainLooper()).idle();
        shadowOf(editor).clickMenuItem(R.id.create_alert_menu);
        await("the alert saved", editor::isFinishing);

        AlertsListActivity alerts = open(AlertsListActivity.class, new Intent(RuntimeEnvironment.getApplication(), AlertsListActivity.class));
        ListView list = alerts.findViewById(R.id.live_orders_list);
        // the alert, then the list's "add" row
        await("the alert in the list", () -> list.getAdapter().getCount() == 2);
        AlertRow row = (AlertRow) list.getAdapter().getItem(0);
        assertEquals("IBM", row.name());
        await("the alert triggered", () -> "!".equals(((AlertRow) list.getAdapter().getItem(0)).getText()));
        await("the user told", () -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            TextView text = shown == null || !shown.isShowing() ? null : shown.findViewById(R.id.label);
            return text != null && text.getText().toString().startsWith("Alert IBM triggered");
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void portfolioNewsListsHeldContractsHeadlinesAndOpensArticle() throws Exception {
        // hold IBM: buy it from its contract details at the ticket's default price
        buyIbm();

        NewsListActivity news = open(NewsListActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class));
        ListView list = news.findViewById(R.id.live_orders_list);
        int[] found = {-1};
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
            assertTrue("only news of held contracts: " + id, id == null || id.equals("BRN-1002") || id.equals("BRN-1008"));
        }

        list.performItemClick(null, found[0], 0);
        NewsDetailsActivity article = open(NewsDetailsActivity.class, started(news, NewsDetailsActivity.class));
        WebView page = article.findViewById(R.id.news_web_view);
        await("the article", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null
                && shadowOf(page).getLastLoadDataWithBaseURL().data.contains("hybrid cloud platform"));
    }

    /** Job 43: more headlines about the held contracts than a page; the list's last row loads the next page. */
    @Test
    public void portfolioNewsLoadsMoreThanAPage() throws Exception {
        // hold MSFT (23 headlines in stubs/news.txt): buy it from its contract details
        ContractDetailsActivity details = open(ContractDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ContractDetailsActivity.class).putExtra("branelia.contractdetails.data", new ContractSelectedParcelable("272093@SMART",
                "MSFT", "MICROSOFT CORP", "STK", null, "MSFT", "MSFT", null, "NASDAQ")));
        Record record = Control.instance().getRecord("272093@SMART");
        await("a quote", () -> record.askPrice() != null);
        details.findViewById(R.id.buyButton).performClick();
        OrderEditActivity ticket = open(OrderEditActivity.class, started(details, OrderEditActivity.class));
        await("the order rules", () -> ticket.findViewById(R.id.orderEdit_transmitButton).isEnabled());
        ticket.findViewById(R.id.orderEdit_transmitButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        await("the position", () -> "100".equals(record.position()));

        NewsListActivity news = open(NewsListActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class));
        ListView list = news.findViewById(R.id.live_orders_list);
        await("a page and the load-more row", () -> list.getAdapter().getCount() == 21
                && ((NewsRow) list.getAdapter().getItem(20)).isHasMoreRow());
        list.performItemClick(null, 20, 0);
        // the page older than the last headline, and no load-more row after it
        await("the next page", () -> list.getAdapter().getCount() == 23);
        assertEquals("BRN-1030", ((NewsRow) list.getAdapter().getItem(22)).id());
    }

    private static double percent(String value) {
        return Double.parseDouble(value.replace("%", "").replace("+", ""));
    }
}
