package branelia.activity.contractdetails;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import branelia.R;
import branelia.activity.quotes.QuotesActivity;
import branelia.activity.quotes.QuotesAdapter;
import branelia.activity.quotes.QuotesSubscription;
import branelia.shared.activity.quotes.QuotePage;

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
}
