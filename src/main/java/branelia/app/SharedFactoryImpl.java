/*
 * Connects the shared module's ISharedFactory interface to app-side singletons and activity
 * classes. Four adapter fields are built once per factory instance as anonymous classes that hold
 * no state of their own; each of their methods forwards to a static method of TwsApp, UIUtil or
 * SubscriptionMgr, or returns an activity's Class object. The getters return those same adapter
 * objects on every call. The client, persistent storage and top-most activity are looked up afresh
 * on each call instead of being stored here.
 */
package branelia.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import branelia.activity.alerts.AlertEditActivity;
import branelia.activity.alerts.AlertEditMessageActivity;
import branelia.activity.alerts.ConditionEditActivity;
import branelia.activity.base.BaseActivityLogic;
import branelia.activity.alrafen.AlraFenModifyOrderActivity;
import branelia.activity.alrafen.AlraFenOrderEntryActivity;
import branelia.activity.combo.OptionChainActivity;
import branelia.activity.contractdetails.ComboLegsQuotesActivity;
import branelia.activity.contractdetails.ContractDetailsActivity;
import branelia.activity.links.WebViewActivity;
import branelia.activity.liveorders.LiveOrdersActivity;
import branelia.activity.mta.MtaActivity;
import branelia.activity.news.NewsListActivity;
import branelia.activity.orders.OrderEditActivity;
import branelia.activity.quotes.QuotesActivity;
import branelia.activity.scanners.EditFiltersActivity;
import branelia.activity.scanners.ScannerActivity;
import branelia.activity.scanners.SelectInstrumentActivity;
import branelia.activity.scanners.SelectScannerTypeActivity;
import branelia.activity.selectcontract.QueryContractActivity;
import branelia.activity.storage.WatchlistSyncActivity;
import branelia.activity.wheeleditor.DisplayWheelEditorActivity;
import branelia.activity.wheeleditor.IntegerWheelEditorActivity;
import branelia.activity.wheeleditor.PriceWheelEditorActivity;
import branelia.shared.activity.main.IMainProvider;
import branelia.shared.activity.alerts.IAlertsSubscription;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.combo.IOptionChainSubscription;
import branelia.shared.activity.quotes.IQuotesSubscription;
import branelia.shared.activity.scanners.IScannerQuoteSubscription;
import branelia.shared.activity.scanners.IScannersListSubscription;
import branelia.shared.activity.selectcontract.IQueryContractSubscription;
import branelia.shared.activity.storage.IWatchlistSyncProvider;
import branelia.shared.interfaces.IClassProvider;
import branelia.shared.interfaces.IClient;
import branelia.shared.interfaces.ISharedFactory;
import branelia.shared.interfaces.ISubscriptionMgr;
import branelia.shared.interfaces.ITabMainProvider;
import branelia.shared.interfaces.ITwsApp;
import branelia.shared.interfaces.IUIUtil;
import branelia.shared.persistent.IPersistentStorage;
import branelia.shared.persistent.PersistentStorage;
import branelia.util.UIUtil;

public class SharedFactoryImpl implements ISharedFactory {
    /**
     * Forwards both calls to TwsApp statics, so the answers always reflect the application's
     * current static state rather than a snapshot taken when the factory was built.
     */
    private ITwsApp twsApp = new ITwsApp() {
		@Override public Application instance() { return TwsApp.instance(); }
		@Override public boolean correctStartUp() { return TwsApp.correctStartUp(); }
    };
    /**
     * Most members forward to the matching UIUtil static with the same arguments; leftPaneWidth is
     * the only one answered locally.
     */
    private IUIUtil uiUtil = new IUIUtil() {
    	@Override public int getMarketTextColor( String s) { return UIUtil.getMarketTextColor(s); }
		@Override public int getPositionRelatedTextColor(boolean isPriceOrPnlValue, String value) { return UIUtil.getPositionRelatedTextColor(isPriceOrPnlValue, value); }
		@Override public boolean inPortraitNow(Context activity) { return UIUtil.inPortraitNow(activity); }
		// Always reports 0 here; no width is computed from the screen or orientation.
		@Override public double leftPaneWidth() { return 0; }
		@Override public boolean isCapableForTabletAdvertisement() { return UIUtil.isCapableForTabletAdvertisement(); }
    };
    
    /**
     * Every method forwards to SubscriptionMgr, so subscriptions set or removed through this
     * adapter land in the same static registry that other app code reads.
     */
    private ISubscriptionMgr subscriptionMgr = new ISubscriptionMgr() {
		@Override public void unsubscribeAll() { SubscriptionMgr.unsubscribeAll(); }
		@Override public void removeSubscription(BaseSubscription.SubscriptionKey key) { SubscriptionMgr.removeSubscription(key); }
		@Override public void removeSubscription(BaseSubscription subscription) { SubscriptionMgr.removeSubscription(subscription); }
		@Override public void setSubscription(BaseSubscription s) { SubscriptionMgr.setSubscription(s); }
		@Override public IOptionChainSubscription optionChainSubscription() { return SubscriptionMgr.optionChainSubscription(); }
		@Override public IQuotesSubscription quotesSubscription() { return SubscriptionMgr.quotesSubscription(); }
		@Override public IQueryContractSubscription queryContractSubscription() { return SubscriptionMgr.queryContractSubscription(); }
		// Forwards to SubscriptionMgr.alertsSubscrition, whose name is spelled as it stands there.
		@Override public IAlertsSubscription alertsSubscription() { return SubscriptionMgr.alertsSubscrition(); }
		// Returns the constant SubscriptionMgr.ABOUT instead of calling a method, so callers
		// always get the same key object.
		@Override public BaseSubscription.SubscriptionKey aboutSubscriptionKey() { return SubscriptionMgr.ABOUT; }
		@Override public IScannersListSubscription scannersListSubscription() { return SubscriptionMgr.scannersListSubscription(); }
		@Override public IScannerQuoteSubscription scannerQuoteSubscription() { return SubscriptionMgr.scannerQuoteSubscription(); }
		@Override public void resubscribeAllFxCharts() { SubscriptionMgr.resubscribeAllFxCharts(); }
    };
    
