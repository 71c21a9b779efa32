/*
 * Account chooser field for order or alert entry that matches accounts by name. update() takes the
 * account from order data or alert info and accepts either an Account object or any other value,
 * whose toString() is then looked up by name. The factory adds the chooser layout to the container
 * before building the item, because the constructor looks up the spinner and label ids in that
 * container. postInit() shows a spinner when more than one account is reachable and a plain label
 * otherwise.
 */
package branelia.shared.activity.orders;

import account.Account;

import alerts.AlertInfo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import control.Control;

import java.util.ArrayList;

import orders.AbstractOrderData;

import branelia.shared.R;
import branelia.shared.ui.component.AccountChooserAdapter;

public class AccountOrderParamItem extends OrderParamItemSpinner<Account> {
	
	public AccountOrderParamItem(Activity ctx, ArrayList<Account> data, View container, int editorRId, int labelRId, OrderChangeCallback callback) {
		super(ctx, data, container, editorRId, labelRId, callback);
	}

	@Override
	protected Account getObject(String name) {
		// Linear search that returns the first account whose name equals the text, or null when
		// none matches.
		for (Account acc : data()) {
			if (acc.name().equals(name))
				return acc;
		}
		return null;
	}

	@Override
	protected String getString(Account obj) {
		return obj.name();
	}

	@Override
	public void update(Object data) {
		Object acctId = null;
		if (data instanceof AbstractOrderData) {
			acctId = ((AbstractOrderData)data).getAccount();
		} else if (data instanceof AlertInfo) {
			acctId = ((AlertInfo)data).account();
		}
		// A null account, or data of any other type, leaves the current value unchanged.
		if (acctId instanceof Account) {
			setValue((Account)acctId);
		} else if (acctId != null) {
			setValue(getObject(acctId.toString()));
		}
	}

	public static AccountOrderParamItem createAccountOrderParamItem(Activity ctx, ArrayList<Account> data, ViewGroup container, boolean isOrder) {
		AccountChooserAdapter acctAdapter =  isOrder ? AccountChooserAdapter.createOrderAccountChooserAdapter(ctx) :
			AccountChooserAdapter.createAlertAccountChooserAdapter(ctx);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// This has to come before the constructor runs, since acc_spinner and acc_label exist in
		// the container only after this view is added.
		container.addView(acctAdapter.content(), params);

		return new AccountOrderParamItem(ctx, data, container,
				R.id.acc_spinner, 
				R.id.acc_label,
				OrderChangeCallback.DUMMY_CALLBACK);
	}

	public void postInit() {
		utils.ArrayList accesibleAccounts = Control.instance().accounts();
		Account selectedAcct = Control.instance().account();
		// Null, zero or one account all fall through to label mode; the selected account is set in
		// every case.
		if (accesibleAccounts != null && accesibleAccounts.size() > 1) {
			setLabel(false);
			ArrayList<Account> accts = new ArrayList<Account>();
			for (int i=0; i<accesibleAccounts.size(); i++) {
				accts.add((Account)accesibleAccounts.get(i));
			}
			setData(accts);
		} else {  // alerts and orders -> if it is one account only and account data is absent..
			setLabel(true);
		}
		setValue(selectedAcct);
	}
}
