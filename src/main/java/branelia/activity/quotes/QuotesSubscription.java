/*
 * Holds the quotes table's row list and drives each row's market-data subscription through one
 * shared record listener and one row listener. preBind and postUnbind route into bindActivity and
 * unbindActivity, which attach or detach the activity and adapter before handing off to the
 * parent. subscribe and unsubscribe walk the rows, then call requestMarketDataIfNeeded, which
 * skips one request while a resubscribe is in progress. The add, insert and remove quote-row
 * methods keep the page tracker in step with the row list, and rows(ArrayList) points the
 * expanded-row child subscription at the first expanded row.
 */
package branelia.activity.quotes;

import amc.persistent.QuotePersistentItem;

import android.app.Activity;

import control.AbstractRecord;
import control.Control;

import java.util.ArrayList;
import java.util.Iterator;

import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.ChildSubscription;
import branelia.shared.activity.base.ExpandedRowSubscription;
import branelia.shared.activity.base.ParentSubscription;
import branelia.shared.activity.quotes.IQuotesSubscription;
import branelia.shared.activity.quotes.QuotePage;
import branelia.shared.activity.quotes.QuotesPageTracker;
import branelia.shared.activity.quotes.QuotesTableRow;

import utils.S;

public class QuotesSubscription extends ParentSubscription implements IQuotesSubscription {
    private QuotesPageTracker m_pageTracker;
    private QuotesTableRowListener m_tableRowListener;
    private RecordListener m_recordListener;
    /**
     * Null until rows(ArrayList) is called; subscribe, unsubscribe and the add, insert and remove
     * methods use it without a null check.
     */
    private ArrayList m_rows;
    /**
     * Set by resubscribe or markResubscribing and cleared by the next requestMarketDataIfNeeded,
     * so it suppresses exactly one market-data request.
     */
    private boolean m_resubscribing;
    private boolean m_active;
    private boolean m_pageTrackerUpdated;

    public QuotesTableRowListener tableRowListener() {
        return m_tableRowListener;
    }

    public RecordListener recordListener() {
        return m_recordListener;
    }

    @Override
    public ArrayList rows() {
        return m_rows;
    }

    public boolean isActive() {
        return m_active;
    }

    public ExpandedRowSubscription expandedRowSubscription() {
        return (ExpandedRowSubscription)childSubscription();
    }

    public QuotesActivity quotesActivity() {
        return (QuotesActivity)activity();
    }

    @Override
    public QuotesPageTracker pageTracker() {
        return m_pageTracker;
    }

    public boolean pageTrackerUpdated() {
        return m_pageTrackerUpdated;
    }

    public void recordListener(RecordListener recordListener) {
        m_recordListener = recordListener;
    }

    public void tableRowListener(QuotesTableRowListener tableRowListener) {
        m_tableRowListener = tableRowListener;
    }

    public void markActive(boolean active) {
        m_active = active;
    }

    void markResubscribing() {
        m_resubscribing = true;
    }

    @Override
    public void pageTrackerUpdated(boolean updated) {
        m_pageTrackerUpdated = updated;
    }

