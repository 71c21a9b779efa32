package account;

/**
 * Gets the parsed account data table reply, or fail with the server text.
 */
public interface IAccountDataProcessor {
    void onAccountData(AccountDataReplyMessage message);

    void fail(String msg);
}
