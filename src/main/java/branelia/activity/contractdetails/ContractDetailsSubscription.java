/*
 * Keeps the market-data state behind the contract details screen: the contract Record, a chart
 * child subscription, and, depending on the activity, a news list delegate and a live orders table
 * model. The constructor builds these parts, marks any subscription stored under the same key for
 * a different contract as unsubscribed, and registers itself with SubscriptionMgr. Base lifecycle
 * hooks are routed to typed bind, unbind and cleanup methods for ContractDetailsActivity.
 * setRecordListener must be called before binding or subscribing, because bind, unbind, subscribe
 * and unsubscribe use recordListener without a null check.
 */
package branelia.activity.contractdetails;

import android.app.Activity;

import contract.ConidEx;

import control.Record;

import branelia.R;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.ChartSubscription;
import branelia.shared.activity.base.ChildSubscription;
import branelia.shared.activity.base.ParentSubscription;
import branelia.shared.activity.liveorders.LiveOrdersTableModel;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.md.RecordListener;
import branelia.shared.news.NewsListSubscription;
import branelia.shared.news.NewsTableModel;
import branelia.shared.ui.table.BaseTableModelAdapter;

import utils.S;

/**
 * Subscription encapsulating data and subscription of/for Contract Details Activity.
 */
public class ContractDetailsSubscription extends ParentSubscription {
    /**
     * List id passed to OrdersTableModel when the orders model is created.
     */
    private final static long  ORDERS_KEY = 2533274791034880L;
    final private Record            record;
    private RecordListener          recordListener;
    private ContractNewsListSubscription   newsListSubscription;
    private NewsTableModel                 newsTableModel;
    
    /**
     * Static accessor so the nested news subscription can read the record through the static
     * reference it keeps during its own construction.
     */
    static Record recordOf(ContractDetailsSubscription subscription) {
        return subscription.record;
    }
    
    @Override protected void postUnbind(Activity  activity) {
        unbindActivity( (ContractDetailsActivity)activity);
    }
    @Override protected void preBind(Activity  activity)    {
        bindActivity( (ContractDetailsActivity)activity);
    }
    
    @Override protected void cleanup(Activity activity) {
        cleanupActivity(  (ContractDetailsActivity)activity);
    }
    
    /** Subscription could be only for ContractDetails Activity class. */
    ContractDetailsSubscription(ContractDetailsActivity activity, Record  rec) {
        super( activity);
        record = rec; 
        // Keys the chart child subscription, which createChildSubscription supplies, by the
        // contract's conid-exchange object and its record.
        getChartSubscription().key(rec.conidExchObj(),
                rec);
        // The news delegate is created only when the activity reports news as available; otherwise
        // newsModel() and newsListSubscription() return null.
        if (activity.isNewsAvailable()) {
            newsListSubscription = new ContractNewsListSubscription( this);
            newsTableModel = newsListSubscription.tableModel();
            addDelegate( newsListSubscription);
        }
        // The orders model exists only when trading is supported, so model() can return null; its
        // data subscription is tracked by m_ordersDataSubscribed and turned on and off in
        // subscribeOrders and unsubscribeOrders.
        if (activity.isTradingSupported()) {
            m_ordersTableModel = new OrdersTableModel( record.conidExchObj(), ORDERS_KEY);
            m_ordersTableModel.helper().unsubscribeOnDestroy( false); 
        }
        
        // unsubscribe old contract subscription
        ContractDetailsSubscription subscriprion = (ContractDetailsSubscription)SubscriptionMgr.getSubscriptionByKey( subscriptionKey());
        // An existing subscription for the same contract is left untouched; one for another
        // contract is marked unsubscribed before this instance replaces it in the manager.
        if (subscriprion != null && !subscriprion.sameContract( record)) {
            subscriprion.setSubscribed(false);
        }
        
        SubscriptionMgr.setSubscription( this);
    }
    
    RecordListener  getRecordListener()                     { return recordListener; }
    public OrdersTableModel model() { return m_ordersTableModel; }
    public NewsTableModel                   newsModel()     { return newsTableModel; }
    public ContractNewsListSubscription     newsListSubscription() { return newsListSubscription; }
    public ConidEx                           conidEx()       { return record.conidExchObj(); }
    /**
     * The cast holds because createChildSubscription returns a ChartSubscription.
     */
    protected ChartSubscription              getChartSubscription()  { return (ChartSubscription)childSubscription(); }
    
    void setRecordListener(RecordListener listener) {
        recordListener = listener;
    }

    @Override
    public void processOnHide() {
        super.processOnHide();
        // Chart data is cached per subscription and dropped once the screen is hidden.
        getChartSubscription().clearCache();
    }

