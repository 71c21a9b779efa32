package contract;

/**
 * Receives the mass contract reply, or fail with the server text.
 */
public interface IMassContractProcessor {
    void onContracts(SimpleContractReply simpleContracts);

    void fail(String reason);
}
