/*
 * Subscription for the search-results screen. Its page tracker neither loads stored pages nor
 * persists, so its only page is filled by init from the bundle that PageDialog sends: the page
 * name and the matched contracts.
 */
package branelia.activity.quotes;

import android.os.Bundle;
import android.os.Parcelable;

import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.quotes.QuotePage;
import branelia.shared.activity.quotes.QuotesPageTracker;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;

public class QuotesSearchSubscription extends QuotesSubscription {

	public QuotesSearchSubscription(BaseSubscription.SubscriptionKey key) {
		super(key);
	}

	@Override protected QuotesPageTracker createPageTracker() {
		return new QuotesPageTracker() {
			@Override protected void loadPages(){
			}
			@Override public boolean isPersistable() {
				return false;
			}
		};
	}

	public void init(Bundle state) {
		QuotesPageTracker pageTracker = pageTracker();
		
		// The tracker is cleaned first so a reused subscription does not keep earlier results;
		// with a null state the page stays empty.
		pageTracker.clean();
		QuotePage page = pageTracker.currPage();
		
		if (state != null) {
			String pageName = state.getString( "branelia.quotes.pageName");
			page.name(pageName);
			Parcelable[] parcelables = state.getParcelableArray( "branelia.quotes.contracts");
			
			for ( Parcelable parcelable : parcelables ) {
				ContractSelectedParcelable sp = (ContractSelectedParcelable) parcelable;
				
				page.addQuote( sp.quoteItem() );
			}
		}
	}
}
