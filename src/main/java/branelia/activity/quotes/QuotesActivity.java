package branelia.activity.quotes;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import amc.persistent.QuotePersistentItem;

import control.MktDataAvailability;

import branelia.R;
import branelia.activity.base.ColumnsEditorActivity;
import branelia.activity.base.IConditionalNavigationRootActivity;
import branelia.activity.base.IRootActivity;
import branelia.activity.base.MktAvailabilityListActivity;
import branelia.activity.contractdetails.ContractDetailsActivity;
import branelia.activity.quotes.edit.QuotesPageEditActivity;
import branelia.activity.selectcontract.QueryContractActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.ExpandedRowSubscription;
import branelia.shared.activity.base.INavMenuHeaderContainer;
import branelia.shared.activity.quotes.IQuotesAdapter;
import branelia.shared.activity.quotes.IQuotesProvider;
import branelia.shared.activity.quotes.IQuotesSubscription;
import branelia.shared.activity.quotes.IQuotesTableRowListener;
import branelia.shared.activity.quotes.QuotePage;
import branelia.shared.activity.quotes.QuotesPageTracker;
import branelia.shared.activity.quotes.QuotesTableRow;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;
import branelia.shared.i18n.L;
import branelia.shared.ui.PageSwiper;
import branelia.shared.ui.component.HScroll;
import branelia.shared.ui.table.CtExpanderDataProvider;
import branelia.shared.ui.table.BaseTableModelAdapter;
import branelia.shared.ui.table.IFakeRow;
import branelia.shared.util.BaseUIUtil;
import branelia.shared.util.IInputDialogCallback;
import branelia.ui.PageController;
import branelia.ui.table.LayoutManager;
import branelia.util.RootActivityDescription;
import branelia.util.UIUtil;

import scanner.CodeText;

import utils.S;

/**
 * Watchlist screen: the pages of the QuotesPageTracker, one quotes list per page, swiped by
 * QuotesActivity$QuotePageSwiper. The QuotesSubscription keeps rows and listeners while the
 * screen is re-created.
 */
