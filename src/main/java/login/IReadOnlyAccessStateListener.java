package login;

/**
 * Told by control.Control when the session switches between read-only and read-write.
 */
public interface IReadOnlyAccessStateListener {
    void onStateChanged(boolean readOnly, boolean notifyUser);
}
