/*
 * Runs the option chain screen. initActivity reads the contract id, symbol and target flag from
 * the launching Intent, reuses or creates an OptionChainSubscription, and sets up the header and
 * expiry adapters. onResumeGuarded then adds a page swiper. Most other public methods hand off to
 * PhoneOptionChainLogic, and OptionChainProvider calls back into them, so shared combo code
 * reaches this activity only through a provider. When expiries arrive, onExpiriesLoaded adds one
 * ListView per page from the subscription's page tracker. The static nested classes hold the combo
 * dialog callbacks, the fling filter and the deferred row subscription.
 */
package branelia.activity.combo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import combo.OptionChainLegData;
import combo.OptionChainSelectedLeg;
import combo.SelectedLegsModel;

import contract.Right;

import control.Control;
import control.Record;

import java.util.List;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.combo.ExpiriesAdapter;
import branelia.shared.activity.combo.HeaderAdapter;
import branelia.shared.activity.combo.OptionChainPage;
import branelia.shared.activity.combo.OptionChainPageTracker;
import branelia.shared.activity.combo.OptionChainTableAdapter;
import branelia.shared.activity.combo.SwiperListener;
import branelia.shared.md.IRecordLisenable;
import branelia.shared.ui.ViewSwiper;

import utils.ArString;
import utils.S;

public class OptionChainActivity extends BaseActivity {

	/**
	 * Static, so it is shared by every instance and by ContractsFinishedLogic. onExpiriesLoaded
	 * reads it to stop after the first page, and getStartActivityIntent clears it only while
	 * BaseActivity.sDisplayFlag is set.
	 */
	public static boolean breakLoopFlag;
	/**
	 * Package-private so ComboDialogListener can read it directly. It may be a subscription kept
	 * from an earlier instance, and it stays null until initActivity assigns it.
	 */
	OptionChainSubscription subscription;
	private PhoneOptionChainLogic phoneLogic;		// whole activity phone logic
	private OptionChainProvider provider;

	@Override
    public BaseSubscription getSubscription() {
    	return getOptionChainSubscription();
    }

	public OptionChainSubscription getOptionChainSubscription() {
    	return subscription;
    }
	
	/**
	 * Returns null before initActivity sets the subscription. onExpiriesLoaded dereferences the
	 * result unchecked, so it must run after setup.
	 */
	OptionChainPageTracker pageTracker() {
		return subscription == null ? null : subscription.pageTracker();
	}

	/**
	 * Null until the first onResumeGuarded installs a swiper.
	 */
	public ViewSwiper swiper() {
		return phoneLogic.swiper();
	}

	public OptionChainTableAdapter getCurrentAdapter() {
    	return phoneLogic.getCurrentAdapter();
	}

	public boolean targetActivityIsDefined() {
    	return phoneLogic.targetActivityIsDefined();
	}
	
	public IRecordLisenable lisenable() {
    	return phoneLogic.lisenable();
	}

