/*
 * Gives access to all quote adapters and the shared quote subscription.
 */
package branelia.shared.activity.quotes;

import java.util.ArrayList;

public interface IQuotesProvider {
    ArrayList<IQuotesAdapter> getIQuotesAdapters();

    IQuotesSubscription quotesSubscription();
}
