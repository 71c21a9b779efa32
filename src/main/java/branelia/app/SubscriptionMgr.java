/*
 * Keeps one process-wide table from screen keys to their live data subscriptions and runs bulk
 * actions over it. Screens register through setSubscription, and removal stores
 * BaseSubscription.NULL_SUBSCRIPTION in the slot rather than deleting the key, so the accessors
 * treat that placeholder as absent. The bulk methods walk the table and act on market
 * subscriptions other than an optional ignored one. Each loop stops early once abortIteration is
 * set. When the app pauses, a one-shot timer unsubscribes every market subscription after 45
 * seconds unless one is already pending.
 */
package branelia.app;

import contract.SecType;

import control.Record;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import branelia.activity.account.AccountActivity;
import branelia.activity.alerts.AlertEditActivity;
import branelia.activity.alerts.AlertsListActivity;
import branelia.activity.alerts.AlertsSubscription;
import branelia.activity.alerts.ConditionEditActivity;
import branelia.activity.alrafen.AlraFenActivity;
import branelia.activity.alrafen.AlraFenModifyOrderActivity;
import branelia.activity.alrafen.AlraFenOrderEntryActivity;
import branelia.activity.combo.OptionChainActivity;
import branelia.activity.combo.OptionChainSubscription;
import branelia.activity.debug.DebugActivity;
import branelia.activity.image.AboutActivity;
import branelia.activity.image.StartupActivity;
import branelia.activity.liveorders.LiveOrdersActivity;
import branelia.activity.mta.MtaActivity;
import branelia.activity.news.NewsListActivity;
import branelia.activity.news.NewsListActivitySubscription;
import branelia.activity.pdf.PdfChartActivity;
import branelia.activity.pdf.PdfIntroActivity;
import branelia.activity.portfolio.PortfolioActivity;
import branelia.activity.portfolio.PortfolioSubscription;
import branelia.activity.quotes.QuotesActivity;
import branelia.activity.quotes.QuotesSubscription;
import branelia.activity.scanners.ScannerActivity;
import branelia.activity.scanners.ScannerQuoteSubscription;
import branelia.activity.scanners.ScannersListActivity;
import branelia.activity.scanners.ScannersListSubscription;
import branelia.activity.selectcontract.AbstractContractSelectActivity;
import branelia.activity.selectcontract.QueryContractSubscription;
import branelia.activity.trades.TradeDetailsActivity;
import branelia.activity.trades.TradesActivity;
import branelia.activity.wheeleditor.BaseWheelEditorActivity;
import branelia.chart.FullScreenChartActivity;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.BaseSubscription.SubscriptionKey;
import branelia.shared.activity.base.ChartSubscription;
import branelia.shared.activity.base.ChildSubscription;
import branelia.shared.activity.base.ExpandedRowSubscription;
import branelia.shared.activity.base.ParentSubscription;
import branelia.shared.app.TimedManager;

import ui.table.CtExpanderChartParams;

import utils.S;

public class SubscriptionMgr extends TimedManager {
	/**
	 * Size limit for the table, placeholders included; once removeSubscription leaves more entries
	 * than this, the table is rebuilt without placeholders.
	 */
	private static final int MAX_SUBSCRIPTIONS = 50;
	private static final String LOG_PREFIX = "sMgr:";
	/**
	 * Wait between onPause and the automatic unsubscribe, in milliseconds: 45000 ms is the 45
	 * seconds named in the log text.
	 */
	private static final long AUTO_UNSUBSCRIBE_DELAY_MS = 45000L;
	/**
	 * Every loop in this class checks this flag after handling an element and stops when it is
	 * true, leaving later elements untouched; in removeSubscription it also throws away a
	 * half-built compaction.
	 */
	public static boolean abortIteration;
	
	/**
	 * Guards only setSubscription and removeSubscription; the bulk loops read the table without
	 * it.
	 */
	private static final Object LOCK = new Object();
	/**
	 * Passes null as the ignored subscription, so no market subscription is spared when the timer
	 * fires.
	 */
	private static final Runnable AUTO_UNSUBSCRIBER = new Runnable() {
		public void run() {
			unsubscribeAll( null);
		}
	};
	
