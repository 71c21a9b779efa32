/*
 * Base screen for contract selection that works off the query-contract subscription.
 * getSubscription looks up a subscription already registered under this screen's key, or creates a
 * QUERY_CONTRACT one if none is found. It keeps the result in a field that subclasses read through
 * getContractSubscription. showToast posts its toast through runOnUiThread, so it can be called
 * from other threads.
 */
package branelia.activity.selectcontract;

import android.widget.Toast;

import branelia.activity.base.BaseActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;

public abstract class AbstractContractSelectActivity extends BaseActivity {
    public static boolean debugRepeat;

    private QueryContractSubscription subscription;

    @Override
    public BaseSubscription.SubscriptionKey createSubscriptionKey() {
        return SubscriptionMgr.QUERY_CONTRACT;
    }

    QueryContractSubscription getContractSubscription() {
        return subscription;
    }

    /**
     * The first subscription obtained is cached, so later calls return the same instance; the cast
     * relies on the found subscription being a QueryContractSubscription.
     */
    @Override
    protected BaseSubscription getSubscription() {
        if (subscription == null) {
            BaseSubscription baseSubscription = locateSubscriptionByOwnKey();
            if (baseSubscription != null) {
                subscription = (QueryContractSubscription)baseSubscription;

                if (!debugRepeat) {
                    return subscription;
                }
            }
            subscription = new QueryContractSubscription(SubscriptionMgr.QUERY_CONTRACT);
        }
        return subscription;
    }

    void showToast(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(AbstractContractSelectActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
