/*
 * Shows the book trader table. initActivity inflates the layout with a custom window header and
 * reuses the AlraFenSubscription that locateSubscription returns, or creates one from the
 * conidExchange intent extra. It then builds AlraFenActLogic over the decor view. The subscription
 * calls bindTable and unbindTable as it attaches and detaches, and the table and live-orders calls
 * go straight to the logic.
 */
package branelia.activity.alrafen;

import android.app.Activity;
import android.os.Bundle;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.activity.alrafen.AlraFenActLogic;
import branelia.shared.activity.alrafen.IAlraFenProvider;

/**
 * AlraFen activity
 */
public class AlraFenActivity extends BaseActivity implements IAlraFenProvider {
	private AlraFenSubscription subscription;
	private AlraFenActLogic logic;

	@Override
	public BaseSubscription.SubscriptionKey createSubscriptionKey() {
		return SubscriptionMgr.BOOK_TRADER;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
        boolean testFlag = BaseAlraFenActivity.testFlag;
		WindowHeaderAdapter.changeHeaderToCustom(this);
		setContentView(R.layout.book_trader_activity);
		new WindowHeaderAdapter(this);
		// The cast assumes the subscription found under BOOK_TRADER is an AlraFenSubscription.
		subscription = (AlraFenSubscription)locateSubscription();
		if (subscription == null) {
			// The constructor calls key() on this activity, so createSubscriptionKey must already
			// return BOOK_TRADER. A missing extra makes getStringExtra pass null as conidExch.
			subscription = new AlraFenSubscription(this, getIntent().getStringExtra("branelia.activity.conidExchange"));
		}
		// The logic is built after the subscription is set because it takes the subscription.
		// bindTable, unbindTable, recenterTable and openLiveOrders all use logic, so they throw if
		// called before initActivity.
		logic = new AlraFenActLogic(this, getWindow().getDecorView(), getLayoutInflater(), subscription);
        if(BaseActivity.sDisplayFlag)
            BaseAlraFenActivity.testFlag = !testFlag;
	}

	@Override
	protected BaseSubscription getSubscription() {
		return subscription;
	}
	
	/**
	 * Called from AlraFenSubscription.preBind when the subscription attaches to this activity.
	 */
	public void bindTable() {
		logic.bindTable();
	}
	
	/**
	 * Called from AlraFenSubscription.postUnbind.
	 */
	public void unbindTable() {
		logic.unbindTable();
	}

	@Override
	public void recenterTable(int positionHint) {
		logic.recenterTable(positionHint);
	}

	@Override
	public void openLiveOrders() {
		logic.openLiveOrders();
	}

	/**
	 * Same key as createSubscriptionKey(); the AlraFenSubscription constructor reads it through
	 * provider.key().
	 */
	@Override
	public BaseSubscription.SubscriptionKey key() {
		return createSubscriptionKey();
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
