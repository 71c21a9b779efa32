package branelia.shared.activity.base;

/**
 * Backs the market data availability dialog: message, user's choice and clearing stored data.
 */
public interface IMarketDataAvailabilityDialogCallback {
    String getMdDialogMessage();

    /**
     * Called only for Paid user (determined using the client's {@code isPaidUser()}).
     * @param agreed true if user agreed to have real time market data for current instrument
     */
    void onDataAvailabilitySelected(boolean agreed);

    void clearStorage();
}
