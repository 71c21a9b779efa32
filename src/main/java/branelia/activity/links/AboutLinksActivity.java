/*
 * Routes the links list screen's link opening, link requests and bulletin updates to an
 * AboutLinksActLogic instead of the base logic. The bulletin-aware adapter of that logic ignores
 * data without bulletins from the moment state is saved until the next resume.
 */
package branelia.activity.links;

import android.os.Bundle;

import links.LinkData;

import branelia.shared.activity.links.AboutLinksActLogic;
import branelia.shared.activity.links.LinksListActLogic;
import branelia.shared.bulletin.BulletinsMessageHandler;
import branelia.shared.bulletin.IBulletinsUIListener;

public class AboutLinksActivity extends LinksListActivity implements IBulletinsUIListener {

	/**
	 * Same object as the base class's logic, typed as AboutLinksActLogic; set in createLogic, so
	 * it is null until initActivity has run.
	 */
	private AboutLinksActLogic aboutLogic;
	
	/**
	 * The created logic is also kept in aboutLogic, so the overrides below reach AboutLinksActLogic
	 * members without casting the base logic.
	 */
	@Override protected LinksListActLogic createLogic() {
		aboutLogic = new AboutLinksActLogic();
		return aboutLogic;
	}
	
	@Override protected void openLink(LinkData linkData) {
		aboutLogic.openUrl( linkData);
	}
	
	@Override protected void requestLinks() {
		aboutLogic.requestLinks();
	}
	
	/**
	 * The adapter flag is set before the base save, so it is already on when the logic saves its
	 * state and stays on until onResumeGuarded clears it.
	 */
	@Override protected void saveLogicState(Bundle outState) {
		((AboutLinksActLogic.AboutLinksListAdapter)aboutLogic.adapter() ).ignoreDataWithoutBulletins( true);
		super.saveLogicState(outState);
	}
	
	/**
	 * Clears the flag set in saveLogicState before the base resume runs.
	 */
	@Override protected void onResumeGuarded() {
		((AboutLinksActLogic.AboutLinksListAdapter)aboutLogic.adapter() ).ignoreDataWithoutBulletins( false);
		super.onResumeGuarded();
	}

	/**
	 * Bulletin updates go straight to the logic, which owns the adapter that filters on them.
	 */
	@Override public void onBulletinsUpdated(BulletinsMessageHandler handler ) {
		aboutLogic.onBulletinsUpdated(handler);
	}
}
