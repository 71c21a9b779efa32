/*
 * Fills the alerts table from an AlertsStorage, reusing the update flow in AbstractOrdersLogic.
 * subscribeData clears the table on the UI thread and, when an account is selected, requests
 * alerts with the inherited order listener, whose updates are applied by updateOrdersUI. Rows are
 * ordered by alert time through a shared comparator. One auxiliary row is detached before each
 * update and appended after sorting, so it stays last.
 */
package amc.datamodel.orders;

import account.Account;

import alerts.AlertsDataRecord;
import alerts.AlertsStorage;

import amc.table.ArTableRow;
import amc.table.BaseRowTableModel;
import amc.table.BaseTableRow;

import java.util.Calendar;
import java.util.Date;

import orders.OrderDataRecord;

import utils.AbstractStorage;
import utils.BaseDataRecord;
import utils.IComparator;
import utils.ICriteria;
import utils.TimeUtilities;

/** This class is used for filling alerts table
 *  and controlling it's adding, updating and subscribing to Alerts Storage */
public class AlertsLogic extends AbstractOrdersLogic {
    /**
     * This comparator is static, so it is shared by every instance, and its Calendar is reused
     * across comparisons.
     */
    private static final IComparator TIME_COMPARATOR = new AlertsComparator();
    private final AlertsStorage m_alertsStorage = control().createAlertsStorage();
    /**
     * It has no record, but it is never compared or searched, because updateOrdersUI detaches it
     * before sorting and lookups.
     */
    private AlertRow m_fakeRow = new AlertRow(null, null); // auxiliary row appended after the alert rows
    
    public AlertsLogic(BaseRowTableModel tableModel, IOrdersPlatformDependentActions actions) {
        super(tableModel, actions);
        m_fakeRow.auxiliary(true);
    }
    
    /**
     * Returning false means that changing an existing row never triggers a re-sort on its own;
     * only added or removed rows do.
     */
    protected boolean needSortAfterUpdate(BaseDataRecord orderData, BaseTableRow oldRow) {
        // on update should do nothing.
        return false;
    }

    protected BaseDataRecord createMarker(Long orderId) {
        return AlertsDataRecord.createAlertMarker(orderId);
    }
    
    protected IComparator comparator(ArTableRow rows) {
        return TIME_COMPARATOR;
    }

    protected AbstractStorage storage() {
        return m_alertsStorage;
    }

    protected void addFakeRow(final ArTableRow rows) {
        rows.add(m_fakeRow);
    }

    protected void removeFakeRow(final ArTableRow rows) {
        rows.remove(m_fakeRow);
    }
    
    public void subscribeData() {
        m_actions.runInUIThread(new Runnable() {
            public void run() {
                tableModel().emptyString(tableModel().loadingString());
                tableModel().removeAll();
            }});

        Account account = control().account();
        // With no account selected, no request is sent and the table keeps the loading text set
        // above.
        if (account != null) {
            m_alertsStorage.requestAlerts(account, orderListener());                    
        }
    }
    
    public void unsubscribeData() {
        if (m_alertsStorage != null) {
            m_alertsStorage.unsubscribeForAlerts();
        }        
    }

    /**
     * This is a linear search by order id that returns -1 when the id is absent, as the base class
     * requires. It reads every row's record, which works because the recordless auxiliary row has
     * been taken out by then.
     */
    public int indexOfRecord(final Object orderId) {
        return tableModel().rows().indexOf(new ICriteria() {
            public boolean accept(Object object) {
                 return ((BaseOrderRow)object).record().orderId().equals(orderId);
            }});
    }

    private static class AlertsComparator implements IComparator {
        private final Calendar CALENDAR = Calendar.getInstance();
        /**
         * Sorts rows by ascending parsed orderTime. A time that fails to parse counts as 0, so
         * such alerts sort first. When the first row has a record and the second does not, the
         * result is 1.
         */
        public int compare(Object o1, Object o2) {
            int ret = -1;
            OrderDataRecord r1 = ((BaseOrderRow)o1).record();
            if (r1 != null) {
                OrderDataRecord r2 = ((BaseOrderRow)o2).record();
                if (r2 == null) {
                    ret = 1;
                } else {
                    Date t1 = null;
                    try {
                        t1 = TimeUtilities.parseFixDate(r1.orderTime(), CALENDAR);
                    } catch (Exception e) {}
                    Date t2 = null;
                    try {
                        t2 = TimeUtilities.parseFixDate(r2.orderTime(), CALENDAR);
                    } catch (Exception e) {}
                    long lt1 = (t1 != null) ? t1.getTime() : 0;
                    long lt2 = (t2 != null) ? t2.getTime() : 0;
                    if (lt1 < lt2) {
                        ret = -1;
                    } else if (lt1 == lt2) {
                        ret = 0;
                    } else {
                        ret = 1;
                    }
                }
            }
            return ret;
        }
    }
}
