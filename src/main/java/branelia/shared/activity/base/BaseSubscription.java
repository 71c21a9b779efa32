/*
 * Ties a data subscription to an activity's lifecycle. doBind and doUnbind attach and detach the
 * activity, setSubscribed switches the subclass's subscribe/unsubscribe hooks on only at state
 * changes, and doSave registers the subscription with the SubscriptionMgr so it can outlive its
 * activity. destroyIfNeeded unsubscribes and removes it once it is neither saved nor bound.
 * Delegates added through addDelegate receive each of these calls recursively, but doSave never
 * registers them in the manager itself. SubscriptionKey identifies a subscription by class name
 * plus an optional intent counter.
 */
package branelia.shared.activity.base;

import android.app.Activity;

import build.BuildId;

import java.util.ArrayList;
import java.util.List;

import branelia.shared.interfaces.SharedFactory;

import utils.S;

public abstract class BaseSubscription<T extends Activity> {
    /**
     * Shared placeholder whose hooks do nothing, keyed by SubscriptionKey.NULL.
     */
    public static BaseSubscription<Activity> NULL_SUBSCRIPTION = new BaseSubscription<Activity>(SubscriptionKey.NULL) {
    	@Override protected void bind(Activity a)                   { }
    	@Override protected void subscribe()                        { }
    	@Override protected void unbind(Activity a)                 { }
    	@Override protected void unsubscribe()                      { }
    	@Override public String toString() { return "NULL subscription"; }
    };

    private T              m_activity;
	/**
	 * m_saved is set by doSave and cleared by doBind and onCollapse. m_delegate is set only
	 * through addDelegate.
	 */
	private boolean        m_saved, m_subscribed, m_delegate = false;
	private List<BaseSubscription<T>> m_delegateSubscriptions  = new ArrayList<BaseSubscription<T>>(); // list of sub-subscriptions
	private final SubscriptionKey m_key;

	/**
	 * On tablets this only logs an error and still derives the key from the activity. The activity
	 * is not bound here; doBind does that.
	 */
	public BaseSubscription(Activity activity) {
		if (BuildId.IS_TABLET)
		    S.err("Illegal to use activity for base subscription on Tablet! Specify key explicitly! " + this);
		m_key = createSubscriptionKey(activity);
	}
	
	public BaseSubscription(SubscriptionKey key) {
	    m_key = key;
	}
	
	public boolean saved() {
		return m_saved;
	}
	
	public boolean subscribed() {
		return m_subscribed;
	}
	
	public T activity() {
		return m_activity;
	}

	public SubscriptionKey subscriptionKey() {
		return m_key;
	}

	public boolean isMarketSubscription() { return true; }

	/** returns Subscription key for Activity class and counter in Intent */
	public static SubscriptionKey createSubscriptionKey(Activity activity) {
	    if (BuildId.IS_TABLET)
	        S.err("Illegal to use activity for base subscription on Tablet! Specify key explicitly! " + activity);
		// A missing counter extra reads as -1 and yields a class-wide key. For example, a counter
		// of 3 gives (class name, 3), while no extra gives (class name, Integer.MAX_VALUE).
		int activityKey = activity.getIntent().getIntExtra("branelia.intent.counter", -1);
		String className = activity.getClass().getName();
		return activityKey == -1 ? new SubscriptionKey(className) : new SubscriptionKey(className, activityKey);
	}

	/** Removes this subscription from SubscriptionMgr. */
	protected void cleanup(T activity) {
		SharedFactory.getSubscriptionMgr().removeSubscription(this);
	}
	
	public void handleDim(boolean isDim) {
		for( BaseSubscription<T> delegateSubscription : m_delegateSubscriptions)
			delegateSubscription.handleDim( isDim);
	}
	public void processOnHide() {
		for( BaseSubscription<T> delegateSubscription : m_delegateSubscriptions)
			delegateSubscription.processOnHide();
	}
  
	protected abstract void bind(T activity);
	protected abstract void subscribe();
	protected abstract void unbind(T activity);
	protected abstract void unsubscribe();

    /**
     * This calls the hooks directly, without checking or changing m_subscribed and without
     * touching delegates.
     */
    public void resubscribe() {
    	unsubscribe();
    	subscribe();
    }
    
    /**
     * Delegates are updated first. Hooks run only when the state actually changes, so a second
     * setSubscribed(true) does not subscribe again.
     */
    public final void setSubscribed( boolean subscribed) {
    	for( BaseSubscription<T> delegateSubscription : m_delegateSubscriptions)
    		delegateSubscription.setSubscribed( subscribed);

        if (subscribed && !m_subscribed) {
            subscribe();
            m_subscribed = true;
        } else if (!subscribed && m_subscribed) {
            unsubscribe();
            m_subscribed = false;
        }
    }
    
