/*
 * Mirrors one account's ZalbeVio portfolio into a row table model. A subscription, always run on
 * the UI thread, shows the loading text and looks up the ZalbeVio for the current account and
 * portfolio type. It then registers the shared listener and requests data with the stored flags,
 * viewport, sorting, preloading and account-data settings. A full portfolio callback rebuilds
 * every row and restores the expanded row, while add, remove and change callbacks patch rows by
 * index. Account, type and flag changes unsubscribe and subscribe again. Sorting changes ask the
 * same portfolio to re-sort and wait for a fresh snapshot, and viewport moves and symbol searches
 * are forwarded to it.
 */
package amc.datamodel.zalbevio;

import account.Account;
import account.AccountDataMktWrapper;
import account.IAccountListener;

import amc.datamodel.portfolio.IZalbevioTableModel;
import amc.datamodel.portfolio.PortfolioBaseRow;
import amc.table.ArTableRow;
import amc.table.BaseRowTableModel;

import control.Control;

import portfolio.Position;

import zalbevio.IUPortfolioListener;
import zalbevio.ZalbeVio;
import zalbevio.ZalbeVioSorting;
import zalbevio.ZalbeVioType;
import zalbevio.ZalbeVioUpdate;

import utils.S;
import utils.StringUtils;

/**
 * Drives a portfolio table model from the ZalbeVio of the current account. Portfolio callbacks
 * are re-posted to the UI thread. They are dropped if their portfolio is no longer current, and
 * change callbacks are also dropped before the first snapshot.
 */
public class ZalbeVioBaseLogic {
    
    /**
     * subscribed() tests only this field; it is set from control().account() on subscribe and
     * cleared on unsubscribe.
     */
    private Account m_account;
    /**
     * Key of the expanded row; cleared, with fireExpandedKeyDeleted, when that row is removed or
     * is absent from a new snapshot.
     */
    private String m_expandedRowKey;
    /**
     * Callbacks compare their portfolio against this by identity, so notifications from a
     * portfolio left behind by unsubscribe or a type change are dropped.
     */
    private ZalbeVio m_portfolio;
    /**
     * While true, viewportPositionChanged ignores non-forced moves, so viewport changes made
     * during a snapshot rebuild are not sent on.
     */
    private boolean m_scrollBloked;
   
    protected final long DATA_SUBSCRIPTION_DELAY = 500;
    