	/**
	 * Each key is built from an activity class name, giving one table slot per screen type; a
	 * newer subscription for the same screen replaces the older one.
	 */
	public static final SubscriptionKey ABOUT = new SubscriptionKey( AboutActivity.class.getName() );
	public static final SubscriptionKey ACCOUNT			= new SubscriptionKey( AccountActivity.class.getName() );
	public static final SubscriptionKey ALERTS          = new SubscriptionKey( AlertsListActivity.class.getName() );
	public static final SubscriptionKey ALERT_EDIT  	      = new SubscriptionKey( AlertEditActivity.class.getName() );
	public static final SubscriptionKey BOOK_TRADER    = new SubscriptionKey( AlraFenActivity.class.getName() );
	public static final SubscriptionKey BOOK_MODIFY_ORDER    = new SubscriptionKey( AlraFenModifyOrderActivity.class.getName() );
	public static final SubscriptionKey BOOK_ORDER_ENTRY    = new SubscriptionKey( AlraFenOrderEntryActivity.class.getName() );
	public static final SubscriptionKey CONDITION_EDITOR  	      = new SubscriptionKey( ConditionEditActivity.class.getName() );
	public static final SubscriptionKey FULL_CHART	= new SubscriptionKey( FullScreenChartActivity.class.getName() );
	public static final SubscriptionKey ORDERS_LIST     = new SubscriptionKey( LiveOrdersActivity.class.getName() );
	public static final SubscriptionKey WHEEL_EDITOR   = new SubscriptionKey( BaseWheelEditorActivity.class.getName() );
	public static final SubscriptionKey MTA = new SubscriptionKey( MtaActivity.class.getName() );
	public static final SubscriptionKey NEWS_LIST	= new SubscriptionKey( NewsListActivity.class.getName() );
	public static final SubscriptionKey OPTION_CHAIN    = new SubscriptionKey( OptionChainActivity.class.getName() );
	public static final SubscriptionKey PORTFOLIO = new SubscriptionKey( PortfolioActivity.class.getName() );
	public static final SubscriptionKey QUERY_CONTRACT    = new SubscriptionKey( AbstractContractSelectActivity.class.getName() );
	public static final SubscriptionKey QUOTES          = new SubscriptionKey( QuotesActivity.class.getName() );
	public static final SubscriptionKey SCANNER_QUOTE = new SubscriptionKey( ScannerActivity.class.getName() );
	public static final SubscriptionKey SCANNER_LIST = new SubscriptionKey( ScannersListActivity.class.getName() );
	public static final SubscriptionKey STARTUP		    = new SubscriptionKey( StartupActivity.class.getName() );
	public static final SubscriptionKey TRADES    = new SubscriptionKey( TradesActivity.class.getName() );
	public static final SubscriptionKey TRADE_DETAILS    = new SubscriptionKey( TradeDetailsActivity.class.getName() );
	public static final SubscriptionKey DEBUG = new SubscriptionKey( DebugActivity.class.getName() );
	public static final SubscriptionKey PDF_CHART      = new SubscriptionKey( PdfChartActivity.class.getName() );
	public static final SubscriptionKey PDF_INTRO      = new SubscriptionKey( PdfIntroActivity.class.getName() );
    
    /**
     * Not final because removeSubscription swaps in a compacted copy. Hashtable rejects null keys
     * and values, which is why removal stores a placeholder and never null.
     */
    private static Hashtable<SubscriptionKey, BaseSubscription> subscriptions = new Hashtable<>();

	/**
	 * Each typed accessor returns null when the slot is empty or holds the placeholder; a
	 * subscription of another class stored under the key would make the cast throw
	 * ClassCastException.
	 */
	public static ScannerQuoteSubscription scannerQuoteSubscription() {
		return (ScannerQuoteSubscription) getSubscriptionByKey( SCANNER_QUOTE );
	}

	public static ScannersListSubscription scannersListSubscription() {
		return (ScannersListSubscription) getSubscriptionByKey( SCANNER_LIST );
	}

	public static PortfolioSubscription portfolioSubscription() {
		return (PortfolioSubscription) getSubscriptionByKey( PORTFOLIO );
	}

	public static NewsListActivitySubscription newsActivitySubscription() {
		return (NewsListActivitySubscription) getSubscriptionByKey( NEWS_LIST );
	}

	public static QuotesSubscription quotesSubscription() {
		return (QuotesSubscription) getSubscriptionByKey( QUOTES );
	}

	public static QueryContractSubscription queryContractSubscription() {
		return (QueryContractSubscription) getSubscriptionByKey( QUERY_CONTRACT );
	}

	public static OptionChainSubscription optionChainSubscription() {
		return (OptionChainSubscription) getSubscriptionByKey( OPTION_CHAIN );
	}

	public static AlertsSubscription alertsSubscrition() {
		return (AlertsSubscription) getSubscriptionByKey( ALERTS );
	}

