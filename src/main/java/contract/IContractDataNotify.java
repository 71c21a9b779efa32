package contract;

/**
 * Told when a subscribed contract is halted, if the client is ready to show it.
 */
public interface IContractDataNotify {
    boolean isClientReadyToNotify();

    void onContractHalted(String symbol);
}
