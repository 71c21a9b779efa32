/*
 * Modify-order screen shown as a transparent window over the book. initActivity builds
 * AlraFenModifyOrderLogic from the intent, finds or creates an AlraFenModifyOrderSubscription
 * under BOOK_MODIFY_ORDER, and hands that subscription to the logic. A transmit reaching
 * transmitImpl goes to logic.onModifyOrder. BaseAlraFenActivity.doTransmit lets only one transmit
 * through until clearTransmitLock runs. Dialogs come from the logic first.
 */
package branelia.activity.alrafen;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.activity.alrafen.AlraFenModifyOrderLogic;
import branelia.shared.activity.alrafen.IAlraFenModifyOrderProvider;

/**
 * AlraFen modify order activity
 */
public class AlraFenModifyOrderActivity extends BaseAlraFenActivity implements IAlraFenModifyOrderProvider {

	private AlraFenModifyOrderSubscription subscription;
	private AlraFenModifyOrderLogic logic;

	@Override
	public BaseSubscription.SubscriptionKey createSubscriptionKey() {
		return SubscriptionMgr.BOOK_MODIFY_ORDER;
	}

	@Override
	protected boolean isTransparent() {
		return true;
	}

	@Override
	protected BaseSubscription getSubscription() {
		return subscription;
	}

	@Override
	public void transmitImpl(int quantity) {
		// The quantity argument is not passed on; the logic takes the order details from its own
		// state.
		logic.onModifyOrder();
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
        boolean testFlag = BaseAlraFenActivity.testFlag;
		WindowHeaderAdapter.changeHeaderToCustom(this);
		setContentView(R.layout.book_trader_modify_order_activity);
		new WindowHeaderAdapter(this);

		// Built before the subscription because a new subscription needs logic.conidExch(), read
		// from the intent.
		logic = new AlraFenModifyOrderLogic(this, getWindow().getDecorView(), getIntent());
		if (locateSubscription() == null) {
			subscription = new AlraFenModifyOrderSubscription(logic.conidExch(), createSubscriptionKey());
		} else {
			subscription = (AlraFenModifyOrderSubscription)locateSubscription();
		}
		// initSubscription must follow the branch above, since subscription is null until one of
		// its two paths assigns it.
		logic.initSubscription(subscription);
        if(testFlag)
            BaseActivity.sDisplayFlag = !BaseActivity.sDisplayFlag;
	}

	@Override
	protected void saveLogicState(Bundle savedInstanceState) {
		// Only the logic's guarded save runs here; the base saveLogicState is not called.
		logic.onSaveInstanceStateGuarded(savedInstanceState);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = logic.onCreateDialog(id);
		// When the logic returns null for this id, the base class is asked to create the dialog
		// instead.
		if (dialog == null) {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public View contentView() {
		return getWindow().getDecorView();
	}

}
