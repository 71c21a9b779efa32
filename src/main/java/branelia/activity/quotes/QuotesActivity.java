/*
 * Shows a watchlist as one quotes list per page of the subscription's page tracker.
 * QuotePageSwiper builds each page's scrolling list and adapter. On each page change it saves the
 * scroll row, unsubscribes the old adapter, switches the tracker and subscribes the new one.
 * Screens started from here (contract search, contract details, page edit, column editor) return
 * their results into a pending ActivityResultTask. That task runs in onResumeGuarded, once the
 * subscription is bound again. Package-level static accessors let the nested static tasks and the
 * swiper reach the activity's private fields, and the tracker is stored on pause, on page changes
 * and after a pending task.
 */
package branelia.activity.quotes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import branelia.activity.base.BaseActivity;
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
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.activity.quotes.IQuotesAdapter;
import branelia.shared.activity.quotes.IQuotesProvider;
import branelia.shared.activity.quotes.IQuotesSubscription;
import branelia.shared.activity.quotes.IQuotesTableRowListener;
import branelia.shared.activity.quotes.QuotePage;
import branelia.shared.activity.quotes.QuotesPageTracker;
import branelia.shared.activity.quotes.QuotesTableRow;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;
import branelia.shared.consts.SharedDialogId;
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
 * QuotePageSwiper. The QuotesSubscription keeps rows and listeners while the
 * screen is re-created.
 */