	@Override
	public BaseSubscription.SubscriptionKey createSubscriptionKey() {
		// locateSubscriptionByOwnKey uses this key to find a subscription kept from an earlier instance
		// of this screen.
		return SubscriptionMgr.OPTION_CHAIN;
	}
	
	
	/**
	 * phoneLogic and provider are built before the try, so they exist even if layout or intent
	 * handling throws. onBeforeDestroy and every delegating method need phoneLogic to be non-null.
	 */
	@Override
	protected void initActivity(Bundle savedInstanceState) {
    	// init phone logic
		phoneLogic = new PhoneOptionChainLogic( new OptionChainProvider( this));
		provider = new OptionChainProvider( this);

		try {
			// Android requires window features to be requested before setContentView, so this
			// order must stay.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			
			setContentView(R.layout.option_chain);
			
	    	// load data from intent
	    	Intent intent = getIntent();
	    	String conidExchg = intent.getStringExtra( "branelia.activity.conidExchange");
	    	String symbol = intent.getStringExtra( "branelia.activity.symbol");
	    	// Defaults to true when the extra is absent.
	    	phoneLogic.setTargetActivityIsDefined( intent.getBooleanExtra( "branelia.selectcontract.target.activity", true));
	
	    	Record record = Control.instance().getRecord( conidExchg);

	    	// initialize subscription, header (1) and expiry (2)
	    	OptionChainSubscription sub = (OptionChainSubscription) locateSubscriptionByOwnKey();
	    	// A kept subscription is reused unchanged, so its earlier contract id, symbol and
	    	// record win over this Intent's values. Only a new subscription takes the values read
	    	// above.
	    	subscription = sub == null ? new OptionChainSubscription( this, conidExchg, symbol, record) : sub;
	    	ViewGroup root = (ViewGroup) provider.getWindow().getDecorView();
	    	phoneLogic.setWindowHeaderAdapter( new HeaderAdapter( provider, root, record, symbol) ); // (1)
	    	phoneLogic.setExpiriesAdapter( new ExpiriesAdapter( provider) ); // (2)
	    	
	    	// The listener is registered on every create, so a reused selection model points its
	    	// callbacks at the current instance rather than an old one.
	    	subscription.legsSelectionModel().comboDialogListener( new ComboDialogListener( this));
		}
		catch( Exception e) {
			// The exception is logged and swallowed, and the activity carries on half set up. For
			// example, subscription may stay null, which makes pageTracker() return null.
			S.err( "error in OptionChainActivity.onCreateGuarded() " + e, e);
		}
	}
	
	@Override
	protected void onResumeGuarded() {
		try {
			// init swiper
			if( swiper() == null) {
				// Built only when none exists yet, so later resumes of the same instance keep
				// their swiper and its pages.
				phoneLogic.setSwiper( new VerticalFlingIgnoringSwiper( this, this, R.id.swipe_list, new SwiperListener( provider) ) );
			}
			// at last super
			super.onResumeGuarded();
		}
		catch( Exception e) {
			S.err( "error in OptionChainActivity.onResumeGuarded() " + e, e);
		}
	}
	

	/**
	 * Called through OptionChainProvider.subscribe. Posting to the decor view queues the task
	 * behind pending layout work, and peekDecorView needs the decor view that setContentView
	 * created.
	 */
	public void subscribe() {
		// delay to wait layout done
		getWindow().peekDecorView().post( new SubscribeDisplayedRowsTask( this));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return phoneLogic.onTouchEvent( event);
	}

	@Override
	protected void onBeforeDestroy() {
		phoneLogic.onDestroy();
		
		super.onBeforeDestroy();
	}

	/**
	 * Rebuilds every page: existing swiper views are removed, then each page gets a ListView and a
	 * table adapter, added in tracker order. For example, three pages give three lists at swiper
	 * positions 0 to 2, or only the first list when breakLoopFlag is set.
	 */
	public void onExpiriesLoaded( ArString expiries) {
		phoneLogic.expiriesAdapter().init( expiries);
		
		swiper().removeAllViews();
		for( OptionChainPage page : pageTracker().pages() ){
			ListView body = new ListView( this);
			// Each row is separated by a one-pixel white divider.
			body.setDivider( new ColorDrawable( getResources().getColor( R.color.WHITE) ) );
			body.setDividerHeight( 1);
			OptionChainTableAdapter adapter = new OptionChainTableAdapter( provider, page, body, swiper() );
			adapter.adjustHeaders();
			swiper().addView( body);
			
			// restore combo mode
			adapter.changeMode( subscription.isInComboBuilderMode() );
			
			// The check runs after the view is added, so the first page is always present.
			if( breakLoopFlag) break;
		}
	}
	
	public void selectPage(String pageKey) {
		phoneLogic.selectPage(pageKey);
	}
	
	protected void requestLegDetails( OptionChainPage page, List strikes) {
		phoneLogic.requestLegDetails(page, strikes);
	}
	
	public boolean onLegClick(OptionChainLegData data, Right right, String strike) {
		return phoneLogic.onLegClick(data, right, strike);
	}
	
	protected boolean onComboBuilder() {
		return phoneLogic.onComboBuilder();
	}

	public void onModeChanged(boolean isComboBuilder) {
		phoneLogic.onModeChanged(isComboBuilder);
	}

	public void setFooterHeight( int height) {
		phoneLogic.setFooterHeight( height);
	}
	
