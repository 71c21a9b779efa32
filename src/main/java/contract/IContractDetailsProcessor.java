package contract;

/**
 * Receives the contract details reply, or fail with the server text.
 */
public interface IContractDetailsProcessor {
    void onTypeMenu(ContractDetails contractDetails);

    void fail(String reason);
}
