/*
 * Reacts to a row's record change once market-data availability is known. For free users it posts
 * a refresh of the activity's availability display to the UI thread. When the data is delayed and
 * the quote item has both a security type and an exchange, the row is detached from this listener,
 * and paid users with no stored availability for that pair get a dialog on the UI thread. The
 * activity can be swapped or set to null via activity(...) between posting and running, so each
 * posted task checks it again.
 */
package branelia.activity.quotes;

import control.MktDataAvailability;

import branelia.app.Client;
import branelia.shared.activity.quotes.IQuotesTableRowListener;
import branelia.shared.activity.quotes.QuotesTableRow;
import branelia.shared.persistent.PersistentStorage;

import scanner.CodeText;

import utils.S;

public class QuotesTableRowListener implements IQuotesTableRowListener {
    private QuotesActivity activity;
    /**
     * One reusable task, so repeated record changes post the same runnable instead of allocating a
     * new one each time.
     */
    private Runnable activityUpdater = new Runnable() {
        @Override
        public void run() {
            if (activity != null)
                activity.updateDataAvailability();
        }
    };

    public QuotesTableRowListener(QuotesActivity activity) {
        this.activity = activity;
    }

    public void activity(QuotesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRecordChanged(QuotesTableRow qtr) {
        // While availability is still null nothing happens and the row stays attached, so a later
        // change is checked again.
        String mktDataAvailability = qtr.getRecord().mktDataAvailability();
        if (mktDataAvailability != null) {
            if (Client.instance().isFreeUser() && activity != null) {
                activity.runOnUiThread(activityUpdater);
            }
						boolean mktDataIsDelayed = MktDataAvailability.isDelayed(mktDataAvailability);
            if (mktDataIsDelayed) {
                String secType = qtr.quoteItem().secType();
                String exchangeOrListingExch = qtr.quoteItem().getExchangeOrListingExchange();
                if (S.isNotNull(secType) && S.isNotNull(exchangeOrListingExch)) {
                    // Final copies so the anonymous UI-thread task can capture them.
                    final String dlgExchange = exchangeOrListingExch;
                    final String dlgSecType = secType;
                    final QuotesTableRow dlgRow = qtr;
                    qtr.clearRowListener();
                    if (  Client.instance().isPaidUser()
                       && PersistentStorage.instance().findDataAvailability(secType, exchangeOrListingExch) == null
                       && activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (activity != null)
                                    activity.showDataAvailabilityDialog(dlgRow.getSymbolString(),
                                                                       new CodeText(dlgExchange, dlgSecType));
                            }
                        });
                    }
                }
								if (QuotesActivity.earlyExitFlag == 0) return;
            }
						// For data that is not delayed, the row stops reporting here once
						// availability is known, so these checks run only once per row.
						qtr.clearRowListener();
        }
    }
}