	/**
	 * Any Context can open the screen; the Intent is built by getStartActivityIntent.
	 */
	public static void startActivity(final Context context, final String conidExchg, final String symbol, final boolean isFinalTarget) {
		context.startActivity( getStartActivityIntent(context, conidExchg, symbol, isFinalTarget) );
	}
	
	/**
	 * The extra keys must match those initActivity reads. isFinalTarget becomes
	 * targetActivityIsDefined, which ContractsFinishedLogic checks to decide where selected
	 * contracts go.
	 */
	public static Intent getStartActivityIntent(final Context context, final String conidExchg, final String symbol, final boolean isFinalTarget) {
		// breakLoopFlag is reset only when sDisplayFlag is true; otherwise it keeps its current
		// value.
		if( BaseActivity.sDisplayFlag)
			OptionChainActivity.breakLoopFlag = false;
		
		final Intent intent = new Intent();
		intent.putExtra( "branelia.activity.conidExchange", conidExchg);
		intent.putExtra( "branelia.activity.symbol", symbol);
		intent.putExtra( "branelia.selectcontract.target.activity", isFinalTarget);
		intent.setClass( context, OptionChainActivity.class);
		
		return intent;
	}

	public void showComboLegsSelectDialog() {
		phoneLogic.showComboLegsSelectDialog();
	}
	
	public void showComboOptionsSelectDialog() {
		phoneLogic.showComboOptionsSelectDialog();
	}
	
	public void dismissComboOptionsSelectDialog() {
		phoneLogic.dismissComboOptionsSelectDialog();
	}
	
	public void dismissComboLegsSelectDialog() {
		phoneLogic.dismissComboLegsSelectDialog();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		 // PhoneOptionChainLogic is asked first, and a null result falls back to the base class.
		 Dialog dlg = phoneLogic.onCreateDialog(id);
		 return dlg == null ? super.onCreateDialog(id) : dlg;
	}
	
	public void onFail() {
		phoneLogic.onFail();
	}

	/**
	 * Bound to one activity instance. initActivity installs a new one each time, so callbacks
	 * reach the live screen.
	 */
	static class ComboDialogListener implements SelectedLegsModel.IComboDialogListener {
		final OptionChainActivity activity;

		ComboDialogListener(OptionChainActivity owner) {
			activity = owner;
		}

		@Override
		public void onDialogHIghtChanged(int height) {
			activity.setFooterHeight(height);
		}

		@Override
		public void onLegDataChanged(OptionChainSelectedLeg leg) {
			// Reads the subscription field directly and redraws the tables of all pages, not just
			// the visible one.
			activity.subscription.pageTracker().notifyAllDataSetsChanged();
		}
	}

	/**
	 * Swiper that lets vertical flings through to the list views instead of switching pages.
	 */
	static class VerticalFlingIgnoringSwiper extends ViewSwiper {
		final OptionChainActivity activity;

		// mostly vertical flings scroll the tables and must not switch pages
		@Override
		protected boolean onFling(float distX, float distY, float velocityX, float velocityY) {
			// With distX 20 and distY 80 the fling is declined, so the page stays. With distX 80
			// and distY 20, or with equal distances, the base swiper handles it.
			return Math.abs(distY) > Math.abs(distX) ? false : super.onFling(distX, distY, velocityX, velocityY);
		}

		VerticalFlingIgnoringSwiper(OptionChainActivity owner, Activity hostActivity, int viewId, ViewSwiper.INotification notification) {
			super(hostActivity, viewId, notification);
			activity = owner;
		}
	}

	/**
	 * Posted by subscribe() so it runs after layout, when the current table knows which rows are
	 * shown.
	 */
	static class SubscribeDisplayedRowsTask implements Runnable {
		final OptionChainActivity activity;

		@Override
		public void run() {
			OptionChainTableAdapter adapter = activity.getCurrentAdapter();
			// Before any pages exist there is no current adapter, and the task does nothing.
			if(adapter != null)
				adapter.subscribeDisplayedRowsDelayed();
		}

		SubscribeDisplayedRowsTask(OptionChainActivity owner) {
			activity = owner;
		}
	}
}
