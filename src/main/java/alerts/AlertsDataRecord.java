/*
 * Exposes an alert's name and its active, triggered and repeatable flags by reading FIX tags from
 * the wrapped order message, and uses the order id as the alert id.
 */
package alerts;

import messages.BaseMessage;
import messages.tags.FixTags;

import orders.OrderDataRecord;

public class AlertsDataRecord extends OrderDataRecord {
    public String name() { return FixTags.ALERT_NAME.get(order()); }
    public Boolean active() { return FixTags.ALERT_ACTIVE.get(order()); }
    public Boolean triggered() { return FixTags.ALERT_TRIGGERED.get(order()); }
    public Boolean repeatable() { return FixTags.ALERT_REPEATABLE.get(order()); }
    public Long id() { return orderId(); }

    /**
     * Builds a record from an id alone, through the private id constructor, rather than from a
     * parsed message.
     */
    public static AlertsDataRecord createAlertMarker(Long id) { return new AlertsDataRecord(id); }

    public AlertsDataRecord(BaseMessage order) {
        super(order);
    }

    private AlertsDataRecord(Long id) {
        super(id);
    }
}
