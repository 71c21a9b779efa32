package branelia.activity.base;

import android.app.Activity;

import branelia.shared.activity.base.BaseSubscription;

/**
 * Interface to proxy some of basic methods from subclasses of base activities
 */
public interface BaseActivityLogic$IBaseActivity {
    /**
     * @return activity instance which contain current <code>BaseActivityLogic</code> instance
     */
    public Activity getActivity();

    /**
     * @return subscription of the activity
     */
    public BaseSubscription getSubscription();
    
    /**
     * @return is the activity view transparent
     */
    public boolean isTransparent();
}
