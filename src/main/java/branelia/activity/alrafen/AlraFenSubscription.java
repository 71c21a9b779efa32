/*
 * Holds the book trader table's logic. It builds an AlraFenSubscriptionLogic from the contract's
 * conidExch, passing this object in, and exposes the logic's model, last-movement time, hourglass,
 * error-message and cancel-confirmation states. Binding an AlraFenActivity calls its bindTable,
 * and unbinding calls unbindTable. subscribe starts the model's data and registers this object
 * with SubscriptionMgr; unsubscribe stops that data.
 */
package branelia.activity.alrafen;

import android.app.Activity;

import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.activity.alrafen.AlraFenSubscriptionLogic;
import branelia.shared.activity.alrafen.AlraFenTableModel;
import branelia.shared.activity.alrafen.IAlraFenProvider;
import branelia.shared.activity.alrafen.IAlraFenSubscription;

import utils.S;

/***
 * Holds logic except subscription itself required by AlraFen
 */
public class AlraFenSubscription extends StatefullSubscription  implements IAlraFenSubscription {
	private final IAlraFenProvider provider;
	private final AlraFenSubscriptionLogic logic;
	
	@Override
	protected void postUnbind(Activity activity) {
		// The cast assumes only AlraFenActivity instances are bound to this subscription.
		unbindActivity((AlraFenActivity)activity);
	}
	
	@Override
	protected void preBind(Activity activity) {
		bindActivity((AlraFenActivity) activity);
	}
	
	/**
	 * The key comes from the provider, so it matches AlraFenActivity.createSubscriptionKey().
	 */
	public AlraFenSubscription(IAlraFenProvider provider, String conidExch) {
		// super must run first, so the key is read from the provider argument before the provider
		// field is set. AlraFenActivity answers BOOK_TRADER.
		super(provider.key());
		this.provider = provider;
		logic = new AlraFenSubscriptionLogic(this, this, conidExch);
	}
	
	@Override
	protected void subscribe() {
		// The model starts its data before this subscription is registered with SubscriptionMgr.
		logic.model().subscribeData();
		SubscriptionMgr.setSubscription(this);
		S.log("AlraFen subscribed", true);
	}
	@Override
	protected void unsubscribe() {
		logic.model().unsubscribeData();
		S.log("AlraFen unsubscribed", true);
	}

	protected void unbindActivity(AlraFenActivity activity) {
		activity.unbindTable();
	}
	
	protected void bindActivity(AlraFenActivity activity) {
		activity.bindTable();
	}

	@Override
	public void lastMovement(long time) {
		logic.lastMovement(time);
	}

	@Override
	public long lastMovement() {
		return logic.lastMovement();
	}

	@Override
	public StatefullSubscription.NonModalHourglassState hourglassState() {
		return logic.hourglassState();
	}

	@Override
	public StatefullSubscription.SyncMessageState errorMessageState() {
		return logic. errorMessageState();
	}

	@Override
	public Runnable finishActivityTask() {
		// The finish task is the base class's FINISH_ACTIVITY_TASK constant rather than anything
		// from the logic.
		return FINISH_ACTIVITY_TASK;
	}

	@Override
	public IAlraFenProvider provider() {
		return provider;
	}

	@Override
	public AlraFenSubscriptionLogic.CancelConfirmation cancelConfirmationState() {
		return logic.cancelConfirmationState();
	}

	@Override
	public AlraFenTableModel model() {
		return logic.model();
	}

	@Override
	public StatefullSubscription statefullSubscription() {
		// Returns itself so code holding only the IAlraFenSubscription interface can reach the
		// StatefullSubscription methods.
		return this;
	}
}
