package branelia.activity.contractdetails;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import java.util.ArrayList;

import lang.CL;

import branelia.R;
import branelia.activity.quotes.QuotesActivity;
import branelia.activity.quotes.QuotesAdapter;
import branelia.activity.quotes.QuotesSubscription;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.quotes.QuotePage;
import branelia.shared.activity.quotes.QuotesPageTracker;

/**
 * Quotes screen for the legs of a combo. It has no options menu, is not a navigation root and has
 * no page controls.
 */
public class ComboLegsQuotesActivity extends QuotesActivity {
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
    
    @Override
    public boolean isNavigationRoot() {
        return false;
    }
    
    @Override
    protected void initPageControls() {
    }
    
    /** Reuses the existing subscription or creates one for the combo legs. */
    @Override
    protected QuotesSubscription createSubscription(Bundle  savedInstanceState) {
        // If a subscription is already registered for this screen, it is reused instead of
        // building a new one.
        QuotesSubscription  sub = (QuotesSubscription)locateSubscription();
        if (sub == null) {
            sub = new LegsQuotesSubscription( this, createSubscriptionKey());
        }
        return sub;
    }

    @Override
    protected void initActivity(Bundle savedState) {
        super.initActivity(savedState);
        final View tabHostContainer = findViewById(R.id.tabhost);
        // Not every layout has a tab host, so the background is cleared only when the view is
        // found.
        if (tabHostContainer != null) {
            tabHostContainer.setBackgroundDrawable(null);
        }
    }

    @Override
    protected QuotesAdapter createAdapter(final QuotePage data, final boolean bid) {
        // Only the legs are listed, so the adapter adds no fake row.
        return new QuotesAdapter(this, data, bid, rowListener, subscription) {
            @Override
            protected void addFakeRow() {
                //no fake row in this type of quotes
            }
        };
    }

    /** Quotes subscription for the combo legs. */
    static class LegsQuotesSubscription extends QuotesSubscription {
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

    /** Quotes page tracker for the combo legs. */
    static class LegsQuotesPageTracker extends QuotesPageTracker {
        // The base constructor calls loadPages before m_activity is set; s_activity serves that call.
        private static ComboLegsQuotesActivity  s_activity;
        private final ComboLegsQuotesActivity  m_activity;
        LegsQuotesPageTracker( ComboLegsQuotesActivity  activity) {
            this( s_activity = activity, true);
        }
        private LegsQuotesPageTracker( ComboLegsQuotesActivity  activity, boolean set) {
            m_activity = activity;
        }
        @Override
        protected void loadPages() {
            // Builds one page, titled with the combo legs label. No default page is added and the
            // pages are not persisted.
            final QuotePage  pg = new QuotePage( CL.get(CL.COMBO_LEGS), false);
        
            // create and initialise quote items from intent (legs conIds list)
            ArrayList<String> legConIds = (m_activity != null ? m_activity : s_activity).getIntent().getExtras().getStringArrayList("branelia.combo.contractdetails.legs.conids");
            if (legConIds != null) {
                for (String legConId : legConIds) {
                    addQuote( pg, storage().getOrCreateComboLeg(legConId));
                    // In debug mode only the first leg is added.
                    if (ContractDetailsActivity.debugMode) {
                        break;
                    }
                }
            }
        
            pages().add( pg);
        }
    
        @Override
        public boolean addDefaultPage() {
            return false;
        }
    
        @Override
        public boolean isPersistable() {
            return false;
        }
    }
}
