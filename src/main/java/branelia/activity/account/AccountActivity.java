/*
 * Shows the selected account's values in a table and lets the options menu switch which account
 * data type the table model is subscribed to. initActivity builds the header and the account
 * chooser, then looks up a subscription from an earlier instance so its AccountTableModel and data
 * carry over re-creation. When none is found, the adapter's fresh model goes into a new
 * AccountSubscription that registers itself with SubscriptionMgr. The subscription binds and
 * unbinds the table for whichever activity instance is current, and the chooser is resumed and
 * paused along with the activity.
 */
package branelia.activity.account;

import amc.datamodel.account.AccountDataType;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import branelia.R;
import branelia.activity.base.INavigationRootActivity;
import branelia.activity.base.IRootActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.account.AccountColumn;
import branelia.shared.activity.account.AccountTableModel;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.INavMenuHeaderContainer;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.i18n.L;
import branelia.shared.ui.component.AccountChooserAdapter;
import branelia.shared.ui.table.BaseTableModel;
import branelia.shared.ui.table.BaseTableModelAdapter;
import branelia.ui.table.TableListActivity;
import branelia.util.RootActivityDescription;

/**
 * Root account screen: the values of the selected account, one data type (balances, margins,
 * funds, market value) at a time, chosen from the options menu.
 */
public class AccountActivity extends TableListActivity implements IRootActivity, INavMenuHeaderContainer, INavigationRootActivity {
	private AccountAdapter adapter;
	private AccountChooserAdapter accountChooser;
	private AccountSubscription subscription;

	@Override protected BaseSubscription getSubscription() { return subscription; }
	@Override public BaseSubscription.SubscriptionKey createSubscriptionKey() { return SubscriptionMgr.ACCOUNT; }
	@Override protected BaseTableModelAdapter getTableAdapter() { return adapter; }
	@Override protected int getListViewId() { return R.id.account_list; }

	@Override protected void initActivity(Bundle savedInstanceState) {
		WindowHeaderAdapter.changeHeaderToCustom(this);
		setContentView(R.layout.account_activity);
		new WindowHeaderAdapter(this).setCaption(L.getString(R.string.ACCOUNT));

		// The chooser's view goes into its container here, and its onResume and onPause follow the
		// activity's below.
		accountChooser = AccountChooserAdapter.createPortfolioAccountChooserAdapter(this);
		((ViewGroup) findViewById(R.id.account_selector_container)).addView(accountChooser.content());

		// A saved subscription keeps its model, so the values survive re-creation.
		subscription = (AccountSubscription) locateSubscription();
		// The saved model, or null when there is none, goes to the adapter. A new subscription is
		// created only when none was found, and it wraps the adapter's model so both share it.
		adapter = new AccountAdapter(this, subscription == null ? null : subscription.model);
		if (subscription == null) {
			subscription = new AccountSubscription(adapter.accountModel(), createSubscriptionKey());
		}
	}

	@Override protected void onResumeGuarded() {
		accountChooser.onResume();
		super.onResumeGuarded();
	}

	@Override protected void onPause() {
		accountChooser.onPause();
		super.onPause();
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		// Each menu item's id is its index in ACCOUNT_DATA_TYPES, which onOptionsItemSelected maps
		// back to a data type.
		for (int i = 0; i < AccountDataType.ACCOUNT_DATA_TYPES.length; i++) {
			menu.add(Menu.NONE, i, i, AccountDataType.ACCOUNT_DATA_TYPES[i].name());
		}
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		// The range check sends any other item id to the default handling.
		if (i >= 0 && i < AccountDataType.ACCOUNT_DATA_TYPES.length) {
			// The choice goes straight to the model, and the screen's subscription object and key
			// stay the same.
			adapter.accountModel().subscribeForAccountData(AccountDataType.ACCOUNT_DATA_TYPES[i]);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override public RootActivityDescription description() {
		return new RootActivityDescription(L.getString(R.string.ACCOUNT), AccountActivity.class);
	}

	private static class AccountAdapter extends BaseTableModelAdapter {
		AccountAdapter(Activity activity, AccountTableModel savedModel) {
			super(activity, savedModel, R.layout.account_row, new AccountColumn());
		}

		/**
		 * The cast relies on the adapter's model being an AccountTableModel, which both
		 * createTableModel and the saved model supply.
		 */
		AccountTableModel accountModel() { return (AccountTableModel) tableModel(); }

		@Override protected BaseTableModel createTableModel(BaseTableModelAdapter thisAdapter) {
			return new AccountTableModel(thisAdapter);
		}
	}

	/** Keeps the account model subscribed while the screen is re-created. */
	private static class AccountSubscription extends BaseSubscription<AccountActivity> {
		private final AccountTableModel model;

		AccountSubscription(AccountTableModel model, BaseSubscription.SubscriptionKey key) {
			super(key);
			this.model = model;
			// Registers with SubscriptionMgr as soon as it is created, and subscribe registers it
			// again each time.
			SubscriptionMgr.setSubscription(this);
		}

		/**
		 * bind and unbind attach and detach the table of the activity instance currently shown,
		 * while the model itself stays in this subscription.
		 */
		@Override protected void bind(AccountActivity activity) { activity.bindTable(); }
		@Override protected void unbind(AccountActivity activity) { activity.unbindTable(); }
		@Override protected void subscribe() { model.subscribeData(); SubscriptionMgr.setSubscription(this); }
		// The model destroys its data logic here, so it is called once, when the subscription is dropped.
		@Override protected void unsubscribe() { model.unsubscribeData(); }
	}
}
