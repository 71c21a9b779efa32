package branelia.activity.alrafen;

import branelia.activity.base.BaseActivity;

public abstract class BaseAlraFenActivity extends BaseActivity {
	public static boolean testFlag = false;
	private boolean transmitting;

	/**
	 * Repeat calls are ignored until clearTransmitLock(), so a double tap transmits only once.
	 */
	public void doTransmit(int quantity) {
		if (!transmitting) {
			transmitting = true;
			transmitImpl(quantity);
		}
	}
	
	public abstract void transmitImpl(int quantity);

	public void clearTransmitLock() {
		transmitting = false;
	}
	
	@Override
	protected void onResumeGuarded() {
		// Assumes every book trader activity uses a BaseAlraFenSubscription; the check runs
		// before the base resume logic.
		BaseAlraFenSubscription subscription = (BaseAlraFenSubscription)getSubscription();
		subscription.checkInTransmitState();
		
		super.onResumeGuarded();
		
	}
	
}