	/**
	 * Cycles only active chart children that show a CASH security type, by unsubscribing and then
	 * resubscribing them. Chart children keep a Record as params, while expanded-row children keep
	 * CtExpanderChartParams, hence the two casts.
	 */
	public static void resubscribeAllFxCharts() {
		Collection subColl = subscriptions.values();
		for (Iterator it = subColl.iterator(); it.hasNext();) {
			// Reset for every element, so a parent with no child, an unsubscribed child or a child
			// of another class is left alone.
			boolean isFxChartSubscription = false;
			BaseSubscription bs = (BaseSubscription) it.next();
			if (bs instanceof ParentSubscription) {
				ChildSubscription activeChartSub = ((ParentSubscription) bs).childSubscription();
				if (activeChartSub != null && activeChartSub.subscribed() ) {
					if (activeChartSub instanceof ChartSubscription) {
						ChartSubscription cs = (ChartSubscription) activeChartSub;
						isFxChartSubscription = SecType.CASH.keyEquals( ((Record) cs.params()).secType() );
					} else if (activeChartSub instanceof ExpandedRowSubscription) {
						ExpandedRowSubscription ers = (ExpandedRowSubscription) activeChartSub;
						isFxChartSubscription = SecType.CASH.keyEquals( ((CtExpanderChartParams)ers.params()).secType() );
					}
				}
				if (isFxChartSubscription) {
					activeChartSub.onParentUnsubscribe();
					activeChartSub.onParentSubscribe();
				}
			}
			if( abortIteration)
                break;
		}
	}
	
    @Override
    public void onPause() {
        // A pending timer is not restarted, so the first pause fixes the deadline: a pause at 0 s
        // and another at 10 s still unsubscribe at 45 s.
        if( started() ) {
            S.log( "AutoUnsubscriber already set, ignoring", true);
        } else {
            S.log( "AutoUnsubscriber timer set for 45 sec", true);
            start( AUTO_UNSUBSCRIBE_DELAY_MS, AUTO_UNSUBSCRIBER);
        }
    }
	
	public static void setSubscription( BaseSubscription sub) {
		synchronized( LOCK) {
			// Subscriptions keyed with SubscriptionKey.NULL are never stored, so they cannot be
			// found or reached by the bulk methods.
			if (sub.subscriptionKey() != SubscriptionKey.NULL) {
				subscriptions.put( sub.subscriptionKey(), sub);
			}
		}
	}
	
	public static void removeSubscription( BaseSubscription sub) {
		removeSubscription( sub.subscriptionKey() );
	}
	
	public static void removeSubscription( SubscriptionKey skey) {
		synchronized( LOCK) {
			// Hashtable.put returns the previous value, or null if the key was absent; anything
			// other than the placeholder counts as a real removal and triggers the debug dump.
			BaseSubscription oldNull = subscriptions.put( skey, BaseSubscription.NULL_SUBSCRIPTION);
			if( oldNull != BaseSubscription.NULL_SUBSCRIPTION) {
				debugDumpStorage();
			}
			
			// Example: with 51 entries, 20 of them placeholders, the rebuilt table holds 31, and
			// the slot just cleared is dropped with the others.
			if( subscriptions.size() > MAX_SUBSCRIPTIONS) {
				Hashtable<SubscriptionKey, BaseSubscription> clean = new Hashtable<>();
				boolean aborted = false;
				for( Map.Entry<SubscriptionKey, BaseSubscription> entry : subscriptions.entrySet() ) {
					BaseSubscription sub = entry.getValue();
					if( sub != BaseSubscription.NULL_SUBSCRIPTION) {
						clean.put( entry.getKey(), sub);
					}
					
				    if( abortIteration) {
				        aborted = true;
		                break;
				    }
				}
				
				// If the walk was cut short, the partial copy is discarded and the old table,
				// placeholders included, stays in use.
				if( !aborted) {
					S.log( "Subscription map reduced from " + subscriptions.size() + " to " + clean.size(), true);
					subscriptions = clean;
				}
			}
		}
	}
	
	/**
	 * Calls doUnbind(null) on each market subscription except ignore; the entries stay in the
	 * table.
	 */
	public static void unbindAll( BaseSubscription ignore) {
		S.log( "Unbind All", true);
		Collection subColl = subscriptions.values();
		for (Iterator it = subColl.iterator(); it.hasNext();) {
			BaseSubscription bs = (BaseSubscription) it.next();
			unbindOther( ignore, bs);
			if( abortIteration)
                break;
		}
	}

	/**
	 * Only subscriptions still marked subscribed are renewed, so those turned off by
	 * unsubscribeAll stay off.
	 */
	static void resubscribeAll() {
		Collection subColl = subscriptions.values();
		for (Iterator it = subColl.iterator(); it.hasNext();) {
			final BaseSubscription bs = (BaseSubscription) it.next();
			resubscribeIfActive(bs);
			if( abortIteration)
                break;
		}
	}

