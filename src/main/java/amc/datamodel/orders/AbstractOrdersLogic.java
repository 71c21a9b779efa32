package amc.datamodel.orders;

import account.Account;
import account.IAccountListener;

import amc.AmCoreSettings;
import amc.table.ArTableRow;
import amc.table.BaseRowTableModel;
import amc.table.BaseTableRow;

import control.Control;

import orders.IOrdersListener;

import utils.AbstractStorage;
import utils.ArrayList;
import utils.BaseDataRecord;
import utils.IComparator;
import utils.S;

/**
 * The operations with orders/trades are very similar for operations with "All", "Open" "Recent orders"
 * All these functions are presented in this abstract class.
 */
public abstract class AbstractOrdersLogic {
    private final BaseRowTableModel m_tableModel;
    protected final IOrdersPlatformDependentActions m_actions;
    
    /**
     * Constructor
     * @param tableModel
     * @param actions
     * @param resubscribeOnAccountChange - set to false to not listen account changes.  
     */
    public AbstractOrdersLogic(BaseRowTableModel tableModel, IOrdersPlatformDependentActions actions, boolean resubscribeOnAccountChange) {
        m_tableModel = tableModel;
        m_actions = actions;
        // When false, account changes never trigger a resubscribe, and destroy has no listener to
        // remove.
        if (resubscribeOnAccountChange) {
            control().addAccountListener(m_accountListener);
        }
    }

    protected BaseRowTableModel tableModel() {
        return m_tableModel;
    }

    protected IOrdersListener orderListener() {
        return m_orderListener;
    }

    protected Control control() {
        return Control.instance();
    }

    /**
     * Hooks that do nothing by default. A subclass that keeps an auxiliary row at the end of the
     * table overrides both.
     */
    protected void addFakeRow(final ArTableRow rows) {}

    protected void removeFakeRow(final ArTableRow rows) {}
    
    /**
     * Return false to keep the data subscription alive after destroy.
     */
    protected boolean unsubscribeOnDestroy() {
        return true;
    }
    
    private final IAccountListener m_accountListener = new IAccountListener() {
        public void accountSelected(final Account account) {
            if (S.debugEnabled()) S.debug("AbstractOrdersLogic: accountChangeEvent. New account is: " + account);
            
            // Resubscribing is posted to the UI thread, matching the subscribeData contract.
            m_actions.runInUIThread(new Runnable() {
                public void run() {
                    subscribeData();
                }});
        }
    };

    private final IOrdersListener m_orderListener = new IOrdersListener() {
        // Callbacks may arrive off the UI thread; every table change is posted to it.
        public void ordersChanged(final ArrayList orderIds, final boolean isSnapshot) {
            m_actions.runInUIThread(new Runnable() {
                public void run() {
                    updateOrdersUI(orderIds, isSnapshot);
                }});
        }

        public void requestFailed(final String message) {
            m_actions.runInUIThread(new Runnable() {
                public void run() {
                    m_tableModel.emptyString(m_tableModel.loadingFailedString());
                    m_tableModel.fireTableChanged();
                    m_actions.showUserMsg(message);
                }});
        }
    };

    /**
     * Must be called from UI thread!
     *  
     * @param ordersItems
     * @param isSnapshot - see IOrdersListener.ordersChanged description
     */
    public void updateOrdersUI(ArrayList ordersItems, boolean isSnapshot) {
        boolean rowNumberChanged = false;
        int len = ordersItems.size();
        ArTableRow rows = m_tableModel.rows();
        // A snapshot replaces all rows. A delta first takes out the fake row, so lookups and
        // sorting see only real rows and it can be re-added last.
        if (isSnapshot) {
            rows.removeAllElements();
            rowNumberChanged = true;
        } else {
            removeFakeRow(rows);
        }

        for(int i = 0; i < len; i++) {
            Object orderId = ordersItems.get(i);
            BaseDataRecord data = storage().getOrderData(orderId);
            int indx = indexOfRecord(orderId);
            // Null data means the order is gone from storage. Its row is removed if present;
            // otherwise the id is ignored.
            if (data == null) {
                if (indx != -1) {
                    rows.removeElementAt(indx);
                    rowNumberChanged = true;
                }                
            } else {
                // The previous row, if any, goes to createRow along with the new data.
                BaseTableRow oldRow = (indx == -1) ? null : (BaseTableRow) rows.get(indx);
                BaseTableRow newRow = m_actions.createRow(data, oldRow);
                
                if (indx == -1) {
                    rows.addElement(newRow);
                    rowNumberChanged = true;
                } else {
                    // Once a resort is already due, needSortAfterUpdate is not asked again.
                    if (!rowNumberChanged) rowNumberChanged = needSortAfterUpdate(data, oldRow); 
                    rows.setElementAt(newRow, indx);
                }
            }
        }
        
        // Sorts only after a snapshot, an add, a removal or an update that asks for it. A null
        // comparator keeps insertion order.
        if (rowNumberChanged) {
            IComparator comparator = comparator(rows);
            if (comparator != null) AmCoreSettings.collectionSorter().sort(rows, comparator);
        }
        
        // Measured before the fake row is appended. A snapshot of zero orders shows the no-data
        // text even though the fake row is then added.
        m_tableModel.emptyString(rows.size() == 0 ? m_tableModel.noDataString() : "");
        addFakeRow(rows);
        fireModelChange(rowNumberChanged);
    }
    
    protected void fireModelChange(boolean rowNumberChanged) {
        // Row count changes need a full refresh; otherwise an empty index array goes to
        // fireRowUpdated.
        if (rowNumberChanged) { 
            m_tableModel.fireTableChanged();                            
        } else {
            m_tableModel.fireRowUpdated(new int[0]);
        }
    }
    
    /**
     * This method should not return an comparator, which do not treat record as equal.
     * This may cause shuffle between some specific records.
     * @param rows
     * @return comparator instance or null for no sort on adding new element.
     */
    protected abstract IComparator comparator(ArTableRow rows);
    
    /**
     * U should override this method if u want to sort on update.
     * Note: 1. this method will do nothing on empty row (if row index is -1) 
     *       2. this method works ONLY if comparator is NOT null  
     * @return true is table should be resorted
     */
    protected abstract boolean needSortAfterUpdate(BaseDataRecord orderData, BaseTableRow oldRow);

    protected abstract AbstractStorage storage();

    /**
     * Index of element MUST be -1 if it is not in table.
     */
    protected abstract int indexOfRecord(final Object orderId);
    
    protected abstract BaseDataRecord createMarker(Long orderId);

    /**
     * In general, this method should set the listener to work 
     * and submit changes to UI thread.<br> 
     * On account change this method is called from UI thread. 
     */
    public abstract void subscribeData();

    public abstract void unsubscribeData();

    /**
     * Clears the table and stops account events, so no resubscribe follows destroy. Then it
     * unsubscribes unless the subclass opts out.
     */
    public void destroy() {
        m_tableModel.removeAll();
        control().removeAccountListener(m_accountListener);
        if (unsubscribeOnDestroy()) unsubscribeData();
    }

    public AbstractOrdersLogic(BaseRowTableModel tableModel, IOrdersPlatformDependentActions actions) {
        this(tableModel, actions, true);    
    }

    void runInUIThread(Runnable task) {
        m_actions.runInUIThread(task);
    }
}
