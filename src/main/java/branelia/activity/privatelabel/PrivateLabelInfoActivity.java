/*
 * Hosts a links-list screen whose behaviour is all delegated to one PrivateLabelInfoActLogic. The
 * instance is created in createLogic, and the caption, click listener, adapter and link request
 * are then read from it.
 */
package branelia.activity.privatelabel;

import android.widget.AdapterView;

import branelia.activity.links.LinksListActivity;
import branelia.shared.activity.links.LinksListActLogic;
import branelia.shared.activity.privatelabel.PrivateLabelInfoActLogic;

public class PrivateLabelInfoActivity extends LinksListActivity {
	/**
	 * Set only in createLogic, so every other override dereferences it and needs createLogic to
	 * have run first.
	 */
	private PrivateLabelInfoActLogic logic;

	@Override
	protected LinksListActLogic createLogic() {
		logic = new PrivateLabelInfoActLogic();
		return logic;
	}

	@Override
	protected AdapterView.OnItemClickListener createItemClickListener() {
		return logic.createItemClickListener();
	}

	@Override
	protected int captionId() {
		return logic.captionID();
	}

	@Override
	protected LinksListActLogic.LinksListAdapter createListAdapter() {
		return logic.createLinksListAdapter();
	}

	@Override
	protected void requestLinks() {
		logic.requestLinks();
	}
}
