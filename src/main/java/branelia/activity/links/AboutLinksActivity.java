package branelia.activity.links;

import android.os.Bundle;

import links.LinkData;

import branelia.shared.activity.links.AboutLinksActLogic;
import branelia.shared.activity.links.LinksListActLogic;
import branelia.shared.bulletin.BulletinsMessageHandler;
import branelia.shared.bulletin.IBulletinsUIListener;

public class AboutLinksActivity extends LinksListActivity implements IBulletinsUIListener {

	private AboutLinksActLogic logic6;
	
	/**
	 * The created logic is also kept in logic6, so the overrides below reach AboutLinksActLogic
	 * members without casting the base logic.
	 */
	@Override protected LinksListActLogic createLogic() {
		logic6 = new AboutLinksActLogic();
		return logic6;
	}
	
	@Override protected void openLink(LinkData linkData) {
		logic6.openUrl( linkData);
	}
	
	@Override protected void requestLinks() {
		logic6.requestLinks();
	}
	
	/**
	 * Set before the base save so the adapter ignores data without bulletins while the activity is
	 * away. onResumeGuarded clears it again.
	 */
	@Override protected void saveLogicState(Bundle outState) {
		((AboutLinksActLogic.AboutLinksListAdapter)logic6.adapter() ).ignoreDataWithoutBulletins( true);
		super.saveLogicState(outState);
	}
	
	/**
	 * Cleared before the base resume, so data received after resuming is shown again.
	 */
	@Override protected void onResumeGuarded() {
		((AboutLinksActLogic.AboutLinksListAdapter)logic6.adapter() ).ignoreDataWithoutBulletins( false);
		super.onResumeGuarded();
	}

	@Override public void onBulletinsUpdated(BulletinsMessageHandler handler ) {
		logic6.onBulletinsUpdated(handler);
	}
}