public class QuotesActivity extends MktAvailabilityListActivity
        implements IConditionalNavigationRootActivity, IRootActivity, INavMenuHeaderContainer, IQuotesProvider, PageController.INextPrevPage,
        ExpandedRowSubscription.IExpandedRowDataReceiver {
    /**
     * Read by the nested tasks and the swiper. While it is zero, each handled case returns or
     * breaks out of its block. While it is non-zero, control falls through into the cases after
     * it.
     */
    public static int branchFlag;
    public static int earlyExitFlag;

    /**
     * Taken from the subscription, so the same listener outlives re-creation of the screen.
     * onAfterChange hands it to each newly shown page's adapter.
     */
    protected IQuotesTableRowListener rowListener;
    /**
     * Found again through locateSubscription when the screen is re-created. It owns the page
     * tracker, the rows and the row listener.
     */
    protected QuotesSubscription subscription;

    /**
     * Assigned only after the swiper's constructor returns. The anonymous getView override
     * therefore sets the swiper's activity itself, and ActivityResultTask checks this for null.
     */
    private QuotePageSwiper pageSwiper;
    private QuotesHeaderAdapter headerAdapter;
    private PageController pageController;
    /**
     * Replaced by createPageView every time a page view is built, so it follows whichever page
     * view was built last.
     */
    private QuotesAdapter adapter;
    /**
     * Like adapter, this is set by createPageView to the list of the last built page view.
     */
    private ListView listView;
    private HScroll scrollContainer;
    private LayoutInflater inflater;
    /**
     * Set by onActivityResult and cleared by the task itself when it runs in onResumeGuarded.
     */
    private Runnable pendingTask;
    /**
     * First visible row of the current list. adapter.save stores it on pause and in
     * onBeforeChange, before a page is left.
     */
    private int saveTarget;

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap on a quote opens its details; the page's other quotes go along for prev/next.
            QuotesTableRow row = adapter.getSortedRowItem(position);
            // Rows implementing IFakeRow carry no quote, so a tap on them opens nothing.
            if (row instanceof IFakeRow) {
                return;
            }
            Intent intent = new Intent(QuotesActivity.this, ContractDetailsActivity.class);
            intent.putExtra("branelia.contractdetails.data", new ContractSelectedParcelable(row.quoteItem()));
            // The other contracts go in sorted order, fake rows left out, so the details screen
            // can step through them.
            intent.putExtra("branelia.quotes.contracts", pageContracts());
            // Request code 100 is handled by ActivityResultTask in the same branch as a contract
            // search (code 1), so a contract returned from details is added to the watchlist.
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

    /**
     * Static accessors for the nested static classes. Each of those classes holds the activity as
     * an explicit field, not as an enclosing instance.
     */
    static QuotePageSwiper getPageSwiper(QuotesActivity a) { return a.pageSwiper; }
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
        // Null if an override of initPageControls creates no controller; the caption is still
        // updated.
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
        // Example: rows [A, B, C, fake] and names [C, A] give kept [C, A], removed [B], and rows
        // [C, A, fake]. The page's quotes become C, A. If a name such as D has no row, false is
        // returned before the rows, the page or the subscription are touched.
        ArrayList<QuotesTableRow> kept = new ArrayList<QuotesTableRow>();
        for (String name : names) {
            QuotesTableRow found = null;
            for (Object o : rows) {
                QuotesTableRow row = (QuotesTableRow) o;
                // The search is linear per name. A repeated name would add the same row to kept
                // twice.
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
        // Fake rows are neither kept nor removed; they are appended again after the kept rows.
        for (Object o : rows) {
            QuotesTableRow row = (QuotesTableRow) o;
            if (row instanceof IFakeRow) {
                fakeRows.add(row);
            } else if (!kept.contains(row)) {
                removed.add(row);
            }
        }
        QuotePage page = a.pageTracker().currPage();
        // The page's quote list is rebuilt in the order of names, not in the old order.
        page.quoteItems().clear();
        for (QuotesTableRow row : kept) {
            page.addQuote(row.quoteItem());
        }
        // Removed rows are unsubscribed while still in the subscription's list.
        a.subscription.unsubscribeAndDelete(removed);
        // The caller's list is changed in place, so the adapter or subscription that owns it sees
        // the new order without a new list.
        rows.clear();
        rows.addAll(kept);
        rows.addAll(fakeRows);
        // Persists the page's new content at once.
        a.pageTracker().store();
        return true;
    }

    /** Loads the tracker's current page again into the list shown. */
    static void reloadPage(QuotesActivity a, QuotesPageTracker tracker) {
        // Stores the tracker first, then the adapter rebuilds its rows from the current page.
        tracker.store();
        a.getCurrentAdapter().reloadCurrentPage();
        a.refresh();
    }

    /**
     * Overridable so screens that extend this one can use another layout, which must still hold
     * the ids used here.
     */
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

    /**
     * Reuses the subscription kept by SubscriptionMgr under this screen's key, so rows and the
     * tracker survive re-creation. Otherwise a new one is made under the same key.
     */
    protected QuotesSubscription createSubscription(Bundle state) {
        QuotesSubscription s = (QuotesSubscription) locateSubscription();
        return s != null ? s : new QuotesSubscription(createSubscriptionKey());
    }

    protected QuotesAdapter createAdapter(QuotePage page, boolean canUseOld) {
        // canUseOld is true only for the page built as active (type null in the swiper). The
        // adapter shares the activity's row listener and subscription.
        return new QuotesAdapter(this, page, canUseOld, rowListener, subscription);
    }

    protected void initPageControls() {
        // The controller calls back through INextPrevPage into showNextPage and showPrevPage.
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

    /**
     * Each page has its own QuotesAdapter, held in the adapter field, so the base class's table
     * adapter hook returns null.
     */
    @Override protected BaseTableModelAdapter getTableAdapter() {
        return null;
    }

    @Override protected int getListViewId() {
        return R.id.quotes_list;
    }

    @Override protected void initActivity(Bundle savedInstanceState) {
        // Android requires requestWindowFeature before setContentView; the order of these lines
        // keeps that.
        super.initActivity(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutResId());
        inflater = getLayoutInflater();

        // Search results arrive as launch extras.
        subscription = createSubscription(getIntent().getExtras());
        // The listener is created once per subscription and reused on later re-creations.
        if (subscription.tableRowListener() == null) {
            subscription.tableRowListener(new QuotesTableRowListener(this));
        }
        rowListener = subscription.tableRowListener();

        // Created before refreshPageState, which sets its caption.
        headerAdapter = new QuotesHeaderAdapter(this, this, true, null, null);
        setupContent();

        pageSwiper = new QuotePageSwiper(this, this, R.id.quotes_page_flipper) {
            @Override protected View getView(PageSwiper.PageIndex type) {
                // PageSwiper asks for the first page from its constructor, before the field is set.
                activity = QuotesActivity.this;
                return super.getView(type);
            }
        };
        // Page controls are created after the swiper, then refreshPageState shows the count, index
        // and caption.
        initPageControls();
        refreshPageState(this);
    }

    @Override protected void onResumeGuarded() {
        // super binds the subscription first. adapter is then the current page's adapter built by
        // the swiper.
        super.onResumeGuarded();
        // The subscription is bound and subscribed now, with this adapter's rows.
        adapter.setSubscribed();
        // Restores the scroll row that onPause saved through adapter.save.
        adapter.restore(listView);
        refreshPageState(this);
        if (pendingTask != null) {
            pendingTask.run();
            // Rows it added are stored at once, as deletes are: a logout from the menu's dialogs pauses nothing.
            pageTracker().store();
        }
    }

    @Override protected void onPause() {
        // Saves the scroll row, the subscription state and the pages before super pauses the
        // screen.
        adapter.save(saveTarget);
        adapter.saveSubscription();
        pageTracker().store();
        super.onPause();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applied once the screen is resumed and its subscription bound again.
        pendingTask = new ActivityResultTask(this, requestCode, resultCode, data);
    }

    @Override protected void refreshListAfterClear() {
        refresh();
    }

    public QuotesPageTracker pageTracker() {
        // The tracker lives in the subscription, so the current page survives re-creation.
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
        // Searches the sorted rows, so i is a position in the order the list shows. If no row has
        // the key, nothing happens.
        List<QuotesTableRow> rows = adapter.getSortedRows();
        for (int i = 0; i < rows.size(); i++) {
            QuotesTableRow row = rows.get(i);
            if (!(row instanceof IFakeRow) && S.equals(key, row.quoteItem().getConidExch())) {
                if (!row.expanded()) {
                    adapter.expandRow(i);
                }
                // Posted so the list has laid out the expanded row before ScrollToExpandedRowTask
                // looks up its position again.
                listView.post(new ScrollToExpandedRowTask(this));
                return;
            }
        }
    }

    public void onCaptionClick() {
        showDialog(SharedDialogId.SEARCH_QUOTE);
    }

    public void removePageDialog() {
        removeDialog(SharedDialogId.SEARCH_QUOTE);
    }

    /** A text that names no page or quote is looked up as a contract to add. */
    public void onSearchNotFound(String s) {
        // Reached when a search text matches nothing; it is passed on as the contract query.
        startContractSearch(s);
    }

    /** For free users the header shows the availability of the page's market data. */
    public void updateDataAvailability() {
        MktDataAvailability availability = null;
        // The first real row that has an availability value decides it. If no row has one, null is
        // passed to the header.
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

    /**
     * One list per screen, because only the current page's adapter is live.
     */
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
        // With a single page, removal is disabled, so the tracker keeps at least one page.
        menu.findItem(R.id.quotes_remove_page).setEnabled(pageTracker().pagesCount() > 1);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Request codes: 1 for a contract search, 2 for a page edit, 100 for contract details,
        // plus the column editor's code. ActivityResultTask handles all of them.
        switch (item.getItemId()) {
            case R.id.quotes_add_contract:
                startContractSearch(null);
                return true;
            case R.id.quotes_search:
                showDialog(SharedDialogId.SEARCH_QUOTE);
                return true;
            case R.id.quotes_edit_page:
                Intent intent = new Intent(this, QuotesPageEditActivity.class);
                // The edit screen gets the page's conid-exchange keys in stored order. It returns
                // the edited list under another key, which syncRows applies.
                intent.putExtra("branelia.form.quotes.quotesPageContent", pageContent());
                startActivityForResult(intent, 2);
                return true;
            case R.id.quotes_rename_page:
                showDialog(SharedDialogId.DIALOG_RENAME_PAGE);
                return true;
            case R.id.quotes_remove_page:
                showDialog(SharedDialogId.PAGE_REMOVE_CONFIRMATION);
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
            case SharedDialogId.SEARCH_QUOTE:
                return new PageDialog(this);
            case SharedDialogId.DIALOG_RENAME_PAGE:
                return UIUtil.createInputDialog(this, id, L.getString(R.string.RENAME_PAGE), pageTracker().currPage().name(), null,
                        new IInputDialogCallback() {
                            @Override public boolean onOK(String name) {
                                // A null name, or one the tracker rejects, shows the name-in-use
                                // toast and returns false. The page keeps its old name.
                                if (S.isNull(name) || !pageTracker().validateCurrentPageRename(name)) {
                                    Toast.makeText(QuotesActivity.this, L.getString(R.string.PAGE_NAME_ALREADY_USED), Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                                // onPagesChanged stores the rename and updates the caption.
                                QuotesPageTracker.renamePage(pageTracker().currPage(), name);
                                onPagesChanged();
                                return true;
                            }
                        }).dialog();
            case SharedDialogId.PAGE_REMOVE_CONFIRMATION:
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
        // Example: page 3 moves to 2, and page 0 moves to 1. With one page the target is 1, which
        // is not below the count of 1, so nothing is removed.
        int target = index > 0 ? index - 1 : index + 1;
        if (target < pageTracker().pagesCount()) {
            // The removal runs only after the swipe completes, and it removes the original index.
            gotoPage(target, new RemovePageTask(this, pageTracker(), index));
        }
    }

    private void startContractSearch(String query) {
        Intent intent = new Intent(this, QueryContractActivity.class);
        // Tells the search screen to return its choice to this screen. A query is given only from
        // onSearchNotFound.
        intent.putExtra("branelia.form.selectcontract.returnToParent", true);
        if (query != null) {
            intent.putExtra("branelia.form.selectcontract.contractQuery", query);
        }
        startActivityForResult(intent, 1);
    }

    private String[] pageContent() {
        ArrayList<String> keys = new ArrayList<String>();
        // Stored page order, not the sorted order shown.
        for (QuotePersistentItem quote : pageTracker().currPage().quoteItems()) {
            keys.add(quote.getConidExch());
        }
        return keys.toArray(new String[0]);
    }

    private Parcelable[] pageContracts() {
        ArrayList<ContractSelectedParcelable> contracts = new ArrayList<ContractSelectedParcelable>();
        // Sorted order as shown, matching the positions the details screen steps through.
        for (QuotesTableRow row : adapter.getSortedRows()) {
            if (!(row instanceof IFakeRow)) {
                contracts.add(new ContractSelectedParcelable(row.quoteItem()));
            }
        }
        return contracts.toArray(new ContractSelectedParcelable[0]);
    }

    // Marker type of the package-visible QuotesHeaderAdapter constructor.
    static class QuotesHeaderAdapterMarker {
    }

    // Applies the result of an activity started from the quotes screen.
    static class ActivityResultTask implements Runnable
    {
        final QuotesActivity activity;
        final int requestCode;
        final int resultCode;
        final Intent data;

        ActivityResultTask(QuotesActivity activity, int requestCode, int resultCode, Intent data)
        {
            this.activity = activity;
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }

        @Override
        public void run() {
            // Cleared first, so a later resume does not apply the same result again.
            QuotesActivity.setPendingTask(this.activity, null);
            // Codes 1 and 100 return either one contract or an array of contracts.
            if (((requestCode == 1) || (requestCode == 100)) && (resultCode == Activity.RESULT_OK) && (data != null)) {
                ContractSelectedParcelable[] items = null;
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // A single contract takes precedence; the bulk array is read only when it is
                    // absent.
                    ContractSelectedParcelable contract = (ContractSelectedParcelable) bundle.getParcelable("branelia.contractdetails.data");
                    if (contract != null) {
                        items = new ContractSelectedParcelable[] { contract };
                    }

                    if (items == null) {
                        Parcelable[] parcelables = bundle.getParcelableArray("branelia.contractdetails.data.bulk");
                        if ((parcelables != null) && (parcelables.length > 0)) {
                            items = new ContractSelectedParcelable[parcelables.length];
                            int i = 0;
                            int count = parcelables.length;
                            // With branchFlag zero, every parcelable is copied into items in
                            // order.
                            for (int k = 0; k < count; ) {
                                Parcelable p = parcelables[k];
                                items[(i++)] = ((ContractSelectedParcelable)p);

                                if (QuotesActivity.branchFlag != 0) break;
                                k++;
                            }

                        }

                    }

                }

                if (items != null) {
                    int count = items.length;
                    for (int j = 0; j < count; ) {
                        ContractSelectedParcelable item = items[j];
                        // A negative page index means the tracker has no page that can take the
                        // quote.
                        int quotePageIndex = activity.pageTracker().findPageForQuote(item.quoteItem());

                        handleItem: {
                            if (quotePageIndex < 0) {
                                // With branchFlag zero, the item is skipped after the toast and
                                // the loop goes on with the next one.
                                Toast.makeText(activity, R.string.CANT_ADD_CONTRACTS, Toast.LENGTH_SHORT).show();

                                if (QuotesActivity.branchFlag == 0) break handleItem;
                            }

                            // Sorting is applied before the row is added.
                            activity.getCurrentAdapter().applySorting();

                            addRow: {
                                // With a swiper, the list first moves to the quote's page. The
                                // adapter is read again afterwards, because building a page view
                                // replaces the adapter field.
                                if (QuotesActivity.getPageSwiper(activity) != null) {
                                    if (quotePageIndex != activity.pageTracker().pageIndex()) {
                                        QuotesActivity.getPageSwiper(activity).gotoPage(quotePageIndex);
                                    }

                                    activity.getCurrentAdapter().addRow(item.quoteItem());

                                    if (QuotesActivity.branchFlag == 0) break addRow;
                                }

                                // Without a swiper, the quote's page must be made current
                                // directly. The old subscription is dropped from SubscriptionMgr,
                                // the tracker is switched, and the quote goes into the page's
                                // stored content.
                                if (quotePageIndex != activity.pageTracker().pageIndex()) {
                                    activity.subscription.unsubscribe();
                                    SubscriptionMgr.removeSubscription(activity.createSubscriptionKey());
                                    activity.pageTracker().switchToPage(quotePageIndex);
                                    QuotesPageTracker.addQuote(activity.pageTracker().currPage(), item.quoteItem());

                                    if (QuotesActivity.branchFlag == 0) break addRow;
                                }

                                // On the current page, a new row is added to the live
                                // subscription.
                                activity.subscription.addRow(new QuotesTableRow(item.quoteItem()));
                            }
                            // While the last page holds any quote, an empty default page is
                            // appended. Adding the first quote to the last page therefore creates
                            // a fresh empty page after it.
                            if (activity.pageTracker().lastPage().quoteItems().size() > 0) {
                                activity.pageTracker().addDefaultPage();
                                activity.onPagesChanged();
                            }

                            activity.refresh();
                        }
                        j++;
                        if (QuotesActivity.branchFlag != 0) {
                            break;
                        }

                    }

                    // Returns the horizontal scroll of the table to its left edge after the adds.
                    QuotesActivity.getScrollContainer(activity).scrollTo(0, 0);

                }

                if (QuotesActivity.branchFlag == 0) return;
            }

            // Code 2 is the page edit; names lists the remaining keys in their edited order.
            if ((requestCode == 2) && (resultCode == Activity.RESULT_OK) && (data != null)) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String[] names = bundle.getStringArray("branelia.form.quotes.quotesPageContentModified");
                    update: {
                        if (names != null) {
                            if (QuotesActivity.getPageSwiper(activity) != null) {
                                QuotesAdapter adapter = activity.getCurrentAdapter();
                                // Sorting is reset so the list shows the rows in the edited order.
                                adapter.resetSorting();

                                // If a name has no row, syncRows changes nothing and the whole
                                // page is reloaded from the tracker.
                                if (QuotesActivity.syncRows(activity, adapter.rows(), names)) {
                                    adapter.notifyChange();

                                    if (QuotesActivity.branchFlag != 0) {
                                        QuotesActivity.reloadPage(activity, activity.pageTracker());
                                    }
                                } else {
                                    QuotesActivity.reloadPage(activity, activity.pageTracker());
                                }

                                if (QuotesActivity.branchFlag == 0) break update;
                            }

                            // Without a swiper, the subscription's own row list is reordered
                            // instead of an adapter's.
                            if (!QuotesActivity.syncRows(activity, activity.subscription.rows(), names))
                                QuotesActivity.reloadPage(activity, activity.subscription.pageTracker());
                        }
                    }
                    activity.refresh();
                }

                if (QuotesActivity.branchFlag == 0) {
                    return;
                }

            }

            // Column changes take effect by unsubscribing the page's data and subscribing again.
            if ((requestCode == ColumnsEditorActivity.REQUEST_CODE) && (resultCode == Activity.RESULT_OK)) {
                final QuotesAdapter adapter = activity.getCurrentAdapter();
                adapter.unsubscribeData(false);

                // The new subscribe is posted to a later pass of the UI thread, after the
                // unsubscribe has been handled.
                new Handler().post(new Runnable()
                {
                    @Override
                    public void run() {
                        adapter.subscribe();
                        adapter.notifyChange();
                    }
                });
            } }

    }

    /**
     * Runs after the swipe away from the page to be removed, so the page removed is never the one
     * shown.
     */
    static class RemovePageTask implements Runnable
    {
        final QuotesActivity activity;
        final QuotesPageTracker pageTracker;
        final int pageIndex;

        RemovePageTask(QuotesActivity activity, QuotesPageTracker pageTracker, int pageIndex)
        {
            this.activity = activity;
            this.pageTracker = pageTracker;
            this.pageIndex = pageIndex;
        }

        @Override
        public void run() {
            pageTracker.removePage(pageIndex);
            ArrayList<QuotePage> pages = pageTracker.pages();
            // If the last page is an empty default-named page, it takes a fresh name from
            // createDefaultPageName.
            if (!pages.isEmpty()) {
                QuotePage page = pages.get(pages.size() - 1);
                if ((page.quoteItems().isEmpty()) && (page.name().startsWith(QuotesPageTracker.getDefaultPageNamePrefix()))) {
                    page.name(pageTracker.createDefaultPageName());
                }
            }
            // Stores the pages and refreshes the count and caption.
            activity.onPagesChanged();
        }
    }

    static class ScrollToExpandedRowTask implements Runnable
    {
        final QuotesActivity activity;

        ScrollToExpandedRowTask(QuotesActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The rows and the expanded row are read at run time, because sorting or updates may
            // have moved them since the post.
            List<QuotesTableRow> rows = QuotesActivity.getAdapter(this.activity).getSortedRows();
            QuotesTableRow expandedRow = QuotesActivity.getAdapter(this.activity).expandedRow();
            if ((rows == null) || (expandedRow == null)) return;
            int expandedRowPos = rows.indexOf(expandedRow);
            if (expandedRowPos < 0) return;
            // A second post waits another layout pass before the selection is set.
            QuotesActivity.getListView(this.activity).post(new SelectionTask(this, expandedRowPos));
        }

        static class SelectionTask implements Runnable
        {
            final ScrollToExpandedRowTask task;
            final int position;

            SelectionTask(ScrollToExpandedRowTask task, int position)
            {
                this.task = task; this.position = position;
            }

            @Override
            public void run() {
                // Puts the expanded row 10 pixels below the top of the list.
                QuotesActivity.getListView(this.task.activity).setSelectionFromTop(position, 10);
            }
        }
    }

    /**
     * Builds the page views and drives the tracker and the per-page adapters around each swipe.
     */
    public static class QuotePageSwiper extends PageSwiper
    {
        QuotesActivity activity;

        public QuotePageSwiper(QuotesActivity quotesActivity, Activity activity, int flipperResId)
        {
            super(activity, flipperResId);
            this.activity = quotesActivity;
        }

        @Override
        protected View getView(PageIndex type) {
            // A null type is the current page, built as the active page.
            return createPageView(positionOf(type), type == null);
        }

        @Override
        protected boolean isThereNextPage()
        {
            return this.activity.pageTracker().isThereNextPage();
        }

        @Override
        protected boolean isTherePrevPage()
        {
            return this.activity.pageTracker().isTherePrevPage();
        }

        @Override
        protected void onBeforeChange(PageSwiper.PageIndex type) {
            // These calls act on the adapter of the page being left: its scroll row is saved, its
            // data unsubscribed and its row listener detached.
            QuotesActivity.getAdapter(this.activity).save(QuotesActivity.getSaveTarget(this.activity));
            QuotesActivity.getAdapter(this.activity).unsubscribe();
            QuotesActivity.getAdapter(this.activity).clearRowListener();
        }

        @Override
        protected void onAfterChange(PageSwiper.PageIndex type) {
            // Computed before switchToPage, so NEXT and PREV count from the old page. Example: on
            // page 2, NEXT gives 3, then the tracker switches to 3.
            int pageIndex = positionOf(type);
            this.activity.pageTracker().switchToPage(pageIndex);
            // The shared row listener moves to the new page's adapter before it subscribes.
            QuotesActivity.getAdapter(this.activity).setRowListener(this.activity.rowListener);

            QuotesActivity.getAdapter(this.activity).subscribe();
            QuotesActivity.refreshPageState(this.activity);
            this.activity.onPagesChanged();

            this.activity.refresh();
            // Restores the new page's saved scroll row after the list has been refreshed.
            QuotesActivity.getAdapter(this.activity).restore(QuotesActivity.getListView(this.activity));
        }

        @Override
        protected void destroyView(View view) {
            ((HScroll)view).setHScrollListener(null);
        }

        public void gotoPage(int pageIndex) {
            gotoPage(pageIndex, null);
        }

        public void gotoPage(int pageIndex, Runnable onComplete) {
            // The direction is chosen by comparing with the current page. On the same page, only
            // onComplete is posted to the UI thread.
            PageSwiper.PageIndex index = new PageSwiper.PageIndex(pageIndex);
            int currPage = this.activity.currentPageIndex();
            if (pageIndex > currPage) {
                showOtherPageRight(index, onComplete);
                if (QuotesActivity.branchFlag == 0) return;
            }
            if (pageIndex < currPage) {
                showOtherPageLeft(index, onComplete);
                if (QuotesActivity.branchFlag == 0) return;
            }
            if (onComplete != null)
                this.activity.runOnUiThread(onComplete);
        }

        // Maps a swipe target (next, previous, current or explicit) to a page position.
        protected int positionOf(PageSwiper.PageIndex pageIndex)
        {
            int position;
            // Example: on page 4, NEXT gives 5, PREV gives 3, null gives 4, and an explicit index
            // gives itself.
            if (pageIndex == PageSwiper.PageIndex.NEXT_PAGE) {
                position = this.activity.currentPageIndex() + 1;
                if (QuotesActivity.branchFlag == 0) return position;
            }
            if (pageIndex == PageSwiper.PageIndex.PREV_PAGE) {
                position = this.activity.currentPageIndex() - 1;
                if (QuotesActivity.branchFlag == 0) return position;
            }
            if (pageIndex == null) {
                position = this.activity.currentPageIndex();
                if (QuotesActivity.branchFlag == 0) return position;
            }
            return pageIndex.index();
        }

        protected View createPageView(int position, boolean isActive)
        {
            // Each call replaces the activity's list, adapter and horizontal scroll with this new
            // view's. Those fields follow the last view built.
            HScroll scroll = (HScroll)QuotesActivity.getInflater(this.activity).inflate(R.layout.quotes_page_scroll, null, false);

            scroll.setHScrollListener(new SwipeListener(this));
            // position must be a valid index into the pages, or get throws.
            QuotePage page = this.activity.pageTracker().pages().get(position);
            QuotesAdapter adapter = this.activity.createAdapter(page, isActive);

            QuotesActivity.setListView(this.activity, (ListView)scroll.findViewById(R.id.quotes_list));

            QuotesActivity.getListView(this.activity).setAdapter(adapter);
            QuotesActivity.getListView(this.activity).setOnItemClickListener(QuotesActivity.getItemClickListener(this.activity));
            QuotesActivity.getListView(this.activity).setOnScrollListener(QuotesActivity.getScrollListener(this.activity));

            // Lets the adapter set up its column headers inside the new scroll view.
            adapter.adjustHeaders(scroll);

            QuotesActivity.setAdapter(this.activity, adapter);
            QuotesActivity.setHorizontalScroll(this.activity, scroll);

            if (QuotesActivity.branchFlag != 0) BaseActivity.sDisplayFlag = !BaseActivity.sDisplayFlag;
            return scroll;
        }

        /**
         * Forwards horizontal swipes on a page to the swiper that changes pages.
         */
        static class SwipeListener
                implements HScroll.IHScrollListener
        {
            final QuotePageSwiper swiper;

            SwipeListener(QuotePageSwiper swiper)
            {
                this.swiper = swiper;
            }

            @Override
            public void onSwipe(boolean rightToLeft) {
                // Goes through the activity's swiper field, not through the swiper held here.
                QuotesActivity.getPageSwiper(this.swiper.activity).onSwipe(rightToLeft);
            }
        }
    }

    static final class QuotesHeaderAdapter extends WindowHeaderAdapter
    {
        final QuotesActivity activity;

        // Package-visible entry point to the private constructor.
        QuotesHeaderAdapter(QuotesActivity quotesActivity, Activity activity, boolean showMktDataStatus, MktDataAvailability mktDataAvailability, QuotesHeaderAdapterMarker marker)
        {
            this(quotesActivity, activity, showMktDataStatus, mktDataAvailability);
        }

        private QuotesHeaderAdapter(QuotesActivity quotesActivity, Activity activity, boolean showMktDataStatus, MktDataAvailability mktDataAvailability)
        {
            super(activity, showMktDataStatus, mktDataAvailability);

            this.activity = quotesActivity;
            // A tap on the page caption opens the quote search dialog.
            caption().setOnClickListener(new CaptionClickListener(this, quotesActivity));
        }

        @Override
        protected int layoutResId() {
            return -1;
        }

        static class CaptionClickListener
                implements View.OnClickListener
        {
            final QuotesHeaderAdapter headerAdapter;
            final QuotesActivity activity;

            CaptionClickListener(QuotesHeaderAdapter headerAdapter, QuotesActivity quotesActivity)
            {
                this.headerAdapter = headerAdapter;
                this.activity = quotesActivity;
            }

            @Override
            public void onClick(View v) {
                // Goes through the header adapter's activity, which is the same instance as
                // this.activity.
                this.headerAdapter.activity.onCaptionClick();
            }
        }
    }
}