    /**
     * Lets shared code refer to app activities by their Class objects. Apart from the login entry,
     * each getter returns a fixed class literal, so the same call always yields the same class.
     */
    private IClassProvider classProvider = new IClassProvider() {
		@Override public Class getContractDetailsActivity() { return ContractDetailsActivity.class; }
		@Override public Class getOrderEditActivity() { return OrderEditActivity.class; }
		@Override public Class getQuotesActivity() { return QuotesActivity.class; }
		@Override public Class getOptionChainActivity() { return OptionChainActivity.class; }
		// The login screen's class is resolved at call time through
		// LoginSubscription.loginActivityClass, so it is the only entry here whose value is not
		// fixed by this file.
		@Override public Class getLoginActivity() { return LoginSubscription.loginActivityClass(); }
		@Override public Class getMtaActivity() { return MtaActivity.class; }
		@Override public Class getWatchlistSyncActivity() { return WatchlistSyncActivity.class; }
		@Override public Class getComboLegsQuotesActivity() { return ComboLegsQuotesActivity.class; }
		@Override public Class getDisplayWheelEditorActivity() { return DisplayWheelEditorActivity.class; }
		@Override public Class getPriceWheelEditorActivity() { return PriceWheelEditorActivity.class; }
		@Override public Class getIntegerWheelEditorActivity() { return IntegerWheelEditorActivity.class; }
		@Override public Class getAlraFenModifyOrderActivity() { return AlraFenModifyOrderActivity.class; }
		@Override public Class getAlraFenOrderEntryActivity() { return AlraFenOrderEntryActivity.class; }
		@Override public Class getLiveOrdersActivity() { return LiveOrdersActivity.class; }
		@Override public Class getNewsListActivity() { return NewsListActivity.class; }
		@Override public Class getAlertEditMessageActivity() { return AlertEditMessageActivity.class; }
		@Override public Class getConditionEditActivity() { return ConditionEditActivity.class; }
		@Override public Class getQueryContractActivity() { return QueryContractActivity.class; }
		@Override public Class getEditFiltersActivity() { return EditFiltersActivity.class; }
		@Override public Class getScannerActivity() { return ScannerActivity.class; }
		@Override public Class getSelectInstrumentActivity() { return SelectInstrumentActivity.class; }
		@Override public Class getSelectScannerTypeActivity() { return SelectScannerTypeActivity.class; }
		@Override public Class getWebViewActivity() { return WebViewActivity.class; }
		@Override public Class getAlertEditActivity() { return AlertEditActivity.class; }
    };
        
	/**
	 * Fetched from Client.instance() on every call and not cached in a field, so callers always
	 * reach whatever instance that singleton currently holds.
	 */
	@Override public IClient getClient() { return Client.instance(); }
	@Override public ITwsApp getTwsApp() { return twsApp; }
	@Override public IUIUtil getUIUtil() { return uiUtil; }
	@Override public ISubscriptionMgr getSubscriptionMgr() { return subscriptionMgr; }
	/**
	 * Also looked up on each call, mirroring getClient.
	 */
	@Override public IPersistentStorage getPersistentStorage() { return PersistentStorage.instance(); }
	@Override public IClassProvider getClassProvider() { return classProvider; }
	/**
	 * Delegates to BaseActivityLogic, so the result depends on which activity that class currently
	 * tracks as top-most.
	 */
	@Override public Activity topMostActivity() { return BaseActivityLogic.topMostActivity(); }
	/**
	 * Always returns null whatever the argument, so callers must handle a missing main provider.
	 */
	@Override public IMainProvider getMainProvider(Object activity) { return null; }
	/**
	 * Hands back the activity itself when it is a WatchlistSyncActivity, which must therefore
	 * implement IWatchlistSyncProvider. Any other object, and null, gives null because instanceof
	 * is false for both.
	 */
	@Override public IWatchlistSyncProvider getWatchlistSyncProvider(Object activity) { return activity instanceof WatchlistSyncActivity ? (WatchlistSyncActivity)activity : null; }
	/**
	 * Always null, like getMainProvider.
	 */
	@Override public ITabMainProvider getTabMainProvider(Object activity) { return null; }
	/**
	 * Checks against the activity that is top-most at the moment of the call and returns UIUtil's
	 * answer unchanged.
	 */
	@Override public boolean startFullAuthIfNeeded() { return UIUtil.startFullAuthIfNeeded( topMostActivity() ); }
	/**
	 * Routed through the client's login subscription. Client.instance() is read at call time, so
	 * the message goes to whichever client is current then.
	 */
	@Override public void showUserMessage(final String message) {
		Client.instance().loginSubscription().showUserMessage( message);
	}
}
