/*
 * Wires a news ListView to the subscription's NewsTableModel. The constructor installs the adapter
 * and click listeners, then one load-more trigger: either an XScroll overscroll listener or the
 * built-in scroll/touch loader, so that reaching the list end requests the next page. Tapping a
 * news row records it as the last selected row, then opens a details screen or, for PDFs, a prompt
 * dialog; a long press fetches related tickers and shows them in a dialog or a toast. Dialog ids
 * are routed through onCreateDialog and onPrepareDialog by the host screen. Scroll position is
 * kept in the model via saveListState and restoreListState.
 */
package branelia.shared.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import contract.ConidEx;

import news.NewsDetailsProcessor;

import branelia.shared.R;
import branelia.shared.chart.XScroll;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.persistent.ExternalStorageUtility;
import branelia.shared.ui.table.BaseTableModel;
import branelia.shared.ui.table.BaseTableModelAdapter;
import branelia.shared.util.BaseUIUtil;

import utils.ArrayList;
import utils.S;

public class NewsListViewLogic {
    /**
     * Built through the overridable createAdapter, so subclasses can supply their own adapter
     * type.
     */
    private final NewsListAdapter m_adapter;
    /**
     * Only attached to the list when the provider has no XScroll; tap-triggered loads also reset
     * it so an armed scroll trigger cannot fire a second request.
     */
    private final ListScrollListenerMoreLoader m_listScrollListenerMoreLoader = new ListScrollListenerMoreLoader();
    private final NewsTableModel m_model;
    private final INewsListViewProvider m_provider;
    private final INewsListSubscription m_subscription;

    private final AdapterView.OnItemLongClickListener m_listItemLongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            NewsRow selRow = (NewsRow) m_adapter.getItem(position);
            // Auxiliary rows such as the load-more row return false here, so the long press is not
            // consumed and no ticker lookup starts.
            boolean bRow = !selRow.auxiliary();
            if (bRow) {
                executeRowAction( selRow);
            }

