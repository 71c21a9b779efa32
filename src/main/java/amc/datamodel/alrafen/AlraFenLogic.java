package amc.datamodel.alrafen;

import account.Account;

import amc.table.ArTableRow;
import amc.table.BaseRowTableModel;

import alrafen.AlraFenDataStorage;
import alrafen.DataRow;
import alrafen.IAlraFenListener;

import contract.ConidEx;

import control.Control;

import lang.CL;

import orders.IOrderRulesProcessor;
import orders.OrderRulesCache;
import orders.OrderRulesResponse;

import utils.ArString;
import utils.S;
import utils.StringUtils;

/**
 * Logic of working with AlraFen data
 */
public class AlraFenLogic {
    /**
     * Created in subscribeData; the methods that read it, other than indexOfFocusedRow, must not
     * run before that.
     */
    private AlraFenDataStorage m_storage;
    private final ConidEx m_conidExchange;
    private final BaseRowTableModel m_model;
    private final IAlraFenUIActions m_uiActions;
    /**
     * True once rules for this conidEx are in OrderRulesCache, either cached already at subscribe
     * time or stored by a later response. A failed request leaves it false.
     */
    private boolean m_orderRulesRecieved;
    private String m_requestId; // id of the pending order rules request, removed before a new request
    
    /**
     * Constructor
     * @param conidExch - conidEx of table
     */
    public AlraFenLogic(String conidExch, BaseRowTableModel model, IAlraFenUIActions uiActions) {
        m_conidExchange = new ConidEx(conidExch, false);
        if (S.debugEnabled()) {
            S.debug("AlraFenLogic created for ConidEx [" + m_conidExchange.conid() + (S.isNotNull(m_conidExchange.exchange()) ? "@" + m_conidExchange.exchange() : "") + "]");    
        }
        m_model = model;
        m_uiActions = uiActions;
    }
    
    /**
     * Needs subscribeData to have run first.
     */
    public String toolId() {
        return m_storage.toolId();
    }
    
    /**
     * @return conidEx for this logic instance
     */
    public String conidExch() {
        return m_conidExchange.conIdExchange();
    }
    
    public Integer conid() {
        return new Integer(m_conidExchange.conid());
    }
    
    public boolean orderRulesRecieved() {
        return m_orderRulesRecieved;
    }
    //------------------------------------------------------------------------------------------
    /**
     * This method should be called before actually using this object. 
     */
    public void subscribeData() {
        String conidEx = m_conidExchange.conIdExchange();
        // Rules are requested only when none are cached for this conidEx. The cache is keyed by
        // the conidEx string, so instances for the same conidEx share one entry.
        if (OrderRulesCache.get(conidEx) == null) {
            subscribeOrderRules(conidEx);
            m_orderRulesRecieved = false;
        } else {
            m_orderRulesRecieved = true;
        }
        
        m_storage = Control.instance().createAlraFenDataStorage();
        // The listener is set before the request is issued, so updates caused by the request reach
        // m_listener.
        m_storage.listener(m_listener);
        
        
        Account account = Control.instance().account(); 
        // With no account selected, no book data is requested.
        if (account != null) {
            m_storage.requestAlraFenData(account.account(), new Integer(m_conidExchange.conid()), m_conidExchange.exchange());
        }
    }
    
    /**
     * Requests order rules for the given conidEx and puts them into the cache
     */
    protected void subscribeOrderRules(final String conidEx) {
        if (S.debugEnabled()) S.debug( StringUtils.concatAll(
            "requesting rules for conidEx=", conidEx, ". TimeStamp - ", Long.toString(System.currentTimeMillis())));
        
        IOrderRulesProcessor orderRulesProcessor = new IOrderRulesProcessor() {
            public void onOrderRules(OrderRulesResponse response) {
                // Cleared in both callbacks so a finished request id is not passed to
                // removeCommand later.
                m_requestId = null;
                if (S.debugEnabled()) S.debug( StringUtils.concatAll(
                    "requestRules OK: TimeStamp - ", Long.toString(System.currentTimeMillis()), "; Response: ", response));
                OrderRulesCache.put(conidEx,response);
                m_orderRulesRecieved = true;
                m_uiActions.onOrderRules();
            }
            
            public void fail(String reason) {
                m_requestId = null;
                if (S.debugEnabled()) S.debug( StringUtils.concatAll(
                    "requestRules fail: ", reason));
                m_uiActions.onOrderRulesFailed(reason);
            }
        };
        
        // Drops any earlier pending rules request before issuing a new one; m_requestId may be
        // null here.
        Control.instance().removeCommand(m_requestId);
        m_requestId = Control.instance().requestRules(conidEx, 'B', orderRulesProcessor);
    }
    
    /**
     * This method should be called when object is no more needed.
     */
    public void unsubscribeData() {
        // Nulls for account, conid and exchange are what this class sends to end the book data
        // request.
        m_storage.requestAlraFenData(null, null, null);
    }
    
    boolean isRowFocused(int index) {
        return m_storage.getRow(index).focus();
    }
    
    /**
     * @return index of focused row. If no focused row exists the method returns -1
     */
    public int indexOfFocusedRow() {
        // The null check makes this return -1 before subscribeData instead of failing.
        for(int i = 0; m_storage != null && i < m_storage.getRowsCount(); i++) {
            if (isRowFocused(i)) return i;
        }
        return -1;
    }
    