    /** Bind/unbind to the activity. */
    private boolean m_ordersDataSubscribed = false;
    /**
     * Binds the orders table only when the activity has an adapter for it, then runs the base
     * bind, then points the record listener at the activity and pushes the current record so the
     * view shows its values at once.
     */
    protected void bindActivity( ContractDetailsActivity  activity) {
        if(activity.getTableAdapter() != null)
        	activity.bindTable();
        super.preBind( activity);
        recordListener.lisenable(activity);
        recordListener.onRecordChanged( record);
        
    }
    protected void unbindActivity(ContractDetailsActivity  activity) {
        // Unbinding runs in reverse order: it removes the chart settings dialog, unbinds the
        // table, detaches the listener, and only then runs the base unbind.
        activity.removeDialog(SharedDialogId.CHART_SETTINGS);
        if(activity.getTableAdapter() != null)
        	activity.unbindTable();
        recordListener.lisenable(null);
        super.postUnbind( activity);
    }
    
    /** Subscribe/unsubscribe to market data. */
    @Override protected void subscribe() {
        // Record data is subscribed first, then orders; the subscription registers itself again in
        // the manager before the base subscribe runs.
        record.subscribe(recordListener);
        subscribeOrders();
        SubscriptionMgr.setSubscription( this);
        super.subscribe();
        S.log("CDSubscription  subscribed", true);
    }
    
	private void subscribeOrders() {
		// The flag makes repeated calls a no-op until unsubscribeOrders or cleanupActivity resets
		// it.
		if (m_ordersTableModel != null && !m_ordersDataSubscribed) {
			m_ordersTableModel.subscribeData();
			m_ordersDataSubscribed = true;
		}
	}
	
    @Override protected void unsubscribe() {
        record.unsubscribe( recordListener);
        unsubscribeOrders();
        S.log("CDSubscription  unsubscribed", true);
    }
    
	private void unsubscribeOrders() {
		if (m_ordersTableModel != null && m_ordersDataSubscribed) {
			m_ordersTableModel.unsubscribeData();
			m_ordersDataSubscribed = false;
		}
		// The base unsubscribe is reached through here, so unsubscribe() relies on this call for
		// the parent's part.
		super.unsubscribe();
		S.log("CDSubscription  unsubscribed", true);
	}
    
    /** Live orders of the contract. */
    private OrdersTableModel   m_ordersTableModel;
    protected void cleanupActivity( ContractDetailsActivity  activity) {
        // Destroys the orders model and resets the flag before the base cleanup.
        if (m_ordersTableModel != null) {
            m_ordersTableModel.destroy();
            m_ordersDataSubscribed = false;
        }
        super.cleanup( activity);
    }
    
    /** Check whether current subscription is for provided contract or not. */
    public boolean sameContract(Record  rec) {
        // Compares conid-exchange strings; rec must not be null.
        return record.conidExch().equals( rec.conidExch());
    }
    
    @Override protected ChildSubscription createChildSubscription() {
        return new ChartSubscription<>(this, false);
    }
    
    @Override public String toString() {
        return record.conidExch() + " " + super.toString();
    }

    /**
     * News list delegate for one contract: it is not registered with the manager on its own, and
     * it reads the server id and contract from the parent's record.
     */
    static class ContractNewsListSubscription extends NewsListSubscription {
        // The base constructor calls serverId before m_subscription is set; s_subscription serves that call.
        private static ContractDetailsSubscription s_subscription;
        final ContractDetailsSubscription m_subscription;
    
        ContractNewsListSubscription(ContractDetailsSubscription  sub) {
            this( s_subscription = sub, true);
        }
        /**
         * The public constructor stores the parent in s_subscription first, so calls made by the
         * base constructor already find a parent.
         */
        private ContractNewsListSubscription(ContractDetailsSubscription  sub, boolean set) {
            super( BaseSubscription.SubscriptionKey.NULL);
            m_subscription = sub;
        }
    
        @Override protected void subscribeInMgr() {
            //do nothing
        }
        
        @Override protected void postUnbind(Activity  activity) {
            unbindNewsList( (ContractDetailsActivity)activity);
        }
    
        @Override protected void preBind(Activity  activity) {
            bindNewsList( (ContractDetailsActivity)activity);
        }
    
        /**
         * The news table is bound and unbound only when the activity provides a news adapter.
         */
        protected void bindNewsList(ContractDetailsActivity activity) {
            BaseTableModelAdapter adapter = activity.getNewsTableModelAdapter();
            if(adapter != null)
                activity.bindTable(activity.newsList(), adapter);
        }
    
        protected void unbindNewsList(ContractDetailsActivity  activity) {
            BaseTableModelAdapter adapter = activity.getNewsTableModelAdapter();
            if(adapter != null)
                activity.unbindTable(adapter);
        }

        @Override
        public String serverId() {
            return ContractDetailsSubscription.recordOf(m_subscription != null ? m_subscription : s_subscription).serverId();
        }

        @Override
        public ConidEx conidEx() {
            return ContractDetailsSubscription.recordOf(m_subscription != null ? m_subscription : s_subscription).conidExchObj();
        }
    }

    public static class OrdersTableModel extends LiveOrdersTableModel {
	
        /**
         * Sets the helper to all orders for this contract; the empty-table text is a localized
         * string.
         */
        public OrdersTableModel(ConidEx conidEx, long listId) {
            super( conidEx, listId);
            helper().allOrders( true);
        }

        @Override
        public String noDataString() {
            return L.getString( R.string.NO_ORDERS);
        }
    
    }
}