            return bRow;
        }
    };

    private final AdapterView.OnItemClickListener m_listItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long row_id) {
            NewsRow selRow = (NewsRow) m_adapter.getItem(position);
            if (selRow.isHasMoreRow()) {
                // A tap on the load-more row is ignored while a request is running, which prevents
                // duplicate page requests.
                if (!selRow.loadMoreState().inProgress()) {
                    m_model.loadMore();
                    m_listScrollListenerMoreLoader.resetState();
                }
            } else if (!selRow.auxiliary()) {
                m_provider.onViewClicked(view, position);

                m_model.lastSelectedRow(selRow);
                // The cached details are cleared so the PDF or ticker paths fetch data for this
                // row rather than reuse the previous row's details.
                m_model.lastNewsDetails(null);

                String id = selRow.id();
                String provider = selRow.provider();
                if (S.isNull(provider)) {
                    provider = selRow.provider();
                }

                // PDF rows do not open the details screen; the dialog built in onCreateDialog
                // offers the action that opens the PDF reader.
                if (!selRow.isPdf())
                    openDetailsActivity(id, provider);
                else
                    m_provider.showDialog(SharedDialogId.NEWS_PDF_OPEN_BY_3RD_PARTY);
            }
        }
    };

    public NewsListViewLogic(INewsListViewProvider provider) {
        m_provider  = provider;
        m_subscription = provider.subscription();
        m_model     = m_subscription.tableModel();
        NewsTableModel tableModel = m_subscription.tableModel();
        ListView list = m_provider.getNewsList();
        Activity activity = m_provider.getActivity();
        m_adapter = createAdapter(activity, tableModel);
        list.setAdapter(m_adapter);
        list.setOnItemClickListener(m_listItemClick);
        list.setOnItemLongClickListener(m_listItemLongClick);
        list.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        activity.registerForContextMenu(list);

        // Binds the empty view to the adapter so the list shows it while the model has no rows,
        // for example during loading.
        BaseUIUtil.bindEmptyView(m_provider.newsContentView(), list, m_adapter);
        restoreListState();
        m_adapter.adjustHeaders();
        View view = m_provider.newsContentView();
        final TextView headerView1 = (TextView) view.findViewById(R.id.table_header);
        if (headerView1 != null) {
            headerView1.setText(L.getString(R.string.TIME) + " - " + L.getString(R.string.HEADLINE));
        }
        final TextView headerView2 = (TextView) view.findViewById(R.id.table_header_2);
        if (headerView2 != null) {
            headerView2.setVisibility(View.GONE);
        }
        // Exactly one load-more mechanism is active: bottom overscroll when the provider supplies
        // XScroll, otherwise the list's own scroll and touch events.
        XScroll xScroll = provider.xScroll();
        if (xScroll != null)
            provider.xScroll().setOnScrollListener(new XScrollListener());
        else {
            list.setOnScrollListener(m_listScrollListenerMoreLoader);
            list.setOnTouchListener(m_listScrollListenerMoreLoader);
        }
    }

    private class XScrollListener implements XScroll.IXScrollListener {
        @Override
        public void onOverscroll(XScroll.OverScrollType overScrollType) {
            if (overScrollType == XScroll.OverScrollType.BOTTOM_OVERSCROLLED) {
                // loadMoreRow returns null when the storage reports no more news, so overscrolling
                // past the last page does nothing.
                NewsRow loadMoreRow = m_model.loadMoreRow();
                if (loadMoreRow != null && !loadMoreRow.loadMoreState().inProgress()) {
                    S.log("Requesting news via overscroll", true);
                    m_model.loadMore();
                }
            }
        }
    }

    public BaseTableModelAdapter adapter() {
        return m_adapter;
    }

    protected INewsListViewProvider provider() {
        return m_provider;
    }

    /**
     * The anonymous adapter builds any table model of its own as a new NewsTableModel on the same
     * subscription; the model passed in goes straight to the NewsListAdapter constructor.
     */
    protected NewsListAdapter createAdapter(Activity activity, NewsTableModel tableModel) {
        return new NewsListAdapter(activity, tableModel) {
            @Override
            protected BaseTableModel createTableModel(BaseTableModelAdapter thisAdapter) {
                return new NewsTableModel(m_subscription);
            }
        };
    }

    /**
     * The state is stored in the model held by the subscription, so it outlives this view logic
     * and can be reapplied when the list is rebuilt.
     */
    public void saveListState() {
        ListView list = m_provider.getNewsList();
        if (m_subscription == null) {
            return;
        }

        if (list != null) {
            m_model.lastListState(list.onSaveInstanceState());
        }
    }

    public void restoreListState() {
        ListView list = m_provider.getNewsList();
        if (list == null) {
            return;
        }

        // posted to the list so the state is applied after it is laid out
        list.post(new Runnable() {
            @Override
            public void run() {
                // The saved state is read when the runnable runs, not when it is posted, so a save
                // made in between is still applied.
                Parcelable state = null;
                if (m_subscription != null) {
                    state = m_model.lastListState();
                }

                if (state != null) {
                    m_provider.getNewsList().onRestoreInstanceState(state);
                }
            }
        });
    }

    private void openDetailsActivity(String id, String provider) {
        Intent intent = new Intent();
        // The news id travels under the order-id extra key; the contract extra is added only when
        // the provider has a contract.
        intent.putExtra("branelia.act.order.orderId", id);
        intent.putExtra("branelia.news.source", provider);
        intent.putExtra("branelia.activity.transparent", true);

        ConidEx conidEx = m_provider.conidEx();
        if (conidEx != null) {
            intent.putExtra("branelia.activity.conidExchange", conidEx.conIdExchange());
        }

        m_provider.showNewsDetails(intent);
    }

    /**
     * Runs each time the tickers dialog is shown, so a reused dialog is re-bound to the ticker
     * list of the currently cached news details.
     */
    public void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case SharedDialogId.NEWS_SHOW_TICKERS: {
                AlertDialog tickersDialog = (AlertDialog) dialog;
                ListView dialogList = tickersDialog.getListView();
                dialogList.setAdapter(NewsRelatedTickersDialogFactory.createAdapter(getTickersDialogList(), m_provider.getActivity()));
            }
        }
    }

    /**
     * Returns null when no details are cached; the result is a new list built from the proxy's
     * tickers.
     */
    protected ArrayList getTickersDialogList() {
        final NewsDetailsProcessor.NewsDetailsProxy newsProxy = m_model.lastNewsDetails();

        return newsProxy == null ? null : new ArrayList(newsProxy.tickers());
    }

    /**
     * Returns null for unknown ids, and for the PDF prompt when no news row has been selected.
     */
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case SharedDialogId.NEWS_SHOW_TICKERS: {
                return NewsRelatedTickersDialogFactory.createTickersListDialog(getTickersDialogList(), m_provider.conidEx(),
                        m_provider.getActivity());
            }
            case SharedDialogId.NEWS_PDF_OPEN_BY_3RD_PARTY: {
                final NewsRow row = m_model.lastSelectedNews();
                if (row != null) {
                    Runnable defAction = new Runnable() {
                        public void run() {
                            openInPdfReader();
                        }
                    };
                    return NewsRelatedTickersDialogFactory.createPdfSuppressibleDialog(m_provider.getActivity(), defAction);
                }

                break;
            }
        }

        return null;
    }

    /**
     * Uses cached details when present; otherwise it requests the content and caches it in the
     * callback, so a second open skips the request.
     */
    private void openInPdfReader() {
        final NewsRow row = m_model.lastSelectedNews();
        if (row == null) {
            S.err("openInPdfReader failed: News Row is null");
            return;
        }

        NewsDetailsProcessor.NewsDetailsProxy newsProxy = m_model.lastNewsDetails();
        if (newsProxy == null) {
            m_subscription.requestContentViaState(row.id(), new NewsBaseSubscription.NewsDetailsCallBack() {
                @Override
                public void run() {
                    NewsDetailsProcessor.NewsDetailsProxy newsProxy = newsDetails();
                    m_model.lastNewsDetails(newsProxy);
                    ExternalStorageUtility.saveAndOpenNews(newsProxy, SharedFactory.getClient(),
                            m_provider.getActivity());
                }
            });
        } else {
            ExternalStorageUtility.saveAndOpenNews(newsProxy, SharedFactory.getClient(),
                    m_provider.getActivity());
        }
    }

    private void executeRowAction(NewsRow selRow) {
        final NewsRow lastSelectedNewsRow = m_model.lastSelectedNews();
        // The selection changes only when the id differs, ignoring case. A repeated long press on
        // the same row keeps the cached details and avoids a new request.
        if (lastSelectedNewsRow == null || !selRow.id().equalsIgnoreCase(lastSelectedNewsRow.id())) {
            m_model.lastSelectedRow(selRow);
            m_model.lastNewsDetails(null);
        }
        final String newsId = selRow.id();

        NewsDetailsProcessor.NewsDetailsProxy newsProxy = m_model.lastNewsDetails();
        // Cached details count only if their news id equals this row's id; otherwise tickers are
        // requested.
        if (newsProxy != null && S.equals(newsProxy.newsId(), newsId)) {

            if (newsProxy.tickers().size() > 0) {
                m_provider.showDialog(showTickerDialogId());
            } else {
                Toast
                    .makeText(m_provider.getActivity(),
                              R.string.NO_RELATED_TICKERS,
                              Toast.LENGTH_LONG)
                    .show();
            }
        } else {
            // The callback caches the received details before deciding, so a later long press on
            // the same row takes the cached branch.
            m_subscription.requestTickersViaState(newsId, new NewsBaseSubscription.NewsDetailsCallBack() {
                @Override
                public void run() {
                    NewsDetailsProcessor.NewsDetailsProxy newsProxy = newsDetails();
                    m_model.lastNewsDetails(newsProxy);

                    if (newsProxy.tickers().size() > 0) {
                        m_provider.showDialog(showTickerDialogId());
                    } else {
                        Toast
                            .makeText(m_provider.getActivity(),
                                      R.string.NO_RELATED_TICKERS,
                                      Toast.LENGTH_LONG)
                            .show();
                    }
                }
            });
        }
    }

    /**
     * Overridable so subclasses can show the tickers through a different dialog id.
     */
    protected int showTickerDialogId() {
        return SharedDialogId.NEWS_SHOW_TICKERS;
    }

    /**
     * Two-stage trigger. onScroll arms it when the last visible item is the load-more row and no
     * load is running. onScrollStateChanged then counts idle and fling states and loads on the
     * second one, or at once if a touch scroll has paused it. Lifting the finger after a pause
     * also loads.
     */
    public class ListScrollListenerMoreLoader implements AbsListView.OnScrollListener, View.OnTouchListener {
        private static final int SCROLL_ATTEMPTS_TO_LOAD_MORE = 2;
        private boolean m_loadMoreInPause;
        private boolean m_startLoadMore;
        private int m_endScrollAttempts;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (m_startLoadMore) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        m_endScrollAttempts++;
                        // Example: once armed, the first idle gives attempts 1 and nothing
                        // happens; the next idle or fling gives 2 and loading starts. If a touch
                        // scroll came first, the next idle loads immediately.
                        if (m_loadMoreInPause || m_endScrollAttempts == SCROLL_ATTEMPTS_TO_LOAD_MORE) {
                            startLoading();
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        m_loadMoreInPause = true;
                        // Marks the load-more row as paused in the model so the row can show that
                        // state.
                        m_model.loadMorePaused();
                        break;
                }
            }
        }

        private void startLoading() {
            // The listener is disarmed before the request, so later scroll events cannot start a
            // second load until the row is reached again.
            resetState();
            m_model.loadMore();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // lastItem is one past the last visible index; for example first 10, visible 5, total
            // 15 gives 15, so row 14 is checked.
            int lastItem = firstVisibleItem + visibleItemCount;
            if (totalItemCount > 0) {
                if (lastItem == totalItemCount) {
                    // Assumes every adapter item is a NewsRow.
                    NewsRow row = (NewsRow) view.getItemAtPosition(lastItem - 1);
                    if (row.isHasMoreRow() && !row.loadMoreState().inProgress()) {
                        m_startLoadMore = true;
                    }
                }
            }
        }

        private void resetState() {
            m_endScrollAttempts = 0;
            m_startLoadMore = false;
            m_loadMoreInPause = false;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Lifting the finger after a paused, armed scroll starts the load without waiting
                // for further scroll states.
                if (m_loadMoreInPause && m_startLoadMore)
                    startLoading();
            }

            // Returning false leaves the touch unconsumed, so the list still scrolls normally.
            return false;
        }
    }
}