    /**
     * @param index is row index
     * @return row price to trade
     */
    public String getRowPrice(int index) {
        String ret = m_storage.getRow(index).rowPrice();
        if (ret == null) return "";
        // Keeps only the text after '@', trimmed: "2 @ 101.5" gives "101.5". Text without '@' is
        // returned unchanged.
        int p = ret.indexOf('@');
        if (p != -1) ret = ret.substring(p + 1).trim();
        return ret;
    }
    
    /**
     * @param side is on of the characters 'B', 'S'. The first is for "buy", second is for "sell".
     * @param index is row index 
     * @return true iff row has orders
     */
    public boolean rowHasOrders(char side, int index) {
        DataRow row = m_storage.getRow(index);
        return (side == 'B' && row.bidOrders() != null) || (side == 'S' && row.askOrders() != null);
    }
    
    /**
     * @param side is on of the characters 'B', 'S'. The first is for "buy", second is for "sell".
     * @return index of row which holds parent order inside or -1 if none
     */
    public int getParentOrderRowIndex(char side) {
        for(int i = 0; i < m_storage.getRowsCount(); ++i) {
            DataRow row = m_storage.getRow(i);
            // Returns the first matching row only. Any side other than 'B' is read as the ask
            // side.
            if ((side == 'B' ? row.bidParent() : row.askParent()) != null) return i;
        }
        return -1;
    }
    
    /**
     * Cancel orders for row. If row has no orders nothing happens 
     * @param side is one of the characters 'B', 'S'. The first is for "buy", second is for "sell".
     * @param index is row index
     */
    public void cancelOrdersInRow(char side, int index) {
        DataRow row = m_storage.getRow(index);
        boolean isBuy = side == 'B';
        ArString orders = isBuy ? row.bidOrders() : row.askOrders();
        if (orders != null) {
            String msg = CL.get(CL.CANCEL_ORDER_AT_PRICE);
            String sideStr = CL.get(isBuy ? CL.BUY_ : CL.SELL_);
            // Localized template joined with the side word, then the trimmed row price appended.
            msg = CL.unite(msg, new String[] { sideStr }).trim() + " " + getRowPrice(index);
            m_uiActions.cancelOrders(msg, orders);
        }
    }
      
    /**
     * Creates rows for all storage rows and replaces the table rows with them in UI thread.
     */
    void recreateRows(int defaultBidBg, int defaultAskBg) {
        // Row objects are built on the calling thread. Only the swap into the model happens on the
        // UI thread.
        final AlraFenBaseRow[] rowsArr = new AlraFenBaseRow[m_storage.getRowsCount()];
        for(int i = 0; i < rowsArr.length; i++) {
            rowsArr[i] = m_uiActions.createRow(m_storage.getRow(i));
            rowsArr[i].setDefaultBg(defaultBidBg, defaultAskBg);
        }
        
        m_uiActions.runInUIThread(new Runnable() {
            public void run() {
                ArTableRow rows = m_model.rows();
                // Clearing and refilling run in one UI task, followed by a single
                // fireTableChanged.
                rows.removeAllElements();
                for(int i = 0; i < rowsArr.length; i++) {
                    rows.add(rowsArr[i]);
                }
                
                m_model.fireTableChanged();
            }} );
    }

    /**
     * Switches the table to its no-data text; posted to the UI thread from onFail.
     */
    private Runnable FAIL_TASK = new Runnable() {
        public void run() {
            m_model.emptyString(m_model.noDataString());
            m_model.fireTableChanged();
        }
    };
    
    private final IAlraFenListener m_listener = new IAlraFenListener() {
        
        public void onFail(String reason) {
            m_uiActions.runInUIThread(FAIL_TASK);
            S.err("alraFenStorageListener.fail: " + reason);
        }
        
        // A snapshot refreshes the whole table, rebuilding row objects only when needRecreate is
        // set. A delta repaints just the listed rows.
        public void rowsChanged(int[] toUpdate, boolean snapshot, boolean first, int focusedRow, boolean needRecreate) {
            if (first) m_uiActions.onFirstUpdate();
            
            if (snapshot) {
                if (needRecreate) {
                    recreateRows(m_storage.getDefaultBidColor(), m_storage.getDefaultAskColor());
                } else {
                    m_model.fireTableChanged();
                }                    
            } else {
                m_model.fireRowUpdated(toUpdate);                                
                // A negative focusedRow means none. The table recenters only if that row is still
                // focused in storage.
                if (focusedRow >= 0 && isRowFocused(focusedRow)) {
                    m_uiActions.recenterTable(focusedRow);
                }
            }
        }  
    };
    
    /**
     * Get parent order id from row of particular side
     * @param side - 'S' for sell side or 'B' for buy side
     * @param parentRowIndex - index of the row holding the parent order
     * @return Long with parent order id or null if side is wrong or row has no parent order
     */
    public Long getParentOrderId(char side, int parentRowIndex) {
        String parentOrder = null;
        if (side == 'S') {
            parentOrder = m_storage.getRow(parentRowIndex).askParent();
        } else if (side == 'B') {
            parentOrder = m_storage.getRow(parentRowIndex).bidParent();
        }
        // The parent id text must parse as a long, otherwise NumberFormatException propagates.
        return (parentOrder != null) ? new Long(Long.parseLong(parentOrder)) : null; 
    }
}
