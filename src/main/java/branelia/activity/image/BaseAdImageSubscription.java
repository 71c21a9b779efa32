/*
 * Subscription that starts loading an ad image source when constructed and notifies its bound
 * BaseAdImageActivity, on the UI thread, whenever the source reports an update. Removal from
 * SubscriptionMgr waits for the load: cleanup before the load callback only records the request,
 * the callback then completes it, and binding an activity again clears the request.
 */
package branelia.activity.image;

import android.app.Activity;

import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.torvenia.ATorveNia;

import utils.S;

public abstract class BaseAdImageSubscription extends BaseSubscription {

    private boolean cleanedUp = false;
    private boolean loaded;

    public BaseAdImageSubscription(SubscriptionKey key) {
		super(key);

		// loaded is still false here, so this block runs for every new instance; loadCallback and
		// updateRunnable are already set because field initializers run right after super(key).
		if (!this.loaded) {
			// This is called from the constructor before subclass fields are set, so
			// getTorveNia() must not depend on them.
			final ATorveNia torveNia = this.getTorveNia();
			torveNia.finishLoadCallback(this.loadCallback);
	        torveNia.startUpdate(new Runnable() {
	            public void run() {
		        	// No activity may be bound when the update fires, and the update is then
		        	// dropped.
		        	final BaseAdImageActivity activity = (BaseAdImageActivity) BaseAdImageSubscription.this.activity();
		        	if (activity != null) {
		        		activity.runOnUiThread(updateRunnable);
		        	}
	            }
	        });
		}
	}

    private final Runnable loadCallback = new Runnable() {
		@Override
		public void run() {
			loaded = true;
			if (cleanedUp) {
				destroySubscription();
			}
		}
	};

    @Override
    protected void bind(Activity activity) {
    	this.onActivityBound((BaseAdImageActivity) activity);
    }

    @Override
    protected void unbind(Activity activity) {
    	this.onActivityUnbound((BaseAdImageActivity) activity);
    }

    @Override
    protected void subscribe() {
    }

    @Override
    protected void unsubscribe() {
    }

    protected void onActivityBound(BaseAdImageActivity activity) {
        // A rebind cancels a pending removal, so a load that finishes later leaves the
        // subscription registered.
        this.cleanedUp = false;
    }

    protected void onActivityUnbound(BaseAdImageActivity activity) {
    }

    @Override
    public boolean isMarketSubscription() {
        return false;
    }

    @Override
    protected void cleanup(Activity activity) {
    	this.onActivityCleanup((BaseAdImageActivity) activity);
    }

	protected void onActivityCleanup(BaseAdImageActivity activity) {
        this.cleanedUp = true;
        this.destroySubscription();
    }

    private void destroySubscription() {
        if (this.loaded) {
            S.log("Destroying " + this.getClass().getSimpleName());
            SubscriptionMgr.removeSubscription(this);
        }
    }

    protected abstract ATorveNia getTorveNia();

    private final Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			// Read again on the UI thread because the activity may be unbound between posting and
			// running.
			final BaseAdImageActivity activity = (BaseAdImageActivity) activity();
			if (activity != null) {
				activity.onImagesUpdated();
			}
		}
	};
}
