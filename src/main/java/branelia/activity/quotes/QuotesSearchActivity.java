/*
 * Quotes screen variant that shows one page of search results. It uses its own layout, has no
 * options menu and is not a navigation root. It reuses any existing search subscription and
 * refills it from the saved state each time.
 */
package branelia.activity.quotes;

import android.os.Bundle;
import android.view.Menu;

import branelia.R;
import branelia.shared.activity.quotes.QuotePage;

public class QuotesSearchActivity extends QuotesActivity {

	@Override protected int getLayoutResId() {
		return R.layout.quotes_search_act;
	}

	@Override protected void setupContent() {
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override protected QuotesSubscription createSubscription(Bundle state) {
		QuotesSearchSubscription s = (QuotesSearchSubscription) locateSubscription();
		
		if (s == null) {
			s = new QuotesSearchSubscription(createSubscriptionKey());
		}
		
		// init runs on reused subscriptions too, so the results always reflect the passed state.
		s.init(state);
		return s;
	}

	@Override protected QuotesAdapter createAdapter(QuotePage page, final boolean canUseOld) {
		// Result lists get no fake filler row and no extra overscroll pixel.
		return new QuotesAdapter( this, page, canUseOld, rowListener, subscription) {
			@Override protected void addFakeRow() {
			}

			@Override protected int extraPixelForOverscroll() {
				return 0;
			}
		};
	}

	@Override public boolean isNavigationRoot() {
		return false;
	}
}