    /**
     * Passes itself to SubscriptionMgr.setSubscription here and again on every subscribe.
     */
    public QuotesSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
        m_pageTracker = createPageTracker();
        SubscriptionMgr.setSubscription(this);
    }

    @Override
    protected ChildSubscription createChildSubscription() {
        return new ExpandedRowSubscription();
    }

    protected QuotesPageTracker createPageTracker() {
        return new QuotesPageTracker();
    }

    @Override
    protected void preBind(Activity activity) {
        bindActivity( (QuotesActivity)activity);
    }

    /**
     * The row listener must be set before binding because it is used without a check; the record
     * listener only takes the activity's current adapter when it has none, so an adapter already
     * in place is kept.
     */
    protected void bindActivity(QuotesActivity quotesActivity) {
        m_tableRowListener.activity(quotesActivity);
        if (  m_recordListener != null
           && m_recordListener.getAdapter() == null )
            m_recordListener.adapter(quotesActivity.getCurrentAdapter());
        super.preBind(quotesActivity);
    }

    @Override
    protected void postUnbind(Activity activity) {
        unbindActivity( (QuotesActivity)activity);
    }

    /**
     * The record listener saves the adapter's column market-data field before its adapter is
     * cleared, so flags() can still report those columns while unbound.
     */
    protected void unbindActivity(QuotesActivity quotesActivity) {
        m_tableRowListener.activity(null);
        m_recordListener.backupMktDataFlag();
        m_recordListener.adapter(null);
        super.postUnbind(quotesActivity);
    }

    @Override
    protected void subscribe() {
        //We need a copy because any row can be deleted during rows() iterating, so the real rows field can change while iteration is in progress and we will get CME
        ArrayList copy = new ArrayList<>();
        copy.addAll(m_rows);
        for (Iterator it = copy.iterator(); it.hasNext();) {
            QuotesTableRow qtr = (QuotesTableRow)it.next();
            qtr.subscribe(m_recordListener, true);
            if (QuotesActivity.earlyExitFlag != 0) break;
        }
        requestMarketDataIfNeeded();
        SubscriptionMgr.setSubscription(this);
        super.subscribe();
        S.log("QuotesActivity  subscribed quotes", true);
    }

    @Override
    protected void unsubscribe() {
        super.unsubscribe();
        for (Iterator it = m_rows.iterator(); it.hasNext();) {
            QuotesTableRow qtr = (QuotesTableRow)it.next();
            qtr.unsubscribe(m_recordListener, true);
            if (QuotesActivity.earlyExitFlag != 0) break;
        }
        requestMarketDataIfNeeded();
        S.log("QuotesActivity unsubscribed quotes", true);
    }

    /**
     * The unsubscribe call sees the flag, skips its request and clears the flag, so the following
     * subscribe requests once if any rows exist: one request in total, not two.
     */
    @Override
    public void resubscribe() {
        m_resubscribing = true;
        unsubscribe();
        subscribe();
    }

    /**
     * Replaces the list by reference and syncs the child subscription: with no expanded row it is
     * unsubscribed; if the first expanded row's key differs, the old key is unsubscribed before
     * the new key and chart params are set; an equal key leaves it untouched.
     */
    public void rows(ArrayList rows) {
        m_rows = rows;
        QuotesTableRow expandedRow = null;
        for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
            QuotesTableRow row = (QuotesTableRow) iterator.next();
            if (row.expanded()) {
                expandedRow = row;
                break;
            }
        }

        if (expandedRow == null){
            expandedRowSubscription().unsubscribe(expandedRowSubscription().key(), true);
            return;
        }
        if (!S.equals(expandedRowSubscription().key(), expandedRow.expanderSubscriptionKey())) {
            expandedRowSubscription().unsubscribe(expandedRowSubscription().key(), true);
            expandedRowSubscription().key(expandedRow.expanderSubscriptionKey(), expandedRow.chartParams());
        }
    }

    public void addQuoteRow(QuotePage page, QuotePersistentItem quoteItem, boolean isScannerAlert) {
        m_pageTracker.addQuote(page, quoteItem);
        addRow(new QuotesTableRow(quoteItem), isScannerAlert);
    }

    @Override
    public void insertQuoteRow(QuotePage page, QuotePersistentItem quoteItem, int index,boolean isScannerAlert) {
        m_pageTracker.insertQuote(page, quoteItem, index);
        insertRow(new QuotesTableRow(quoteItem), isScannerAlert,index);
    }
    
    public void addRow(QuotesTableRow row) {
        addRow(row, false);
    }
    
  /**
   * Inserts at size minus one, clamped to zero: with three rows the new row goes in at index 2,
   * ahead of the current last row; with an empty list it goes in at 0.
   */
  public void addRow(QuotesTableRow row, boolean isScannerAlert) {
	  int lastindex = rows().size();
	  if(lastindex>0)lastindex--;
	  else lastindex = 0;
    	insertRow(row, isScannerAlert, lastindex);
  }
  
    /**
     * The row only subscribes now if this subscription is live; otherwise the next subscribe picks
     * it up while walking all rows.
     */
    protected void insertRow(QuotesTableRow row, boolean isScannerAlert, int lastIndex) {
	    m_rows.add(lastIndex, row);
	    row.setRowListener(m_tableRowListener);
      if (subscribed())
          row.subscribe(m_recordListener, isScannerAlert);
    }

    @Override
    public void removeQuoteRow(QuotePage page, QuotesTableRow row, boolean isScannerAlert) {
        m_pageTracker.remove(page, row.quoteItem());
        removeRow(row, isScannerAlert);
    }

    public void removeRow(QuotesTableRow row, boolean isScannerAlert) {
        m_rows.remove(row);
        row.unsubscribe(m_recordListener, isScannerAlert);
        unsubscribeChild(row);
    }

    public void unsubscribeAndDelete(ArrayList rows) {
        for(Iterator it = rows.iterator(); it.hasNext();)
        {
            QuotesTableRow row = (QuotesTableRow)it.next();
            row.unsubscribe(m_recordListener, true);
            m_rows.remove(row);
            unsubscribeChild(row);
            if (QuotesActivity.earlyExitFlag != 0) break;
        }
        // One market-data request covers the whole batch, and an empty list sends none.
        if(!rows.isEmpty())
            Control.instance().requestMktData();
    }

    /**
     * A row whose record is still null is skipped; otherwise the child subscription is only
     * unsubscribed when its key equals that record's conidExchObj.
     */
    private void unsubscribeChild(QuotesTableRow row) {
        AbstractRecord rec = row.record();
        if(rec != null && S.equals(rec.conidExchObj(), (Object) childSubscription().key()))
            childSubscription().unsubscribe(rec.conidExchObj(), true);
    }

    private void requestMarketDataIfNeeded() {
        boolean requestMktData = !m_resubscribing && m_rows.size() != 0;
        m_resubscribing = false;
        if(requestMktData)
            Control.instance().requestMktData();
    }
}
