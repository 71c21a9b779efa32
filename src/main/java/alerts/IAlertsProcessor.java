package alerts;

/**
 * Receives alert list replies and pushes, or fail with the reason.
 */
public interface IAlertsProcessor {
    void onAlerts(AlertsReplyMessage message);

    void fail(String reason);
}
