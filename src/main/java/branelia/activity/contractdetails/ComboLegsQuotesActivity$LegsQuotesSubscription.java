package branelia.activity.contractdetails;

import branelia.activity.quotes.QuotesSubscription;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.quotes.QuotesPageTracker;

/** Quotes subscription for the combo legs. */
class LegsQuotesSubscription extends QuotesSubscription {
    /**
     * The activity is kept so that the page tracker can read the leg conids from its intent.
     */
    // The base constructor calls createPageTracker before m_activity is set; s_activity serves that call.
    private static ComboLegsQuotesActivity  s_activity;
    private final ComboLegsQuotesActivity  m_activity;
    public LegsQuotesSubscription(ComboLegsQuotesActivity  activity, BaseSubscription.SubscriptionKey key) {
        this( s_activity = activity, key, true);
    }
    private LegsQuotesSubscription(ComboLegsQuotesActivity  activity, BaseSubscription.SubscriptionKey key, boolean set) {
        super( key);
        m_activity = activity;
    }
    @Override
    protected QuotesPageTracker createPageTracker() {
        return new LegsQuotesPageTracker(m_activity != null ? m_activity : s_activity);
    }
}
