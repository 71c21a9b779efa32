/*
 * Order entry screen shown as a transparent window with no title. initActivity builds
 * AlraFenOrderEntryLogic from the intent. getSubscription then finds or builds an
 * AlraFenOrderEntrySubscription from the logic's security type, conidExch, toolId and side, and
 * the logic is initialised with that subscription. The options menu reflects the logic's confirm
 * and order-type state, and its items call back into the logic. The selected values are stored
 * before the instance state is saved.
 */
package branelia.activity.alrafen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;

import contract.SecType;

import branelia.R;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.alrafen.AlraFenOrderEntryLogic;
import branelia.shared.activity.alrafen.IAlraFenOrderEntryProvider;

/**
 * AlraFen order entry activity
 */
public class AlraFenOrderEntryActivity extends BaseAlraFenActivity implements IAlraFenOrderEntryProvider {

	private AlraFenOrderEntrySubscription subscription;
	private AlraFenOrderEntryLogic logic;

	@Override
	protected boolean isTransparent() {
		return true;
	}

	@Override
	public BaseSubscription.SubscriptionKey createSubscriptionKey() {
		return SubscriptionMgr.BOOK_ORDER_ENTRY;
	}

	/**
	 * Lazy: uses the cached field, then an existing subscription, and only then builds one from
	 * logic's values. Needs logic, so it must not run before initActivity creates it.
	 */
	@Override
	protected BaseSubscription getSubscription() {
		if (subscription == null ) {
			subscription = (AlraFenOrderEntrySubscription)locateSubscription();
			if (subscription == null) {
				// SecType.get turns the logic's secType value into the SecType the constructor
				// takes. The side is passed as the logic's char.
				subscription = new AlraFenOrderEntrySubscription(
					SecType.get(logic.secType()), logic.conidExch(), logic.toolId(),
					logic.side(), createSubscriptionKey());
			}
		}
		return subscription;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = logic.onCreateDialog(id);
		if (dialog == null) {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public void transmitImpl(int quantity) {
		logic.transmitImpl(quantity);
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView; Android throws if it is requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.book_trader_order_entry_activity);
		// The logic must exist before getSubscription, which reads secType, conidExch, toolId and
		// side from it.
		logic = new AlraFenOrderEntryLogic(this, getIntent());
		// Called for its side effect of filling the field; logic.init below needs that
		// subscription.
		getSubscription();
		logic.init(subscription);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base class handles the result first, and the logic then sees the same request code,
		// result code and data.
		super.onActivityResult(requestCode, resultCode, data);
		logic.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.book_trader_order_entry_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// findItem can return null, so each item is checked before it changes. The confirm icon
		// shows turned_on when logic.confirm() is true.
		MenuItem item =  menu.findItem(R.id.iConfirm);
		if (item != null) {
			item.setIcon(logic.confirm() ? R.drawable.turned_on : R.drawable.turned_off);
		}		
		MenuItem item2 =  menu.findItem(R.id.iType);
		if (item2 != null) {
			item2.setTitle(orderTypeToggleText());
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handled ids return true; any other id goes to the base class, whose answer is returned.
		boolean result = true;
		switch (item.getItemId()) {
			// The order type is toggled before changeTypeHeader runs.
			case R.id.iType: onOrderTypeToggle(); logic.changeTypeHeader(); break;
			case R.id.iConfirm:logic.changeHeaderConfirmation(); break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	protected void saveLogicState(Bundle savedInstanceState) {
		// The selected values are stored before the base class saves its state.
		logic.storeSelectedValues();
		super.saveLogicState(savedInstanceState);
	}
	
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public CharSequence orderTypeToggleText() {
		return logic.orderTypeToggleText();
	}

	@Override
	public boolean confirmSelected() {
		return logic.confirmSelected();
	}

	@Override
	public void onOrderTypeToggle() {
		logic.onOrderTypeToggle();
	}

	@Override
	public void onConfirmToggle() {
		logic.onConfirmToggle();
	}

	@Override
	public char side() {
		return logic.side();
	}

	/**
	 * Public because AlraFenOrderEntrySubscription.cleanupOrderEntry calls it on the bound
	 * activity during cleanup.
	 */
	public void storeSelectedValues() {
		logic.storeSelectedValues();
		
	}
}
