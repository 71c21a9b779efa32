/*
 * Wraps an alert record as an order-table row, exposing its name, its id and a marker text for
 * triggered alerts.
 */
package amc.datamodel.orders;

import alerts.AlertsDataRecord;

import orders.OrderDataRecord;

public class AlertRow extends BaseOrderRow {
    private static final String EXCLAMATION = "!";
    private static final String EMPTY = "";

    private final AlertsDataRecord m_alertDataRecord;
    
    /**
     * @see amc.table.BaseTableRow#actionPerformed(java.lang.Object)
     */
    public void actionPerformed(Object source) {
        // nothing happens
    }
    
    public AlertsDataRecord data() {
        return m_alertDataRecord;
    }

    public AlertRow(OrderDataRecord alertRecord, BaseOrderRow oldRow) {
        super(alertRecord, oldRow);
        // The cast needs the record to be an AlertsDataRecord or null. AlertsLogic builds its
        // auxiliary row with null.
        m_alertDataRecord = (AlertsDataRecord) alertRecord;
    }
    
    public String getText() {
        Boolean triggered = m_alertDataRecord.triggered();
        // Only an explicit TRUE gives "!". Both null and FALSE give an empty string.
        if (triggered != null && triggered.booleanValue()) {
            return EXCLAMATION;
        }
        return EMPTY;
    }
    
    public String name() {
        return m_alertDataRecord.name();
    }

    public Long id() {
        return m_alertDataRecord.id();
    }
}