    private final IUPortfolioListener m_portfolioListener = new IUPortfolioListener() {

        // The snapshot is the one data callback not gated on m_snapshotReceived, since processing
        // it is what sets that flag.
        public void onPortfolio(final ZalbeVio portfolio, final Position[] zalbeVioCopy, final int viewportPosition) {
            m_model.runInUIThread(new Runnable() {

                public void run() {
                    if (portfolio == m_portfolio) {
                        processPortfolioInUI(zalbeVioCopy, viewportPosition);
                    }
                }
                
                public String toString() {
                    return "ZalbeVioBaseLogic.onPortfolio";
                }
            });
        }
        

        public void onPositionRemoved(final ZalbeVio portfolio, final int index) {
            m_model.runInUIThread(new Runnable() {
                
                public void run() {
                    if (portfolio == m_portfolio && m_snapshotReceived) {
                        // Checked before removal: a size of 1 means the table becomes empty, so
                        // the no-data text is shown; otherwise the text is cleared.
                        m_tableModel.emptyString(m_tableModel.rows().size() == 1 ? 
                                m_tableModel.noDataString() : "");
                        // The row is inspected before it is removed, so deleting the expanded row
                        // clears the key and tells the model.
                        if (S.isNotNull(m_expandedRowKey)) {
                            ArTableRow rows = m_tableModel.rows();
                            PortfolioBaseRow row = (PortfolioBaseRow)rows.gett(index);
                            if (S.equals(row.expanderSubscriptionKeyString(), m_expandedRowKey)) {
                                m_expandedRowKey = null;
                                m_model.fireExpandedKeyDeleted();
                            }
                        }
                        m_tableModel.removeItem(index);
                    }
                }
                public String toString() {
                    return "ZalbeVioBaseLogic.onPositionRemoved";
                }
            });
        }


        public void onPositionAdded(final ZalbeVio portfolio,final  Position copy, final int index) {
            m_model.runInUIThread(new Runnable() {
                
                public void run() {    
                    if (portfolio == m_portfolio && m_snapshotReceived) {
                        processPositionAddInUI(copy, index);
                    }
                }
                public String toString() {
                    return "ZalbeVioBaseLogic.onPositionAdded index" + index;
                }
            });
        }


        public void onPositionChanged(final ZalbeVio portfolio, final Position copy, final int index) {
            m_model.runInUIThread(new Runnable() {
                
                public void run() {   
                    if (portfolio == m_portfolio && m_snapshotReceived) {   
                        processPositionUpdateInUI(copy, index);
                    }
                }
                
                public String toString() {
                    return "ZalbeVioBaseLogic.onPositionChanged index" + index;
                }

            });
        }


        public void onPositionsChanged(final ZalbeVio portfolio, final ZalbeVioUpdate update) {
            m_model.runInUIThread(new Runnable() {
                public void run() {
                    if (portfolio == m_portfolio && m_snapshotReceived) {
                        processMultiplePositionsUpdateInUI(update);
                    }
                }
                
                public String toString() {
                    return "ZalbeVioBaseLogic.onPositionsChanged";
                }
            });
        }


        public void fullSynch() {
        }


        // Failures are not checked against the current portfolio; the failure text replaces the
        // table's empty-state text.
        public void fail(final String failText) {
            m_model.runInUIThread(new Runnable() {
                public void run() {
                    m_tableModel.emptyString(failText);
                    m_tableModel.fireTableChanged();
                }
                
                public String toString() {
                    return "ZalbeVioBaseLogic.onPositionfail";
                }
            });
        }


        public void symbolSearch(final ZalbeVio portfolio, final Integer symbolIndex) {
            // A null index means no match, and nothing is posted.
            if (symbolIndex != null) {
                m_model.runInUIThread(new Runnable() {

                    public void run() {
                        if (portfolio == m_portfolio) { 
                            m_tableModel.fireScrollTo(symbolIndex);
                        }
                    }
                    
                    public String toString() {
                        return "ZalbeVioBaseLogic.symbolSearch";
                    }
                });
            }  
        }
        
        public void forceViewportMove() {
            m_model.runInUIThread(new Runnable() {
                public void run() {
                    m_model.forceViewportCheck();
                }

                public String toString() {
                    return "ZalbeVioBaseLogic.forceViewportMove";
                }
            });
        }
    };
    
    private final IAccountListener m_accountListener = new IAccountListener() {
        public void accountSelected(Account account) {    
            if (S.debugEnabled()) {
                S.debug("Portfolio: accountChangeEvent. New account is: " + account);
            }
            // Both steps run in one UI task with false, so the account listener itself stays
            // registered. subscribeData(false) posts a further task, so the new subscription
            // starts after this one finishes.
            m_model.runInUIThread(new Runnable() {
                public void run() {
                    unsubscribeData(false);
                    subscribeData(false);
                }
                
                public String toString() {
                    return "ZalbeVioBaseLogic.accountSelected";
                }
            }); 
        }
    };
    
    private final IZalbevioTableModel m_model;
    private final BaseRowTableModel m_tableModel;

    /**
     * False after subscribe, unsubscribe or a sorting change until the next snapshot; add, remove
     * and change callbacks are ignored while false.
     */
    private boolean m_snapshotReceived;
    private ZalbeVioType m_portfolioType;
    private ZalbeVioSorting m_sortingType;
    private boolean m_sortAscending;
    private int m_viewportPosition;
    private final Integer m_preloadingInterval;
    private final Integer m_preloadingSize;
    private final int m_viewportHeight;
    private AccountDataMktWrapper.IAccountDataMktListener m_accountDataListener;
    private String[] m_accountDataConidEx;
    /**
     * Sent with each portfolio request; resubscribeData(long) only resubscribes when a different
     * value arrives.
     */
    private long m_positionDataFlags;
   
