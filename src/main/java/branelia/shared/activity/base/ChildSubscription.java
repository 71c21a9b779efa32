package branelia.shared.activity.base;

import android.app.Activity;

import utils.S;

/**
 * Holds the key and params and subscribes only while the parent is subscribed. A key set earlier
 * is replayed by onParentSubscribe.
 */
public abstract class ChildSubscription<T extends Activity,Key,Param> {
	private boolean m_parentSubscribed;
	private boolean m_subscribed;
	private Key m_key;
	private Param m_params;

	public Key key() {
		return m_key;
	}

	public Param params() {
		return m_params;
	}

	/**
	 * Sets new <code>Key</code> and optional <code>Param</code> parameters for the subscription.
	 * 
	 * @param key {@link Key} object
	 * @param params optional {@link Param} object. Can be null.
	 */
	public void key(Key key, Param params) {
		m_key = key;
		m_params = params;
	}

	public boolean subscribed() {
		return m_subscribed;
	}

	/** Add a request to ChildSubscription object */
	public void subscribe(Key key, Param param) {
		// A null key is ignored. The same key already subscribed is a no-op. The key is stored
		// even while the parent is unsubscribed.
		if (key != null && (!S.equals(key, m_key) || !m_subscribed) ) {
			m_key = key;
			m_params = param;
			if (m_parentSubscribed) {
				m_subscribed = true;
				doSubscribe();
			}
		}
	}

	/** Remove all data related to requested key */
	public void unsubscribe(Key key) {
		unsubscribe(key, false);
	}

	/** Removes parameters from reques and unsubscribes */
	public void unsubscribe(Key key, boolean removeParams) {
		// Clearing the key stops onParentSubscribe from re-subscribing and skips the key-mismatch
		// check.
		if( removeParams ) {
			m_key = null;
			m_params = null;
		}

		if( m_subscribed ) {
			// A mismatched key is only logged. doUnubscribe still runs with the given key.
			if( !removeParams && !S.equals( key, m_key) ) {
				S.err( "Attempt to unsubscribe with wrong key! Curr:" + m_key + " uns:" + key );
			}
			doUnubscribe(key);
			m_subscribed = false;
		}
	}

	public void onParentSubscribe() {
		m_parentSubscribed = true;
		subscribe(m_key, m_params);
	}

	public void onParentUnsubscribe() {
		m_parentSubscribed = false;
		// The key is kept, so the next parent subscribe restores this subscription.
		unsubscribe(m_key);
	}

	protected abstract void doSubscribe();

	protected abstract void doUnubscribe(Key key);

	/** This method should be used to bind new activity instance on the same view. */
	public abstract void bind( T activity );

	/** This method should be used to unbind activity instance before destroyed. */
	public abstract void unbind( T activity );
}