    public final void doUnbind(T activity) {
    	// A null argument means "whatever is currently bound". An unbind for an activity other
    	// than the bound one is ignored, so a late call from an old activity cannot detach a newer
    	// one.
    	if(activity == null) 
    		activity = m_activity;
        if (m_activity == activity && activity != null) {
            m_activity = null;
            unbind(activity);
        	for( BaseSubscription<T> delegateSubscription : m_delegateSubscriptions)
        		delegateSubscription.doUnbind( activity);
        }    	
    }
    
    public final void onCollapse(boolean remove) {
    	m_saved = false;
    	// Removal tears down only if the subscription is also unbound, since destroyIfNeeded
    	// checks both conditions.
    	if(remove)
    		destroyIfNeeded(null);
    	for( BaseSubscription<T> delegateSubscription : m_delegateSubscriptions)
    		delegateSubscription.onCollapse(remove);
    }
    
    /** Binds to the given activity, together with all delegates. */
    public final void doBind(final T activity) {
    	m_saved = false;
        // The field is assigned before bind() runs, so activity() already returns the new activity
        // inside the hook.
        m_activity = activity;
        bind(m_activity);
    	for( BaseSubscription<T> delegateSubscription : m_delegateSubscriptions)
    		delegateSubscription.doBind( activity);
    }
    
    /**
     * @param activity -
     * saves this subscription in SubscriptionMgr (unless it is a delegate)
     * if it is bound to the given activity, and marks it and its delegates as saved.
     */
    public final void doSave(T activity) {
    	// The comparison is by reference, so a save from an activity this subscription is not
    	// bound to has no effect.
    	if( m_activity == activity) {
            if( !m_delegate)
            	SharedFactory.getSubscriptionMgr().setSubscription(this);
            m_saved = true;
        	for( BaseSubscription<T> delegateSubscription : m_delegateSubscriptions)
        		delegateSubscription.doSave( activity);
    	}
    }
       
    public final void destroyIfNeeded(T activity) {
        // Teardown needs both conditions: not saved and no bound activity. setSubscribed(false)
        // already unsubscribes delegates before each delegate's own check runs.
        if (!m_saved && m_activity == null) {
        	setSubscribed(false);
            cleanup(activity);
            S.log("Subscription: destroyed " + this);
        	for( BaseSubscription<T> delegateSubscription : m_delegateSubscriptions) {
        		delegateSubscription.destroyIfNeeded( activity);
        	}        	
        }
    }
    
    /** Any delegate subscription will get the same requests as this subscription, synchronously. */
    protected final void addDelegate(BaseSubscription<T> delegateSubscription) {
        // The delegate only joins the list; bind and subscribe state already applied to this
        // subscription is not replayed onto it.
        delegateSubscription.m_delegate = true;
    	m_delegateSubscriptions.add( delegateSubscription);
    }
    
    @Override
    public String toString() {
    	return m_key + " " + super.toString();
    }

    //--------------------------------------------------------------
    /** Key of a subscription: class name plus optional activity counter. */
    public static class SubscriptionKey {
        public static SubscriptionKey NULL = new SubscriptionKey(SubscriptionKey.class.getName());
        private final String m_classKey;
        private final int m_activityKey;
        public SubscriptionKey(String classKey, int activityKey) {
            m_classKey = classKey;
            m_activityKey = activityKey;
        }
        /**
         * Integer.MAX_VALUE marks a class-wide key; toString prints it as empty.
         */
        public SubscriptionKey( String classKey) { this( classKey, Integer.MAX_VALUE); } // class subscription

        @Override
        public int hashCode() {
            // The hash mixes the counter and the class name, which are the same two fields equals
            // compares, so equal keys hash alike.
            final int prime = 31;
            int result = 1;
            result = prime * result + m_activityKey;
            result = prime * result + m_classKey.hashCode();
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // Comparing getClass() means an instance of a subclass never equals a plain
            // SubscriptionKey.
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            SubscriptionKey other = (SubscriptionKey) obj;
            return m_activityKey == other.m_activityKey && S.equals(m_classKey, other.m_classKey);
        }
        
        public String toString() {
            return "Hash:" + hashCode() + " Key:" + m_classKey + " : " + (m_activityKey == Integer.MAX_VALUE ? "" : m_activityKey);
        }
    }
}
