/*
 * Runnable queued by BaseAlraFenSubscription.clearTransmitLock. It resets the transmitting flag of
 * the bound BaseAlraFenActivity, so doTransmit accepts a new request. When no activity is bound,
 * it returns without doing anything.
 */
package branelia.activity.alrafen;

class ClearTransmitLockTask implements Runnable { 
	final BaseAlraFenSubscription subscription;

	ClearTransmitLockTask(BaseAlraFenSubscription subscription) {
		this.subscription = subscription;
	}
	
	@Override
	public void run() {
		if (subscription.activity() == null) {
			return;
		}
		((BaseAlraFenActivity)subscription.activity()).clearTransmitLock();
	}						
}