    public ZalbeVioBaseLogic(IZalbevioTableModel model, long positionDataFlags, ZalbeVioType portfolioType, ZalbeVioSorting sortingType, 
            boolean reverseSorting, int viewportHeight, int viewportPosition, Integer preloadingSize, 
            Integer preloadingInterval, AccountDataMktWrapper.IAccountDataMktListener accountDataListener, String[] accountDataconidEx) {
       m_model = model;
       m_tableModel = model.tableModel();
       m_snapshotReceived = false;
       m_portfolioType = portfolioType;
       m_sortingType = sortingType;
       // The reverseSorting argument is stored as m_sortAscending and passed unchanged to the
       // portfolio requests.
       m_sortAscending = reverseSorting;
       m_viewportPosition = viewportPosition;
       m_preloadingInterval = preloadingInterval;
       m_preloadingSize = preloadingSize;
       m_viewportHeight = viewportHeight;
       m_accountDataListener = accountDataListener;
       m_accountDataConidEx = accountDataconidEx;
       m_positionDataFlags = positionDataFlags;
    }   
    
    public ZalbeVioType type() {
        return m_portfolioType;
    }
    
    public Account subscribedAccount() {
        return m_account;
    }
    
    public ZalbeVioSorting sortingType() {
        return m_sortingType;
    }
    
    public boolean sortAscending() {
        return m_sortAscending;
    }
    
    public int viewportPosition() {
        return m_viewportPosition;
    }
    
    public int viewportHeight() {
        return m_viewportHeight;
    }
    
    private boolean subscribed() {
        return m_account != null;
    }
    
    public String expandedRowKey() {
        return m_expandedRowKey; 
    }
    
    public void expandedRowKey(String expandedRowKey) {
        m_expandedRowKey = expandedRowKey;
    }
    
    protected Control control() {
        return Control.instance();
    }
    
    /**
     * The settings are stored even when not subscribed, so the next subscribeDataUI sends them;
     * when subscribed they also go to the current portfolio at once.
     */
    public void subscribeAccountData(final String[] accountDataConidEx, final AccountDataMktWrapper.IAccountDataMktListener accountDataListener) {
        m_model.runInUIThread(new Runnable() {
            
            
            public void run() {
                m_accountDataListener = accountDataListener;
                m_accountDataConidEx = accountDataConidEx;
                
                if (subscribed()) {
                    ZalbeVio portfolio = control().zalbeVio(m_account, m_portfolioType);
                    portfolio.subscribeAccountData(accountDataConidEx, accountDataListener);
                }
            }
            
            public String toString() {
                return "ZalbeVioBaseLogic.subscribeAccountData";
            }
        });
    }
    
    public void subscribeData(final boolean subscribeAccount) {
        m_model.runInUIThread(new Runnable() {
            
          
            public void run() {
                subscribeDataUI(subscribeAccount);
            }
            
            public String toString() {
                return "ZalbeVioBaseLogic.subscribeData";
            }
        });
    }

    private void subscribeDataUI(boolean subscribeAccount) {
        // The table is cleared and the snapshot flag reset before the new portfolio is requested,
        // so incremental callbacks are dropped until its snapshot arrives.
        clearModelAndShowLoading();
        m_snapshotReceived = false;
        m_account = control().account();
        
        // Callers inside the account listener pass false because that listener is already
        // registered.
        if (subscribeAccount) {
            control().addAccountListener(m_accountListener);
        }
        m_portfolio = control().zalbeVio(m_account, m_portfolioType);
        // The listener is attached before the request is sent, so callbacks caused by the request
        // have somewhere to go.
        m_portfolio.addPortfolioListener(m_portfolioListener);
        m_portfolio.requestPortfolio(m_positionDataFlags, m_viewportHeight, m_viewportPosition, null, 
               m_sortingType, m_sortAscending, m_preloadingSize, m_preloadingInterval, 
               m_accountDataConidEx, m_accountDataListener);
        if (S.debugEnabled()) {
            S.debug(StringUtils.concatAll("ZalbeVio: Subscribed for portfolio. Account is ", m_account));
        }
    }

