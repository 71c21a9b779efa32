/*
 * Subscription that owns one child subscription and forwards its lifecycle to it: the bind and
 * unbind hooks bind and unbind the child with the same activity, and subscribe and unsubscribe
 * notify the child.
 */
package branelia.shared.activity.base;

import android.app.Activity;

public abstract class ParentSubscription<T extends Activity, Key, Param > extends StatefullSubscription<T> {
	/**
	 * Built by the field initializer, before any subclass constructor body runs, so
	 * createChildSubscription must not rely on subclass fields; a null result makes every
	 * forwarding call a no-op.
	 */
	private final ChildSubscription<T, Key, Param> m_childSubscription = createChildSubscription();
	
	public ChildSubscription<T, Key, Param> childSubscription() {
		return m_childSubscription;
	}
	
	public ParentSubscription(Activity activity) {
		super(activity);
	}

	public ParentSubscription(BaseSubscription.SubscriptionKey subscrKey) {
		super(subscrKey);
	}
	
	@Override protected void preBind(T unsubscribedActivity) {
		if (m_childSubscription != null)
			m_childSubscription.bind(unsubscribedActivity);
	}
	
	@Override protected void postUnbind(T activity) {
		if (m_childSubscription != null)
			m_childSubscription.unbind(activity);
	}
	
	@Override protected void unsubscribe() {
		if (m_childSubscription != null)
			m_childSubscription.onParentUnsubscribe();
	}
	
	@Override protected void subscribe() {
		if (m_childSubscription != null)
			m_childSubscription.onParentSubscribe();
	}
	
	protected abstract ChildSubscription<T, Key, Param> createChildSubscription();
}
