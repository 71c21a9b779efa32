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
	private AlraFenOrderEntryLogic logic4;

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
	 * logic4's values. Needs logic4, so it must not run before initActivity creates it.
	 */
	@Override
	protected BaseSubscription getSubscription() {
		if (subscription == null ) {
			subscription = (AlraFenOrderEntrySubscription)locateSubscription();
			if (subscription == null) {
				subscription = new AlraFenOrderEntrySubscription(
					SecType.get(logic4.secType()), logic4.conidExch(), logic4.toolId(),
					logic4.side(), createSubscriptionKey());
			}
		}
		return subscription;
	}

	@Override
	protected Dialog onCreateDialog(int ui$id$dialog) {
		Dialog dialog = logic4.onCreateDialog(ui$id$dialog);
		if (dialog == null) {
			dialog = super.onCreateDialog(ui$id$dialog);
		}
		return dialog;
	}

	@Override
	public void transmitImpl(int quantity) {
		logic4.transmitImpl(quantity);
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		// Must come before setContentView, since Android rejects window features once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.book_trader_order_entry_activity);
		logic4 = new AlraFenOrderEntryLogic(this, getIntent());
		// Called for its side effect of filling the field; logic4.init below needs that
		// subscription.
		getSubscription();
		logic4.init(subscription);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Base handling runs first, then the logic sees every result.
		logic4.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.book_trader_order_entry_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The icon is refreshed from the current confirm setting each time the menu is prepared.
		MenuItem item =  menu.findItem(R.id.iConfirm);
		if (item != null) {
			item.setIcon(logic4.confirm() ? R.drawable.turned_on : R.drawable.turned_off);
		}		
		MenuItem item2 =  menu.findItem(R.id.iType);
		if (item2 != null) {
			item2.setTitle(orderTypeToggleText());
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			// The type is toggled first so the header then shows the new type.
			case R.id.iType: onOrderTypeToggle(); logic4.changeTypeHeader(); break;
			case R.id.iConfirm:logic4.changeHeaderConfirmation(); break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	protected void saveLogicState(Bundle savedInstanceState) {
		logic4.storeSelectedValues();
		super.saveLogicState(savedInstanceState);
	}
	
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public CharSequence orderTypeToggleText() {
		return logic4.orderTypeToggleText();
	}

	@Override
	public boolean confirmSelected() {
		return logic4.confirmSelected();
	}

	@Override
	public void onOrderTypeToggle() {
		logic4.onOrderTypeToggle();
	}

	@Override
	public void onConfirmToggle() {
		logic4.onConfirmToggle();
	}

	@Override
	public char side() {
		return logic4.side();
	}

	public void storeSelectedValues() {
		logic4.storeSelectedValues();
		
	}
}
