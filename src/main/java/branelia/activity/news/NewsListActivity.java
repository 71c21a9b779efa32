/*
 * Root screen that lists news in a table. It reuses the one news list subscription registered
 * under SubscriptionMgr.NEWS_LIST, or creates it on first use. The table adapter, dialogs and
 * saving and restoring of list state all go to NewsListViewLogic. When the view logic asks for an
 * article, this screen starts NewsDetailsActivity with the intent the view logic built.
 */
package branelia.activity.news;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import contract.ConidEx;

import branelia.R;
import branelia.activity.base.INavigationRootActivity;
import branelia.activity.base.IRootActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.INavMenuHeaderContainer;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.chart.XScroll;
import branelia.shared.i18n.L;
import branelia.shared.news.INewsListSubscription;
import branelia.shared.news.INewsListViewProvider;
import branelia.shared.news.NewsListViewLogic;
import branelia.shared.ui.table.BaseTableModelAdapter;
import branelia.ui.table.TableListActivity;
import branelia.util.RootActivityDescription;

public class NewsListActivity extends TableListActivity implements INewsListViewProvider, IRootActivity, INavMenuHeaderContainer, INavigationRootActivity {
	public static int counter;
	private NewsListActivitySubscription listSubscription;
	private NewsListViewLogic viewLogic;
	private ViewGroup contentGroup;
	
	@Override protected BaseSubscription getSubscription() {
		return listSubscription;
	}
	@Override protected BaseTableModelAdapter getTableAdapter() {
		return viewLogic.adapter();
	}
	@Override protected int getListViewId() {
		return R.id.live_orders_list; 
	}
	@Override public ListView getNewsList() {
		return super.findListView();
	}
	/**
	 * This list is tied to no contract, which matches NewsDetailsActivity reading the global
	 * subscription when it has no conidEx.
	 */
	@Override public ConidEx conidEx() {
		return null;
	}
	@Override public XScroll xScroll() {
		return null;
	}
	@Override public BaseSubscription.SubscriptionKey createSubscriptionKey() {
		// A fixed key means every instance shares one subscription, the one
		// SubscriptionMgr.newsActivitySubscription returns.
		return SubscriptionMgr.NEWS_LIST;
	}

	@Override protected void initActivity(Bundle savedInstanceState) {
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		contentGroup = (ViewGroup) LayoutInflater.from( this).inflate( R.layout._list_activity, null);
		setContentView( contentGroup);
		// Built only to set up the window header; no reference is kept.
		new WindowHeaderAdapter( this);
		NewsListActivitySubscription sub = SubscriptionMgr.newsActivitySubscription();
		// Reusing the registered subscription keeps its loaded data across recreation of the
		// activity.
		listSubscription = sub==null ? new NewsListActivitySubscription( SubscriptionMgr.NEWS_LIST) : sub;
		viewLogic = new NewsListViewLogic( this);
	}

	@Override protected void onRestoreInstanceState( Bundle savedInstanceState) {
		super.onRestoreInstanceState( savedInstanceState);
		// List state is restored both here and in onResumeGuarded; saveLogicState stores it.
		viewLogic.restoreListState();
	}

	@Override protected void saveLogicState( Bundle savedInstanceState) {
		super.saveLogicState( savedInstanceState);
		viewLogic.saveListState();
	}

	@Override protected void onResumeGuarded() {
		super.onResumeGuarded();
		viewLogic.restoreListState();
	}
	
	@Override protected void onPrepareDialog(int id, Dialog dialog) {
		viewLogic.onPrepareDialog(id, dialog);
		super.onPrepareDialog(id, dialog);
	}
	
	@Override protected Dialog onCreateDialog(int id) {
		Dialog d = viewLogic.onCreateDialog(id);
		return d==null ? super.onCreateDialog(id) : d;
	}
	
	/**
	 * Row taps do nothing here; opening an article goes through showNewsDetails.
	 */
	@Override public void onViewClicked( View rowView, int position) {
	}
	
	@Override public RootActivityDescription description() {
		String title = L.getString( R.string.NEWS);
	    return new RootActivityDescription( title, NewsListActivity.class);
	}
	@Override public INewsListSubscription subscription() {
		return listSubscription;
	}
	@Override public Activity getActivity() {
		return this;
	}
	@Override public View newsContentView() {
		return contentGroup;
	}
	@Override public void showNewsDetails( Intent data) {
		// Only the target class changes; the extras the view logic put in stay for
		// NewsDetailsActivity.initActivity to read.
		data.setClass( this, NewsDetailsActivity.class);
		startActivity( data);
	}

}
