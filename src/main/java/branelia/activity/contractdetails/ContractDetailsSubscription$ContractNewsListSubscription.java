package branelia.activity.contractdetails;

import android.app.Activity;

import contract.ConidEx;

import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.news.NewsListSubscription;
import branelia.shared.ui.table.BaseTableModelAdapter;

/**
 * News list owned by a contract details subscription. It uses the NULL key and never registers in
 * the manager. The parent attaches it as a delegate.
 */
class ContractNewsListSubscription extends NewsListSubscription {
    // The base constructor calls serverId before m_subscription is set; s_subscription serves that call.
    private static ContractDetailsSubscription s_subscription;
    final ContractDetailsSubscription m_subscription;
    
    ContractNewsListSubscription(ContractDetailsSubscription  sub) {
        this( s_subscription = sub, true);
    }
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
    
    protected void bindNewsList(ContractDetailsActivity activity) {
        // The news table is bound and unbound only when the activity has created its news adapter.
        BaseTableModelAdapter m_adapter = activity.getNewsTableModelAdapter();
        if(m_adapter != null)
        	activity.bindTable(activity.newsList(), m_adapter);
    }
    
    protected void unbindNewsList(ContractDetailsActivity  activity) {
        BaseTableModelAdapter m_adapter = activity.getNewsTableModelAdapter();
        if(m_adapter != null)
        	activity.unbindTable(m_adapter);
    }

    @Override
    public String serverId() {
        // Server id and contract are read from the parent's record on every call, so the news
        // always follows the parent's contract.
        return ContractDetailsSubscription.recordOf(m_subscription != null ? m_subscription : s_subscription).serverId();
    }

    @Override
    public ConidEx conidEx() {
        return ContractDetailsSubscription.recordOf(m_subscription != null ? m_subscription : s_subscription).conidExchObj();
    }
}
