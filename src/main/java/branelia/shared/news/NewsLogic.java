/*
 * Adapts the generic order-table logic to news. Rows come from a NewsStorage created for the table
 * model's server id and are sorted newest first by receipt time. A synthetic load-more row is
 * added whenever the storage reports more news. subscribeData clears the table and requests the
 * first page; loadMore pages from the last real row and marks the synthetic row in progress until
 * updateOrdersUI arrives and marks it finished. Around updates, the first visible row and its
 * pixel offset are captured, then restored when the row count changed, so the list does not jump.
 */
package branelia.shared.news;

import amc.datamodel.orders.AbstractOrdersLogic;
import amc.datamodel.orders.IOrdersPlatformDependentActions;
import amc.table.ArTableRow;
import amc.table.BaseRowTableModel;
import amc.table.BaseTableRow;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import java.util.Calendar;
import java.util.Date;

import news.NewsDataRecord;
import news.NewsStorage;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.BaseTableAdapter;

import utils.AbstractStorage;
import utils.ArrayList;
import utils.BaseDataRecord;
import utils.IComparator;
import utils.ICriteria;
import utils.S;
import utils.TimeUtilities;

public class NewsLogic extends AbstractOrdersLogic {
    public NewsLogic( NewsTableModel newsTableModel, IOrdersPlatformDependentActions actions) {
        // The last base argument is true exactly when the table model has no server id.
        super( newsTableModel, actions, S.isNull( newsTableModel.serverId() ) );
        m_newsStorage = control().createNewsStorage( newsTableModel.serverId() );
        m_newsTableModel = newsTableModel;
    }

    private static final NewsComparator NEWS_TIME_COMPARATOR = new NewsComparator();
    private NewsRow m_mostTopRow;
    private int m_mostTopRowTopPosition;

    @Override
    protected IComparator comparator( ArTableRow rows) {
        return NEWS_TIME_COMPARATOR;
    }

    private String m_moreNewsLabel = L.getString(R.string.LOAD_MORE);
    /**
     * Synthetic row for loading the next page. Its fixed early receipt time makes the descending
     * comparator place it after news rows with later parsed times. Its id is its label, so
     * indexOfRecord can find it.
     */
    private final NewsRow m_moreNews = new NewsRow( new NewsDataRecord( null) ) {
        @Override
        public String displayInLine() {
            return m_moreNewsLabel;
        }

        @Override
        public String receiptTime() {
            return "19800101-00:00:00";
        }

        @Override
        public String id() {
            return displayInLine();
        }

        @Override
        public boolean isHasMoreRow() {
            return true;
        }
    };

    private final NewsStorage m_newsStorage;
    private final NewsTableModel m_newsTableModel;

    @Override
    protected AbstractStorage storage() {
        return m_newsStorage;
    }

    @Override
    protected BaseDataRecord createMarker( Long markerId) {
        return null;
    }

    @Override
    protected boolean needSortAfterUpdate( BaseDataRecord newData, BaseTableRow existingRow) {
        // Updates to existing rows never trigger a re-sort.
        return false;
    }
    
    public void loadMoreLabel( String loadMoreLabel) {
        m_moreNewsLabel = loadMoreLabel;
    }

    @Override
    protected void addFakeRow( ArTableRow rows) {
        // The row is added only while the storage has more news; removeFakeRow removes it
        // unconditionally, so each rebuild starts without it.
        if( m_newsStorage.hasMoreNews() ) {
            rows.add(m_moreNews);
        }
    }

    @Override
    protected void removeFakeRow( ArTableRow rows) {
        rows.remove(m_moreNews);
    }

    public void loadMore(){
        S.log( "News loadMore", true);
        if( !m_newsStorage.hasMoreNews() ) {
            S.err( "loadMore failed - NewsStorage doesn't contain 'LoadMore' flag.");
            return;
        }

        // The id and display time of the last real row form the paging cursor for the next
        // request.
        final NewsRow lastNewsRow = lastNewsRow();
        final String lastNewsId = lastNewsRow == null ? null : lastNewsRow.id();
        final String timeStamp = lastNewsRow == null ? null : lastNewsRow.displayTime();

        final int rowCount = m_newsTableModel.rows().size();
        // With no real row, the request continues only if the table holds exactly one row, the
        // load-more row alone, and is sent with null cursor values; an empty table is rejected.
        if (lastNewsRow == null && rowCount != 1) {
            S.err("LoadMore failed, no last news row found");
            return;
        }
        m_newsStorage.requestNews( orderListener(), lastNewsId, timeStamp, true);
        // Marking the row in progress is what makes the list listeners skip further load triggers
        // until the update arrives.
        startStopLoadingRow(true);
    }

    public void loadMorePaused() {
        if (!m_newsStorage.hasMoreNews()) {
            return;
        }
        
        m_moreNews.loadMoreState(NewsRow.LoadMoreState.IN_PAUSE);
        // Passing false routes through the base model-change path, since no rows were added or
        // removed.
        fireModelChange(false);
    }

    public NewsRow loadMoreRow(){
        return m_newsStorage.hasMoreNews() ? m_moreNews : null;
    }

    private NewsRow lastNewsRow(){      
        final ArTableRow rows = new ArTableRow();
        rows.addAll(m_newsTableModel.rows());
        // Scans from the end and skips auxiliary rows such as the load-more row, so the cursor is
        // the oldest real news item shown.
        for (int i = rows.size() - 1; i >= 0; i--) {
            NewsRow newsRow = (NewsRow) rows.get(i);
            if (!newsRow.auxiliary()) {
                return newsRow;
            }
        }
        return null;
    }
    
