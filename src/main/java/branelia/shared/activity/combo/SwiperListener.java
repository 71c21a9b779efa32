/*
 * Reacts to a finished swipe between expiry pages. It switches the tracker to the swiped-to page,
 * selects its expiry and readjusts the current table headers, using the fragment width on tablets.
 * Then it either resubscribes the visible rows of an already subscribed page or requests strikes
 * for a page not yet subscribed.
 */
package branelia.shared.activity.combo;

import build.BuildId;

import branelia.shared.ui.ViewSwiper;

import utils.S;

public final class SwiperListener implements ViewSwiper.INotification {
	private final IOptionChainProvider m_provider;
	
	public SwiperListener(IOptionChainProvider provider) {
		m_provider = provider;
	}
	
	public void onBeforeChange() {
		// nothing to do
	}
	
	public void onAfterChange() {
		int pageIndex = m_provider.swiper().getCurrentIndex();
		OptionChainPage page = m_provider.pageTracker().switchToPage( pageIndex);
		m_provider.selectPage( page.expiry() );
		OptionChainTableAdapter tableAdapter = m_provider.getCurrentAdapter();
		if (BuildId.IS_TABLET) {
			tableAdapter.adjustHeaders( m_provider.fragmentWidth() );
		} else {
			tableAdapter.adjustHeaders();
		}
		
		if (page.isSubscribed() ) {
			OptionChainTableAdapter pageTableAdapter = page.tableAdapter();
			if (pageTableAdapter != null) {
				pageTableAdapter.subscribeDisplayedRowsDelayed();
			} else {
				S.warning("NO UI - can not subscribeDisplayedRowsDelayed for " + page);
			}
		} else {
			m_provider.getSubscription().requestStrikes( page);
		}
	}

	public void onAnimationEnd() {
		// nothing to do
	}
}
