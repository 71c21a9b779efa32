package login;

/**
 * Receives the reply to a read-only access key request (ReadOnlyAccessKeyCommand).
 */
public interface IReadOnlyAccessKeyProcessor {

    /**
     * Timeout in ms handed to ReadOnlyAccessKeyMessage.
     */
    long requestTimeout();

    void onRWSwitch();

    void onOK(String pc);

    void fail(String failureReason);
}