	/**
	 * Unlike the other bulk methods this one does not filter by market type or ignore, so every
	 * stored value, placeholders included, receives the dim state.
	 */
	public static void handleDim(boolean dim) {
		Collection subColl = subscriptions.values();
		for (Iterator it = subColl.iterator(); it.hasNext();) {
			BaseSubscription bs = (BaseSubscription) it.next();
			if( bs != null) {
				bs.handleDim(dim);
			}
			
			if( abortIteration)
                break;
		}
	}

	public static void cleanupSubscriptions( BaseSubscription ignore) {
	    cleanupSubscriptions( ignore, true);
	}
	
	/**
	 * Turns subscriptions off first, then clears their slots to the placeholder. With
	 * allowRemovingSaved false, subscriptions whose saved() is true are turned off but keep their
	 * slot.
	 */
	public static void cleanupSubscriptions( BaseSubscription ignore, boolean allowRemovingSaved) {
		unsubscribeAll( ignore);
		
		boolean foundDeleted = false;
		for( Map.Entry<SubscriptionKey, BaseSubscription> entry : subscriptions.entrySet() ) {
			BaseSubscription sub = entry.getValue();
			if( sub != null && sub != ignore && sub.isMarketSubscription() && sub != BaseSubscription.NULL_SUBSCRIPTION
			 &&	( allowRemovingSaved || !sub.saved() ) ) {
				// Replaces the value of a key that already exists, so the walk goes on over the
				// same entries.
				subscriptions.put( entry.getKey(), BaseSubscription.NULL_SUBSCRIPTION);
				foundDeleted = true;
			}
			
            if( abortIteration)
                break;
		}
		
		if( foundDeleted) {
			debugDumpStorage();
		}
	}

	/**
	 * Returns null both for an unknown key and for a slot cleared by removal or cleanup.
	 */
	public static BaseSubscription getSubscriptionByKey( SubscriptionKey skey) {
		BaseSubscription sub = subscriptions.get( skey);
		return ( sub == BaseSubscription.NULL_SUBSCRIPTION) ? null : sub;
	}
	
	public static void unsubscribeAll() {
		unsubscribeAll( null);
	}

	/**
	 * Only marks market subscriptions as not subscribed; the entries stay in the table, so
	 * resubscribeAll can later find them.
	 */
	public static void unsubscribeAll( BaseSubscription ignore) {
		S.log( "Unsubscribe All", true);
		Collection subColl = subscriptions.values();
		for (Iterator it = subColl.iterator(); it.hasNext();) {
			BaseSubscription bs = (BaseSubscription) it.next();
			unsubscribeOther( ignore, bs);
			if( abortIteration)
                break;
		}
	}

	public static void processOnHideAll( BaseSubscription ignore) {
		S.log( "processOnHideAll", true);
		Collection subColl = subscriptions.values();
		for (Iterator it = subColl.iterator(); it.hasNext();) {
			BaseSubscription bs = (BaseSubscription) it.next();
			processOnHideOther( ignore, bs);
			if( abortIteration)
                break;
		}
	}

	/**
	 * The private helpers below share one filter: the element must be non-null, must not be the
	 * ignored instance and must be a market subscription.
	 */
	private static void processOnHideOther( BaseSubscription ignore, BaseSubscription bs) {
		if( bs != null && bs != ignore && bs.isMarketSubscription() ) {
			bs.processOnHide();
		}
	}

	private static void unsubscribeOther( BaseSubscription ignore, BaseSubscription bs) {
		if( bs != null && bs != ignore && bs.isMarketSubscription() ) {
			bs.setSubscribed( false);
		}
	}
	
	private static void unbindOther( BaseSubscription ignore, BaseSubscription bs) {
		if( bs != null && bs != ignore && bs.isMarketSubscription() ) {
			bs.doUnbind(null);
		}
	}

	private static void resubscribeIfActive(final BaseSubscription bs) {
		if ( bs != null 
		&&	bs.subscribed() 
		&&	bs.isMarketSubscription() ) {
			bs.resubscribe();
		}
	}
	
	private static void debugLog( String msg) {
		if( S.debugEnabled() ) {
			S.debug(LOG_PREFIX + msg);
		}
	}
	
	/**
	 * Does nothing unless debug output is on; it lists only real subscriptions and skips
	 * placeholders.
	 */
	private static void debugDumpStorage() {
	    if( S.debugEnabled() ) {
	        debugLog( "*************************** Storage *****************************************************************");
            Collection<Map.Entry<SubscriptionKey, BaseSubscription>> c = subscriptions.entrySet();
	        for( Map.Entry<SubscriptionKey, BaseSubscription> entry : c) {
	            if( entry.getValue() != BaseSubscription.NULL_SUBSCRIPTION) {
	                debugLog( "Key:" + entry.getKey() + " Val:" + entry.getValue() );
	            }
	            
	            if( abortIteration)
	                break;
	        }
	        debugLog( "*************************** Storage END *************************************************************");
	    }
	}
}
