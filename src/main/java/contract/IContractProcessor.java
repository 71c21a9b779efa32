package contract;

/**
 * Receives the symbol search (type menu) reply, or fail with the server text.
 */
public interface IContractProcessor {
    void onTypeMenu(TypeMenuMessage message);

    void fail(String reason);
}
