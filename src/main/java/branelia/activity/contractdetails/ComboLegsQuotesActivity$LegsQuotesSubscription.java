package branelia.activity.contractdetails;

import branelia.activity.quotes.QuotesSubscription;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.quotes.QuotesPageTracker;

/** Quotes subscription for the combo legs. */
class LegsQuotesSubscription extends QuotesSubscription {
    /**
     * The activity is kept so that the page tracker can read the leg conids from its intent.
     */
    private final ComboLegsQuotesActivity  m_activity;
    public LegsQuotesSubscription(ComboLegsQuotesActivity  activity, BaseSubscription.SubscriptionKey key) {
        super( key);
        m_activity = activity;
    }
    @Override
    protected QuotesPageTracker createPageTracker() {
        return new LegsQuotesPageTracker(m_activity);
    }
}