    private void startStopLoadingRow( boolean startStop){
        final ArTableRow rows = new ArTableRow();
        rows.addAll(m_newsTableModel.rows());
        // true sets IN_PROGRESS and false sets FINISHED; the ROWS_CHANGED event with the current
        // size makes the list redraw the row.
        m_moreNews.loadMoreState(startStop ? NewsRow.LoadMoreState.IN_PROGRESS : NewsRow.LoadMoreState.FINISHED);
        m_newsTableModel.fireDataChangedEvent(BaseRowTableModel.ROWS_CHANGED, m_newsTableModel.getSize());
    }

    @Override
    public void subscribeData() {
        clearTable();
        if (m_newsStorage == null) {
            S.err("News subscribeData failed:storage is null.");
            return;
        }

        m_newsStorage.requestNews(orderListener());
    }

    @Override
    public void unsubscribeData() {
        clearTable();
        if (m_newsStorage == null) {
            S.err("News un-subscribeData failed:storage is null.");
            return;
        }

        m_newsStorage.unsubscribeNews();
    }

    public void clearTable() {
        // Runs on the UI thread and sets the empty text to the loading string before removing
        // rows, so the empty view reads as loading.
        m_actions.runInUIThread(new Runnable() {
            public void run() {
                tableModel().emptyString(tableModel().loadingString());
                tableModel().removeAll();
            }
        });
    }
    
    @Override
    protected int indexOfRecord( Object id) {
        final Object newsId = id;
        final ICriteria criteria = new ICriteria() {
            @Override
            public boolean accept(Object object) {
                NewsRow row = (NewsRow) object;
                return S.equals(row.id(), newsId);
            }
        };
        
        return tableModel().rows().indexOf(criteria);
    }    
    
    @Override
    public void updateOrdersUI( ArrayList idsAr, boolean snapshot) {
        // The visible top row must be captured before the base applies the update and changes the
        // rows; the load-more row is marked finished first.
        preProcessRowsUpdates();
        startStopLoadingRow(false);
        super.updateOrdersUI(idsAr, snapshot);
    }   
    
    @Override
    protected void fireModelChange( boolean numberOfOrdersChanged) {
        // When the row count changes, the adapter is notified and the captured top row is
        // restored; other changes go to the base handling.
        if( numberOfOrdersChanged){
            m_newsTableModel.notifyDataSetChanged();
            postProcessRowsUpdate();
        }
        else
            super.fireModelChange(numberOfOrdersChanged);
    }    
    
    private void preProcessRowsUpdates(){
        m_mostTopRow = null;
        BaseTableAdapter adapter = m_newsTableModel.adapter();
        final Activity thisActivity = adapter != null ? adapter.activity() : null;        
        if(thisActivity instanceof INewsListViewProvider){
            ArTableRow rows = tableModel().rows();
            ListView listView = ((INewsListViewProvider)thisActivity).getNewsList();
            if( listView != null){
                final int firstVisiblePosition = listView.getFirstVisiblePosition();
                // Example: first visible 7 and first child top at -12 stores row 7 and -12; after
                // the update that row's new index is restored at -12. At position 0 nothing is
                // stored, so the list stays at the top and shows new items.
                if( firstVisiblePosition > 0){ // do nothing when first viewed row on the top of List
                    m_mostTopRow = firstVisiblePosition >= 0 && firstVisiblePosition < rows.size() ? (NewsRow)rows.get(firstVisiblePosition) : null;
                    View topView = m_mostTopRow != null ? listView.getChildAt(0) : null;
                    if( topView != null){
                        m_mostTopRowTopPosition = topView.getTop();
                    }
                }
            }
        }
    }
    
    private void postProcessRowsUpdate(){
        BaseTableAdapter adapter = m_newsTableModel.adapter();
        final Activity thisActivity = adapter != null ? adapter.activity() : null;        
        
        if(thisActivity instanceof INewsListViewProvider && m_mostTopRow != null){
            ListView listView = ((INewsListViewProvider)thisActivity).getNewsList();
            if( listView != null){
                final int index = indexOfRecord(m_mostTopRow.id());
                listView.setSelectionFromTop(index, m_mostTopRowTopPosition);
            }
        }        
    }

    /**
     * Orders newest first. Rows with an empty receipt time go last, and unparsable times count as
     * zero, so they sort after all parsed times.
     */
    private static class NewsComparator implements IComparator {
        private final Calendar CALENDAR = Calendar.getInstance();

        @Override
        public int compare( Object o1, Object o2) {
            String receiptTime1 = ((NewsRow)o1).receiptTime();
            if( S.isNull( receiptTime1) )
                return 1;
            
            String receiptTime2 = ((NewsRow)o2).receiptTime();
            if( S.isNull( receiptTime2) )
                return -1;

            Date time1 = null;
            try {
                time1 = TimeUtilities.parseFixDate(receiptTime1, CALENDAR);
            } catch (Exception e) {
                // NOP
            }
            Date time2 = null;
            try {
                time2 = TimeUtilities.parseFixDate(receiptTime2, CALENDAR);
            } catch (Exception e) {
                // NOP
            }
            
            long value1 = time1 != null ? time1.getTime() : 0;
            long value2 = time2 != null ? time2.getTime() : 0;
            // A larger timestamp returns -1 and so comes first; for example 10:05 sorts before
            // 10:00, and equal times return 0.
            return value1 == value2 ? 0 : (value1 >= value2 ? -1 : 1);
            
        }
    }

}
