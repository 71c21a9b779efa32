package notify;

/**
 * Receives asynchronous notifications that control.Control passes on.
 */
public interface IAsyncMessageListener {
    void asyncNotify(AsyncNotifyMessage msg);
}
