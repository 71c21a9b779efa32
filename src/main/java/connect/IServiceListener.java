package connect;

/**
 * Told by control.Control when the services become available.
 */
public interface IServiceListener {
    void onServices();
}
