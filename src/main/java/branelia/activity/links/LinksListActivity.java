/*
 * Hosts a screen listing links whose behaviour lives in a LinksListActLogic; the activity sets up
 * the window and header, and the other methods forward to that logic. initActivity creates the
 * logic through the overridable createLogic, so subclasses can substitute their own, then hands it
 * this activity and the launch intent. Because the logic holds the state, every forwarding method
 * needs initActivity to have run first.
 */
package branelia.activity.links;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import links.LinkData;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.activity.base.INavigationRootActivity;
import branelia.shared.activity.base.INavMenuHeaderContainer;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.activity.links.ILinksListProvider;
import branelia.shared.activity.links.LinksListActLogic;
import branelia.shared.i18n.L;

import utils.ArrayList;

public class LinksListActivity extends BaseActivity implements ILinksListProvider, INavMenuHeaderContainer, INavigationRootActivity {

	/**
	 * Assigned only in initActivity; all forwarding methods dereference it.
	 */
	private LinksListActLogic logic;
	public static int reopenCount;
	
	/**
	 * Hook for subclasses to supply their own logic. initActivity calls it once, before anything
	 * else touches logic.
	 */
	protected LinksListActLogic createLogic() {
		return new LinksListActLogic();
	}
	
	@Override public LinksListActLogic.STATE state() {
		return logic.state();
	}

	/**
	 * Order matters. logic must be created and initialised with the intent before captionId()
	 * reads the caption from it, and before onCreateGuarded gets the saved state.
	 */
	@Override protected void initActivity(Bundle savedInstanceState) {
		logic = createLogic();
		logic.init( this, getIntent() );
		// Android requires window features to be requested before setContentView adds content, so
		// this call must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.baseactivitywithlist);

		// The caption string is resolved through L from the resource id that the already
		// initialised logic reports.
		WindowHeaderAdapter header = new WindowHeaderAdapter(this);
		header.setCaption( L.getString(captionId()) );
		// savedInstanceState is null on a fresh start and holds what saveLogicState wrote when the
		// activity is recreated.
		logic.onCreateGuarded(savedInstanceState);
	{if( reopenCount != 0 ) BaseActivity.sDisplayFlag = !BaseActivity.sDisplayFlag;}
	}

	/**
	 * Android calls this when saving instance state; the logic writes its own state into the same
	 * Bundle it later reads in onCreateGuarded.
	 */
	@Override protected void saveLogicState(Bundle outState) {
		logic.onSaveInstanceStateGuarded(outState);
	}
	
	protected void requestLinks(){
		logic.requestLinks();
	}

	protected int captionId() {
		return logic.captionID();
	}

	protected LinksListActLogic.LinksListAdapter createListAdapter() {
		return logic.createLinksListAdapter();
	}

	protected AdapterView.OnItemClickListener createItemClickListener() {
		return logic.createItemClickListener();
	}
	
	protected void addLinks(ArrayList links) {
		logic.addLinks(links);
	}

	protected void openLink(LinkData link) {
		logic.openUrl(link);
	}

	public void linksType(String linkType) {
		logic.linksType(linkType);
	}

	/**
	 * The decor view is the window's top-level view, so callers get the whole window hierarchy,
	 * header included, not just the list.
	 */
	@Override public View contentView() {
		return getWindow().getDecorView();
	}

	@Override public Activity getActivity() {
		return this;
	}

	/**
	 * Uses Android's managed dialogs, so the dialog for the id comes from this activity's
	 * onCreateDialog.
	 */
	@Override public void showTheDialog(int id) {
		showDialog(id);
	}
	
}
