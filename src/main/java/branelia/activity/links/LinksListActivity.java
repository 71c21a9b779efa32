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

/**
 * List of links backed by LinksListActLogic. Subclasses change the behaviour by overriding
 * createLogic and the forwarding methods.
 */
public class LinksListActivity extends BaseActivity implements ILinksListProvider, INavMenuHeaderContainer, INavigationRootActivity {

	private LinksListActLogic logic5;
	public static int reopenCount;
	
	/**
	 * Hook for subclasses to supply their own logic. initActivity calls it once, before anything
	 * else touches logic5.
	 */
	protected LinksListActLogic createLogic() {
		return new LinksListActLogic();
	}
	
	@Override public LinksListActLogic.STATE state() {
		return logic5.state();
	}

	/**
	 * Order matters. logic5 must be created and initialised with the intent before captionId()
	 * reads the caption from it, and before onCreateGuarded gets the saved state.
	 */
	@Override protected void initActivity(Bundle savedInstanceState) {
		logic5 = createLogic();
		logic5.init( this, getIntent() );
		// Requested before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.baseactivitywithlist);

		WindowHeaderAdapter header = new WindowHeaderAdapter(this);
		header.setCaption( L.getString(captionId()) );
		// Runs after the header exists, so state restored from savedInstanceState can rely on the
		// layout.
		logic5.onCreateGuarded(savedInstanceState);
	{if( reopenCount != 0 ) BaseActivity.sDisplayFlag = !BaseActivity.sDisplayFlag;}
	}

	@Override protected void saveLogicState(Bundle outState) {
		logic5.onSaveInstanceStateGuarded(outState);
	}
	
	protected void requestLinks(){
		logic5.requestLinks();
	}

	protected int captionId() {
		return logic5.captionID();
	}

	protected LinksListActLogic.LinksListAdapter createListAdapter() {
		return logic5.createLinksListAdapter();
	}

	protected AdapterView.OnItemClickListener createItemClickListener() {
		return logic5.createItemClickListener();
	}
	
	protected void addLinks(ArrayList links) {
		logic5.addLinks(links);
	}

	protected void openLink(LinkData link) {
		logic5.openUrl(link);
	}

	public void linksType(String linkType) {
		logic5.linksType(linkType);
	}

	/**
	 * The decor view stands for the whole window content here.
	 */
	@Override public View contentView() {
		return getWindow().getDecorView();
	}

	@Override public Activity getActivity() {
		return this;
	}

	@Override public void showTheDialog(int id) {
		showDialog(id);
	}
	
}