public class QuotesActivity extends MktAvailabilityListActivity
        implements IConditionalNavigationRootActivity, IRootActivity, INavMenuHeaderContainer, IQuotesProvider, PageController.INextPrevPage,
        ExpandedRowSubscription.IExpandedRowDataReceiver {
    public static int branchFlag;
    public static int earlyExitFlag;

    protected IQuotesTableRowListener rowListener;
    protected QuotesSubscription subscription;

    private QuotesActivity$QuotePageSwiper pageSwiper;
    private QuotesActivity$QuotesHeaderAdapter headerAdapter;
    private PageController pageController;
    private QuotesAdapter adapter;
    private ListView listView;
    private HScroll scrollContainer;
    private LayoutInflater inflater;
    private Runnable pendingTask;
    private int saveTarget;

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap on a quote opens its details; the page's other quotes go along for prev/next.
            QuotesTableRow row = adapter.getSortedRowItem(position);
            if (row instanceof IFakeRow) {
                return;
            }
            Intent intent = new Intent(QuotesActivity.this, ContractDetailsActivity.class);
            intent.putExtra("branelia.contractdetails.data", new ContractSelectedParcelable(row.quoteItem()));
            intent.putExtra("branelia.quotes.contracts", pageContracts());
            startActivityForResult(intent, 100);
        }
    };

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The first visible row is what the page saves when it is left.
            saveTarget = firstVisibleItem;
        }
    };

    static QuotesActivity$QuotePageSwiper getPageSwiper(QuotesActivity a) { return a.pageSwiper; }
    static QuotesAdapter getAdapter(QuotesActivity a) { return a.adapter; }
    static void setAdapter(QuotesActivity a, QuotesAdapter ad) { a.adapter = ad; }
    static int getSaveTarget(QuotesActivity a) { return a.saveTarget; }
    static ListView getListView(QuotesActivity a) { return a.listView; }
    static void setListView(QuotesActivity a, ListView lv) { a.listView = lv; }
    static LayoutInflater getInflater(QuotesActivity a) { return a.inflater; }
    static AdapterView.OnItemClickListener getItemClickListener(QuotesActivity a) { return a.itemClickListener; }
    static AbsListView.OnScrollListener getScrollListener(QuotesActivity a) { return a.scrollListener; }
    static void setHorizontalScroll(QuotesActivity a, HScroll h) { a.scrollContainer = h; }
    static HScroll getScrollContainer(QuotesActivity a) { return a.scrollContainer; }
    static void setPendingTask(QuotesActivity a, Runnable r) { a.pendingTask = r; }

    /** Shows the page count and current page in the page controls and the page name as caption. */
    static void refreshPageState(QuotesActivity a) {
        if (a.pageController != null) {
            a.pageController.update(a.currentPageIndex(), a.pageTracker().pagesCount());
        }
        a.headerAdapter.setCaption(a.pageTracker().getPageName(a.pageTracker().currPage()));
    }

    /**
     * Orders the rows as the edited page content names them (conid-exchange keys) and drops the
     * rest; the page's quotes follow the same order. False if a name has no row.
     */
    static boolean syncRows(QuotesActivity a, List rows, String[] names) {
        ArrayList<QuotesTableRow> kept = new ArrayList<QuotesTableRow>();
        for (String name : names) {
            QuotesTableRow found = null;
            for (Object o : rows) {
                QuotesTableRow row = (QuotesTableRow) o;
                if (!(row instanceof IFakeRow) && S.equals(name, row.quoteItem().getConidExch())) {
                    found = row;
                    break;
                }
            }
            if (found == null) {
                return false;
            }
            kept.add(found);
        }
        ArrayList<QuotesTableRow> removed = new ArrayList<QuotesTableRow>();
        ArrayList<QuotesTableRow> fakeRows = new ArrayList<QuotesTableRow>();
        for (Object o : rows) {
            QuotesTableRow row = (QuotesTableRow) o;
            if (row instanceof IFakeRow) {
                fakeRows.add(row);
            } else if (!kept.contains(row)) {
                removed.add(row);
            }
        }
        QuotePage page = a.pageTracker().currPage();
        page.quoteItems().clear();
        for (QuotesTableRow row : kept) {
            page.addQuote(row.quoteItem());
        }
        // Removed rows are unsubscribed while still in the subscription's list.
        a.subscription.unsubscribeAndDelete(removed);
        rows.clear();
        rows.addAll(kept);
        rows.addAll(fakeRows);
        a.pageTracker().store();
        return true;
    }

    /** Loads the tracker's current page again into the list shown. */
    static void reloadPage(QuotesActivity a, QuotesPageTracker tracker) {
        tracker.store();
        a.getCurrentAdapter().reloadCurrentPage();
        a.refresh();
    }

    protected int getLayoutResId() {
        return R.layout.quotes_activity;
    }

    /** The add row under the pages opens the contract search. */
    protected void setupContent() {
        findViewById(R.id.add_contract).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startContractSearch(null);
            }
        });
    }

    protected QuotesSubscription createSubscription(Bundle state) {
        QuotesSubscription s = (QuotesSubscription) locateSubscription();
        return s != null ? s : new QuotesSubscription(createSubscriptionKey());
    }

    protected QuotesAdapter createAdapter(QuotePage page, boolean canUseOld) {
        return new QuotesAdapter(this, page, canUseOld, rowListener, subscription);
    }

    protected void initPageControls() {
        pageController = new PageController(this, this);
    }

    @Override public boolean isNavigationRoot() {
        return true;
    }

    @Override public BaseSubscription.SubscriptionKey createSubscriptionKey() {
        // The watchlist keeps one subscription under QUOTES; search and combo legs key theirs per launch.
        return getClass() == QuotesActivity.class ? SubscriptionMgr.QUOTES : super.createSubscriptionKey();
    }

    @Override protected BaseSubscription getSubscription() {
        return subscription;
    }

    @Override protected BaseTableModelAdapter getTableAdapter() {
        return null;
    }

    @Override protected int getListViewId() {
        return R.id.quotes_list;
    }

    @Override protected void initActivity(Bundle savedInstanceState) {
        super.initActivity(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutResId());
        inflater = getLayoutInflater();

        // Search results arrive as launch extras.
        subscription = createSubscription(getIntent().getExtras());
        if (subscription.tableRowListener() == null) {
            subscription.tableRowListener(new QuotesTableRowListener(this));
        }
        rowListener = subscription.tableRowListener();

        headerAdapter = new QuotesActivity$QuotesHeaderAdapter(this, this, true, null, null);
        setupContent();

        pageSwiper = new QuotesActivity$QuotePageSwiper(this, this, R.id.quotes_page_flipper) {
            @Override protected View getView(PageSwiper.PageIndex type) {
                // PageSwiper asks for the first page from its constructor, before the field is set.
                activity = QuotesActivity.this;
                return super.getView(type);
            }
        };
        initPageControls();
        refreshPageState(this);
    }

    @Override protected void onResumeGuarded() {
        super.onResumeGuarded();
        // The subscription is bound and subscribed now, with this adapter's rows.
        adapter.setSubscribed();
        adapter.restore(listView);
        refreshPageState(this);
        if (pendingTask != null) {
            pendingTask.run();
            // Rows it added are stored at once, as deletes are: a logout from the menu's dialogs pauses nothing.
            pageTracker().store();
        }
    }

    @Override protected void onPause() {
        adapter.save(saveTarget);
        adapter.saveSubscription();
        pageTracker().store();
        super.onPause();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applied once the screen is resumed and its subscription bound again.
        pendingTask = new QuotesActivity$5(this, requestCode, resultCode, data);
    }

    @Override protected void refreshListAfterClear() {
        refresh();
    }

    public QuotesPageTracker pageTracker() {
        return subscription.pageTracker();
    }

    public QuotesAdapter getCurrentAdapter() {
        return adapter;
    }

    public int currentPageIndex() {
        return pageTracker().pageIndex();
    }

    public void onPagesChanged() {
        pageTracker().store();
        refreshPageState(this);
    }

    public void refresh() {
        adapter.notifyChange();
    }

    public void gotoPage(int page) {
        pageSwiper.gotoPage(page);
    }

    public void gotoPage(int page, Runnable onComplete) {
        pageSwiper.gotoPage(page, onComplete);
    }

    @Override public void showNextPage() {
        pageSwiper.showNext();
    }

    @Override public void showPrevPage() {
        pageSwiper.showPrevious();
    }

    /** Expands the row of the contract with this conid-exchange key and scrolls to it. */
    public void expandRow(String key) {
        List<QuotesTableRow> rows = adapter.getSortedRows();
        for (int i = 0; i < rows.size(); i++) {
            QuotesTableRow row = rows.get(i);
            if (!(row instanceof IFakeRow) && S.equals(key, row.quoteItem().getConidExch())) {
                if (!row.expanded()) {
                    adapter.expandRow(i);
                }
                listView.post(new QuotesActivity$7(this));
                return;
            }
        }
    }

    public void onCaptionClick() {
        showDialog(37);
    }

    public void removePageDialog() {
        removeDialog(37);
    }

    /** A text that names no page or quote is looked up as a contract to add. */
    public void onSearchNotFound(String s) {
        startContractSearch(s);
    }

    /** For free users the header shows the availability of the page's market data. */
    public void updateDataAvailability() {
        MktDataAvailability availability = null;
        for (QuotesTableRow row : adapter.rows()) {
            if (!(row instanceof IFakeRow) && row.getRecord() != null && row.getRecord().mktDataAvailability() != null) {
                availability = MktDataAvailability.getByValue(row.getRecord().mktDataAvailability());
                break;
            }
        }
        headerAdapter.calculateMktStatus(true, availability);
    }

    public void showDataAvailabilityDialog(String s, CodeText ct) {
        onShowMarketDataAvailabilityDialog(s, ct);
    }

    @Override public void onExpandedRowDataUpdate(CtExpanderDataProvider dataUpdate) {
        adapter.onExpandedRowDataUpdate(dataUpdate);
    }

    /** The rows' QuotesTableRowListener already prompts about delayed data, on the UI thread. */
    @Override public boolean needMarketDataAvailabilityUpdates() {
        return false;
    }

    @Override public ArrayList<IQuotesAdapter> getIQuotesAdapters() {
        ArrayList<IQuotesAdapter> adapters = new ArrayList<IQuotesAdapter>();
        adapters.add(adapter);
        return adapters;
    }

    @Override public IQuotesSubscription quotesSubscription() {
        return subscription;
    }

    @Override public RootActivityDescription description() {
        return new RootActivityDescription(L.getString(R.string.WATCHLISTS), QuotesActivity.class);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.quotes_menu, menu);
        return true;
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.quotes_remove_page).setEnabled(pageTracker().pagesCount() > 1);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.quotes_add_contract:
                startContractSearch(null);
                return true;
            case R.id.quotes_search:
                showDialog(37);
                return true;
            case R.id.quotes_edit_page:
                Intent intent = new Intent(this, QuotesPageEditActivity.class);
                intent.putExtra("branelia.form.quotes.quotesPageContent", pageContent());
                startActivityForResult(intent, 2);
                return true;
            case R.id.quotes_rename_page:
                showDialog(5);
                return true;
            case R.id.quotes_remove_page:
                showDialog(17);
                return true;
            case R.id.quotes_columns:
                ColumnsEditorActivity.startActivityForResult(this, LayoutManager.getPageLayout(pageTracker().currPage()));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 37:
                return new PageDialog(this);
            case 5:
                return UIUtil.createInputDialog(this, id, L.getString(R.string.RENAME_PAGE), pageTracker().currPage().name(), null,
                        new IInputDialogCallback() {
                            @Override public boolean onOK(String name) {
                                if (S.isNull(name) || !pageTracker().validateCurrentPageRename(name)) {
                                    Toast.makeText(QuotesActivity.this, L.getString(R.string.PAGE_NAME_ALREADY_USED), Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                                QuotesPageTracker.renamePage(pageTracker().currPage(), name);
                                onPagesChanged();
                                return true;
                            }
                        }).dialog();
            case 17:
                return BaseUIUtil.createOKCancelDialog(this, R.string.ARE_YOU_SURE_TO_DELETE_PAGE, null, new Runnable() {
                    @Override public void run() {
                        removeCurrentPage();
                    }
                }, null);
            default:
                return super.onCreateDialog(id);
        }
    }

    /** The current page is left for a neighbour first; the tracker never removes the current page. */
    private void removeCurrentPage() {
        int index = currentPageIndex();
        int target = index > 0 ? index - 1 : index + 1;
        if (target < pageTracker().pagesCount()) {
            gotoPage(target, new QuotesActivity$6(this, pageTracker(), index));
        }
    }

    private void startContractSearch(String query) {
        Intent intent = new Intent(this, QueryContractActivity.class);
        intent.putExtra("branelia.form.selectcontract.returnToParent", true);
        if (query != null) {
            intent.putExtra("branelia.form.selectcontract.contractQuery", query);
        }
        startActivityForResult(intent, 1);
    }

    private String[] pageContent() {
        ArrayList<String> keys = new ArrayList<String>();
        for (QuotePersistentItem quote : pageTracker().currPage().quoteItems()) {
            keys.add(quote.getConidExch());
        }
        return keys.toArray(new String[0]);
    }

    private Parcelable[] pageContracts() {
        ArrayList<ContractSelectedParcelable> contracts = new ArrayList<ContractSelectedParcelable>();
        for (QuotesTableRow row : adapter.getSortedRows()) {
            if (!(row instanceof IFakeRow)) {
                contracts.add(new ContractSelectedParcelable(row.quoteItem()));
            }
        }
        return contracts.toArray(new ContractSelectedParcelable[0]);
    }
}