    private void clearModelAndShowLoading() {
        m_tableModel.emptyString(m_tableModel.loadingString());
        m_tableModel.removeAll(); 
    }
    
    /**
     * Unlike subscribeData, this runs on the calling thread. It finds the portfolio again from the
     * stored account and type, so it must run before either of them changes.
     */
    public void unsubscribeData(boolean unsubscribeAccount) {
        if (unsubscribeAccount) {
            control().removeAccountListener(m_accountListener);
        }
        if (m_account != null) {
            ZalbeVio portfolio = control().zalbeVio(m_account, m_portfolioType);
            portfolio.removePortfolioListener(m_portfolioListener);
            if (S.debugEnabled()) {
                S.debug("ZalbeVio: unsubscribed from portfolio.");
            }
            
            m_account = null;
            // Nulling the portfolio makes callbacks already posted to the UI thread fail their
            // identity check.
            m_portfolio = null;
            m_snapshotReceived = false;
        }
    }
    
    public void resubscribeData(long positionDataFlags) {
        // Example: calling with the flags already in use does nothing; a different value is stored
        // first, so the new subscription requests with it.
        if (m_positionDataFlags != positionDataFlags) {
            m_positionDataFlags = positionDataFlags;
            unsubscribeData();
            subscribeData();
        }
    }

    public void resubscribeData() {
        unsubscribeData();
        subscribeData();
    }
    
    public void subscribeData() {
        subscribeData(true);
    }
    
    public void unsubscribeData() {
        unsubscribeData(true);
    }
    
    public void portfolioTypeChanged(ZalbeVioType type) {
        if (subscribed() && type != m_portfolioType) {
            // Unsubscribe runs before the type is changed because it looks up the portfolio by the
            // current type to remove the listener.
            unsubscribeData();
            m_portfolioType = type;
            subscribeData();
        }
    }
    
    public void sortingTypeChanged(ZalbeVioSorting sortingType, boolean reverseSorting) {
        // Example: the same sorting type and direction does nothing; any difference while
        // subscribed is applied.
        if (subscribed() && (sortingType != m_sortingType || m_sortAscending != reverseSorting)) {
            m_sortAscending = reverseSorting;
            m_sortingType  = sortingType; 
            // The subscription is kept: the table is cleared and the snapshot flag reset, so
            // incremental callbacks are ignored until the re-sorted snapshot arrives.
            clearModelAndShowLoading();
            m_snapshotReceived = false;
            ZalbeVio portfolio = control().zalbeVio(m_account, m_portfolioType);
            portfolio.requestSortingChange(sortingType, reverseSorting);
        }
    }
    
    public void viewportPositionChanged(int newPositon, boolean force) {
        // Example: moving from 10 to 12 sends a request unless a snapshot is being processed;
        // staying at 10 sends nothing; force sends regardless of both.
        if (subscribed() && (force || (m_viewportPosition != newPositon && !m_scrollBloked) )) {
            m_viewportPosition = newPositon;
            ZalbeVio portfolio = control().zalbeVio(m_account, m_portfolioType);
            portfolio.requestMoveViewport(m_viewportPosition, force);
        }
    }
    
    public void searchSymbol(String txt) {
        if (subscribed()) {
            ZalbeVio portfolio = control().zalbeVio(m_account, m_portfolioType);
            portfolio.requestSymbolSearch(m_viewportPosition, txt);
        }
    }
    
