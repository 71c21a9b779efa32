package branelia.activity.alrafen;

import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.activity.orders.BaseOrderSubscription;
import branelia.shared.i18n.L;

/***
 * Holds part of logic common to order creation subscriptions
 * shared across Book trader activities 
 */
public abstract class BaseAlraFenSubscription extends BaseOrderSubscription {

	private StatefullSubscription.FinishActivityState finishActivityState = new StatefullSubscription.FinishActivityState();

	protected BaseAlraFenSubscription(BaseSubscription.SubscriptionKey key) {
		super(key);
	}

	@Override
	public void clearTransmitLock() {
		// Goes through tryToRunInUI because the lock flag lives on the activity.
		tryToRunInUI(new ClearTransmitLockTask(this));
	}
	
	@Override
	protected void setOrderDoneState(Long orderId, Long permId) {
		// The ids are not used; any successful submit or modify just finishes the activity.
		finishActivityState.startAction();//finish top activity when successfully submitted/modified order
	}


	/**
	 * A zero price is rejected with a message, and the transmit lock is released so the user can
	 * send again.
	 */
	public boolean validatePrice(double price) {
		if (price == 0) {
			setMessageState(L.getString(infra.R.string.id124));
			clearTransmitLock();
			return false;
		}
		return true;
	}
	//this subscription does not have statuses initially
	@Override 
	protected final void initStatusSubscription(Long orderId, boolean isBracketOrder) { }
	@Override 
	protected void initSubmitStatusSubscription(Long parentId, Long permId, boolean isBracketMultyClick) { }
	/**
	 * No data stream is opened here; final, so subclasses cannot add one.
	 */
	@Override 
	protected final void subscribe() {}
	@Override 
	protected final void unsubscribe() {}
	
	
}
