/*
 * Android screen that shows one news article and acts as the view provider for
 * NewsDetailsViewLogic. initActivity inflates the layout, builds the header adapter, reads the
 * order id, contract and delegate counter from the intent, then reuses a registered subscription
 * or creates one. Options menu, context menu, dialog, key and destroy events are passed to the
 * view logic. The view logic reaches the header, subscription and news rows through the provider
 * methods below. newsRowsTableModel finds the list the article came from: the contract-details
 * subscription when a contract was passed, otherwise the global news list subscription.
 */
package branelia.activity.news;

import amc.table.ArTableRow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import contract.ConidEx;

import news.NewsDetailsProcessor;
import news.NewsTickerData;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.activity.contractdetails.ContractDetailsActivity;
import branelia.activity.contractdetails.ContractDetailsSubscription;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.i18n.L;
import branelia.shared.news.INewsDetailsSubscription;
import branelia.shared.news.INewsDetailsUICallback;
import branelia.shared.news.INewsDetailsViewProvider;
import branelia.shared.news.INewsListSubscription;
import branelia.shared.news.NewsDetailsViewLogic;
import branelia.shared.news.NewsRelatedTickersDialogFactory;
import branelia.shared.news.NewsTableModel;
import branelia.shared.util.BaseUIUtil;

import utils.ArrayList;
import utils.S;

public class NewsDetailsActivity extends BaseActivity implements INewsDetailsViewProvider {
	/**
	 * Resolved once, when the class loads, from a dimension resource; NewsHeaderAdapter reads it
	 * through getTitleTextSize to size its progress text.
	 */
	private static final int titleTextSize = L.getDimensionPixels( R.dimen.window_title_size_big );
	static int getTitleTextSize()			{ return titleTextSize; }
	
	/**
	 * Either the subscription found by locateSubscription or a new one built in initActivity;
	 * either way it is assigned before the view logic is created.
	 */
	private NewsDetailsActivitySubscription subscription;
	@Override protected BaseSubscription getSubscription() { return subscription; }
	/**
	 * The subscription's preBind passes this to the subscription as its callback; it is null until
	 * initActivity creates the view logic.
	 */
	INewsDetailsUICallback uiCallback()			{ return viewLogic; }
	private NewsDetailsViewLogic viewLogic;
	private NewsHeaderAdapter headerAdapter;
	private View contentView;
	/**
	 * Key counter of the ContractDetailsActivity subscription that holds the news list; null when
	 * the intent has no such extra.
	 */
	private Integer delegateCounter; //optional
	/**
	 * Null when the intent carries no contract; newsRowsTableModel uses this to decide which
	 * subscription to read rows from.
	 */
	private ConidEx conidEx; //optional

	@Override public ConidEx conidEx() {
		return conidEx;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		int counterSnapshot = NewsListActivity.counter;
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		contentView = LayoutInflater.from(this).inflate( R.layout.news_details, null);
		setContentView( contentView);
		// The adapter finds its views through the window, so it needs the content view already
		// set.
		headerAdapter = new NewsHeaderAdapter( this);
		NewsDetailsActivitySubscription sub = (NewsDetailsActivitySubscription) locateSubscription();
		Bundle extras = getIntent().getExtras();
		String orderId = extras.getString( "branelia.act.order.orderId");
		String conidStr = extras.getString( "branelia.activity.conidExchange");
		conidEx = S.isNull( conidStr) ? null : new ConidEx( conidStr);
		// The extra is checked with get() because getInt returns 0 for a missing key, which would
		// be mistaken for a real counter.
		delegateCounter = extras.get( "branelia.intent.counter.delegate")==null ? null : Integer.valueOf( extras.getInt( "branelia.intent.counter.delegate"));
		// A reused subscription keeps its own order id; the intent's orderId only seeds a new one.
		subscription = sub==null ? new NewsDetailsActivitySubscription( orderId, createSubscriptionKey() ) : sub;
		viewLogic = new NewsDetailsViewLogic( this, getIntent() );
		if ( counterSnapshot!=0)
			BaseActivity.toggled = !BaseActivity.toggled;
	}

	@Override public boolean onCreateOptionsMenu( Menu menu) {
		getMenuInflater().inflate( R.menu.news_details_menu, menu);
		// The copy-content item is shown only on versions before Honeycomb.
		menu.findItem( R.id.copy_content_menu).setVisible( !BaseUIUtil.isHoneycombOrHigher() );
		return true;
	}

	@Override public boolean onPrepareOptionsMenu( Menu menu) {
		// This runs before each display of the menu, so the visibility follows the article loaded
		// at that moment; with no article yet, both the copy-link and browser items stay hidden.
		NewsDetailsProcessor.NewsDetailsProxy currentNewsArticle = subscription.newsDetails();
		MenuItem openUrl = menu.findItem( R.id.copy_link_menu),
		         openBrowser = menu.findItem( R.id.open_in_browser_menu),
		         showRejated = menu.findItem( R.id.related_tickers_menu);
		openUrl.setVisible( currentNewsArticle!=null && currentNewsArticle.isUrl() );
		openBrowser.setVisible( currentNewsArticle!=null );
		ArrayList relatedTickers = viewLogic.tickers();
		// Related tickers are offered only when the view logic holds a non-null, non-empty list.
		showRejated.setVisible( relatedTickers!=null && relatedTickers.size()>0);
		return true;
	}
	
