package alerts;

/**
 * Gets ok when an alert request succeeded, fail otherwise (the request keeps the failure reason).
 */
public interface IAlertRequestResponseListener {
    void ok();

    void fail();
}
