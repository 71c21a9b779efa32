/*
 * Specialises the links list for the help screen. It requests the "about" link type only when the
 * account's allowed features permit it. A clicked link goes to the bulletins dialog, the external
 * client or the inherited in-app web view. Its adapter keeps a second copy of the data with the
 * bulletins item removed, and shows that copy while the provider reports no bulletins.
 * onBulletinsUpdated redraws the list so the item can reappear once bulletins exist.
 */
package branelia.shared.activity.links;

import control.Control;

import links.LinkData;

import branelia.shared.R;
import branelia.shared.bulletin.BulletinsMessageHandler;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.interfaces.SharedFactory;

import utils.ArrayList;
import utils.S;

public class AboutLinksActLogic extends LinksListActLogic {
	
	@Override 
	public int captionID() { return R.string.HELP; }
	
	@Override 
	public void openUrl( LinkData linkData) {
		String url = linkData.url();
		// The checks run in this order, so a bulletins or external link whose URL is null is only
		// logged and nothing opens.
		if (S.isNull( url))
			S.err( "Failed to open since URL is null.");
		else if (linkData.openBulletins())
			provider().showTheDialog( SharedDialogId.BULLETINS);
		else if (linkData.openExternally() ) {
			S.log( "open external link: " + url, true);
			SharedFactory.getClient().openUrl( url);
		} else {
			super.openUrl( linkData);
		}
	}		
	
	protected String requestMessageType() { 
		return "about"; 
	}

	@Override public void requestLinks() {
		// The type is set before either branch, so the base request uses "about" rather than the
		// type read from the intent extras.
		linksType( requestMessageType() );
		if ( Control.instance().allowedFeatures().allowAboutLink() ) {
			super.requestLinks();
		} else {
			// do not request links for this account - simulate empty response			
			S.log( "about links not supported - skipped request", true);
			// Passing null adds no rows. The status becomes NO_DATA unless an nse link was added
			// in onCreateGuarded, in which case it becomes OK.
			addLinks( null);
		}
	}	

	@Override
	public LinksListAdapter createLinksListAdapter() {
		return new AboutLinksListAdapter( provider() );
	} 


	public void onBulletinsUpdated(BulletinsMessageHandler bulletins) {
		LinksListAdapter adapter = adapter();
		if (adapter != null) 
			adapter.notifyDataSetChanged();
	}	

	public static class AboutLinksListAdapter extends LinksListAdapter {

		private boolean m_ignoreDataWithoutBulletins;
		/**
		 * Holds the same rows as the full data minus bulletins items, rebuilt on every setData
		 * call.
		 */
		private final ArrayList m_dataWithoutBulletins = new ArrayList();
		
		public AboutLinksListAdapter( ILinksListProvider provider ) {
			super( provider);
		}	

		public void ignoreDataWithoutBulletins( boolean ignore) {
			m_ignoreDataWithoutBulletins = ignore;
		}
	
		/** Overriden to save a copy of the incoming data without the bulletins item. */
		@Override
		public void setData( ArrayList data ) {
			m_dataWithoutBulletins.clear();
			if (data != null && data.size() > 0)
				m_dataWithoutBulletins.addAll( data);
			
			// we should always remove Bulletins Item
			int index = m_dataWithoutBulletins.indexOf( LinkData.BULLETNS_ITEM_CRITERIA);
			if (index >= 0)
				while ( (index = m_dataWithoutBulletins.indexOf( LinkData.BULLETNS_ITEM_CRITERIA)) >= 0)
					m_dataWithoutBulletins.remove( index);
			
			// The base adapter still receives the unfiltered list, so both versions stay available
			// to data().
			super.setData( data);
		}
	
		/** Returns the data without the bulletins item when there are no bulletins. */
		@Override
		protected ArrayList data() {
			// Example: four incoming links including one bulletins item leave three in the copy.
			// With the flag off and no bulletins, the sizes differ (3 against 4), so the three-row
			// copy is shown.
			return m_ignoreDataWithoutBulletins
			 || m_dataWithoutBulletins.size() == super.data().size()
			 || provider().hasBulletins()
				? super.data()
				: m_dataWithoutBulletins;
		}
	}
}