	@Override public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		viewLogic.onCreateContextMenu( menu, v, menuInfo);
	}

    @Override public boolean onOptionsItemSelected(MenuItem item) {
    	boolean processed = true;
    	if (item.getItemId() == R.id.copy_link_menu) {
    		viewLogic.clickedCopyLink(); 
    	}
    	else if (item.getItemId() == R.id.open_in_browser_menu) {
    		viewLogic.clickedOpenInBrowser();
    	}
    	else if (item.getItemId() == R.id.copy_content_menu) {
    		viewLogic.clickedCopyContent();
    	}
    	else if ( item.getItemId()==R.id.related_tickers_menu) {
    		// The related-tickers list is shown as the context menu anchored on the header label,
    		// which registerForContextMenu registers; onCreateContextMenu then lets the view logic
    		// fill it.
    		View menuButton = findViewById( R.id.header_label );
    		openContextMenu( menuButton);
    	}
    	else
    		processed = super.onOptionsItemSelected(item);
        return processed;
    }
	
	@Override protected Dialog onCreateDialog(int id) {
		// The view logic gets the first chance; null means the id is not one of its dialogs.
		Dialog d = viewLogic.onCreateDialog(id);
		return d==null ? super.onCreateDialog(id) : d;
	}
	
	@Override protected void onPrepareDialog(int id, Dialog dialog) {
		viewLogic.onPrepareDialog(id, dialog);
		super.onPrepareDialog(id, dialog);
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A key the view logic handles is consumed; any other goes to the base class.
		return viewLogic.onKeyDown( keyCode, event) ? true : super.onKeyDown(keyCode, event);
	}

	@Override protected void onBeforeDestroy() {
		super.onBeforeDestroy();
		viewLogic.onDestroy();
	}

	@Override public void hideProgressBar() {
		headerAdapter.hideProgress();
	}
	@Override public void showProgressBar() {
		headerAdapter.showProgress();
	}
	@Override public Button nextButton() {
		return headerAdapter.getNextButton();
	}
	@Override public Button prevButton() {
		return headerAdapter.getPrevButton();
	}
	@Override public Button backButton() {
		return headerAdapter.getBackButton();
	}
	@Override public void closePressed() {
		finish();
	}
	@Override public View contentView() {
		return contentView;
	}
	@Override public void registerForContextMenu() {
		View menuButton = findViewById( R.id.header_label );
		registerForContextMenu( menuButton);
	}
	@Override public INewsDetailsSubscription subscription() {
		return subscription;
	}
	@Override public Context context() {
		return this;
	}
	@Override public void openContractDetails( NewsTickerData d) {
    	// Passes this screen's contract, which may be null, along with the ticker.
    	NewsRelatedTickersDialogFactory.openContractDetailsActivity( d, conidEx(), this );
    }
	@Override public Activity activity() { return this; }

	@Override
	public void title(String headline) {
		headerAdapter.setTitleText(headline);
	}

	@Override
	public ArTableRow newsRows() {
		NewsTableModel newsTableModel = newsRowsTableModel();
		// Null when no list subscription could be found, so callers must handle missing rows.
		return newsTableModel==null ? null : newsTableModel.rows();
	}

	@Override
	public NewsTableModel newsRowsTableModel() {
		INewsListSubscription newsListSubscription = null;
		// Example: with conidEx set and delegateCounter 3, the lookup key is
		// (ContractDetailsActivity class name, 3). Its news list is used only if that subscription
		// exists and has the same contract.
		if ( conidEx!=null) {
			ContractDetailsSubscription cSub = null;
			if ( delegateCounter!=null)
				cSub = (ContractDetailsSubscription)SubscriptionMgr.getSubscriptionByKey( new BaseSubscription.SubscriptionKey( ContractDetailsActivity.class.getName(), delegateCounter.intValue()) );
			if ( cSub!=null && conidEx.equals( cSub.conidEx() ) )
				newsListSubscription = cSub.newsListSubscription();
			else {
				// Both failure cases leave newsListSubscription null and only log, so the method
				// returns null.
				if ( cSub==null)
					S.log( "NewsListSubscription can not be retrieved contract subscription missing");
				if ( cSub!=null)
					S.err( "NewsListSubscription - Different conids! contractDetails:" + cSub.conidEx() + " newsDetails:" + conidEx);
			}
		} else
			newsListSubscription = SubscriptionMgr.newsActivitySubscription();
		NewsTableModel newsTableModel = newsListSubscription==null ? null : newsListSubscription.tableModel();
		// The contract case already logged its failure above, so only the global case is reported
		// here.
		if ( newsListSubscription==null && conidEx==null)
			S.err( "NewsListSubscription is not initialized.");
		return newsTableModel;
	}
}
