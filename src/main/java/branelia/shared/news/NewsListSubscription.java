/*
 * Ties a news table model to a subscription's lifecycle. The model is created with the
 * subscription. On subscribe it starts its data feed before the subclass registers with its
 * manager; on unsubscribe it stops the feed. Cleanup destroys the model only after the base
 * cleanup has run, and user messages go to the inherited message state.
 */
package branelia.shared.news;

import android.app.Activity;

import branelia.shared.activity.base.BaseSubscription;

import utils.S;

public abstract class NewsListSubscription<T extends Activity> extends NewsBaseSubscription<T> implements INewsListSubscription {
    private final NewsTableModel m_tableModel;

    protected NewsListSubscription(BaseSubscription.SubscriptionKey subscriptionKey) {
        super(subscriptionKey);
        m_tableModel = new NewsTableModel(this);
    }

    @Override
    public NewsTableModel tableModel(){
        return m_tableModel;
    }
    
    @Override
    public void showMessage( String text) {
        messageState().showMessage( text);
    }
    
    @Override
    protected void subscribe() {
        m_tableModel.subscribeData();
        subscribeInMgr();
        S.log( "News subscribed", true);
    }

    /**
     * Called from subscribe only after the table model has already requested its data, so
     * subclasses register with their manager once the feed is live.
     */
    protected abstract void subscribeInMgr();

    @Override
    protected void unsubscribe() {
        m_tableModel.unsubscribeData();
        S.log( "News unsubscribed", true);
    }

    @Override
    protected void cleanup( T activity) {
        super.cleanup( activity);
        
        m_tableModel.destroy();
    }
}