    public void forceAccountDataNotify() {
        // Only requested when there is a listener and at least one conid to report on.
        if (subscribed() && m_accountDataListener != null && m_accountDataConidEx != null && m_accountDataConidEx.length != 0) {
            ZalbeVio portfolio = control().zalbeVio(m_account, m_portfolioType);
            portfolio.forceAccountDataNotify();
        }
    }
    
    private void processPortfolioInUI(final Position[] zalbeVioCopy, int viewportPosition) {
        // Blocked for the whole rebuild and released at the end, after onData.
        m_scrollBloked = true;
        m_snapshotReceived = true;
        m_tableModel.removeAll();
        
        int num = zalbeVioCopy.length;
        ArTableRow rows = new ArTableRow(num);
        int foundExpandedRowIndex = -1;
        String foundExpandedRowKey = null;
        for (int i = 0; i < num; i++) {
            PortfolioBaseRow portfolioRow = m_model.createPortfolioRow(zalbeVioCopy[i]);
            
            rows.add(portfolioRow);
            // Only the first row whose key matches is marked expanded; later matches are skipped
            // once a key is found.
            if (m_expandedRowKey != null && foundExpandedRowKey == null
                    && S.equals(portfolioRow.expanderSubscriptionKeyString(), m_expandedRowKey)) {
                portfolioRow.expanded(true);
                foundExpandedRowKey = portfolioRow.expanderSubscriptionKeyString();
                foundExpandedRowIndex = i;
            }
        }
        
        m_tableModel.addAll(rows);
        m_tableModel.emptyString(rows.size() == 0 ? 
                m_tableModel.noDataString() : "");
        m_tableModel.fireTableChanged();
        // The view is scrolled to the position reported with the snapshot, not to the stored
        // m_viewportPosition.
        m_tableModel.fireScrollTo(viewportPosition);
        
        // Once the rows exist, a remembered key either leads to restoring that row at its found
        // index or, if no row matched, is cleared and reported as deleted.
        if (S.isNotNull(m_expandedRowKey)) {
            if (foundExpandedRowKey == null) {
                m_expandedRowKey = null;
                m_model.fireExpandedKeyDeleted();
            } else {
                m_model.fireRestoreExpadedRow(foundExpandedRowKey, foundExpandedRowIndex);
            }
        }
        
        m_tableModel.onData();
        m_scrollBloked = false;
    }
    
    private void processMultiplePositionsUpdateInUI(ZalbeVioUpdate update) {
        int size = update.size();
        ArTableRow rows = m_tableModel.rows();
       for (int i = 0; i < size; i++) {
           Position copy = update.positionCopy(i);
           int index = update.index(i);
           // Indexes outside the current rows are skipped, yet fireRowUpdated still receives all
           // indexes of the update.
           if (index >= 0 && index < rows.size()) {
               PortfolioBaseRow row = (PortfolioBaseRow)rows.gett(index);
               row.position(copy);
           }
        }
        m_tableModel.fireRowUpdated(update.indexes()); 
    }
    
    protected void processPositionUpdateInUI(Position copy, int index) {
        ArTableRow rows = m_tableModel.rows();
        // An index at or past the end is ignored, and no row event is fired.
        if (index < rows.size()) {
            PortfolioBaseRow row = (PortfolioBaseRow)rows.gett(index);
            row.position(copy);
            m_tableModel.fireRowUpdated(index);
        } 
    }
    
    protected void processPositionAddInUI(Position copy, int index) {
        ArTableRow rows = m_tableModel.rows();
        PortfolioBaseRow row = m_model.createPortfolioRow(copy);
        // The row is inserted at index, shifting later rows down, and a full table change is fired
        // rather than a row event.
        rows.insertElementAt(row, index);
        m_tableModel.emptyString(rows.size() == 0 ? 
                m_tableModel.noDataString() : "");
        m_tableModel.fireTableChanged();
    }
}
