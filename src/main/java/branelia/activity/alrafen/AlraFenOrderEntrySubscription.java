/*
 * Order-entry subscription that forwards account, order rules, trades, config and selected price
 * to an AlraFenOrderEntrySubscriptionLogic. That logic is built from the security type, conidExch,
 * toolId and side. On cleanup, the bound AlraFenOrderEntryActivity first stores its selected
 * values. The logic's configs are then written through AlraFenEntryConfig, and the base cleanup
 * runs last.
 */
package branelia.activity.alrafen;

import android.app.Activity;

import contract.SecType;

import orders.OrderRulesResponse;

import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.alrafen.AlraFenEntryConfig;
import branelia.shared.activity.alrafen.AlraFenOrderEntrySubscriptionLogic;
import branelia.shared.activity.alrafen.IAlraFenOrderEntrySubscription;

/**
 * AlraFen order entry subscription
 */
public class AlraFenOrderEntrySubscription extends BaseAlraFenSubscription  implements IAlraFenOrderEntrySubscription  {

	private final AlraFenOrderEntrySubscriptionLogic logic;

	@Override
	protected void cleanup(Activity activity) {
		// Assumes this subscription is only ever bound to a AlraFenOrderEntryActivity.
		AlraFenOrderEntryActivity orderEntryActivity = (AlraFenOrderEntryActivity)activity;
		cleanupOrderEntry(orderEntryActivity);
	}

	/**
	 * Package-private; built in AlraFenOrderEntryActivity.getSubscription() from the entry
	 * logic's values.
	 */
	AlraFenOrderEntrySubscription(SecType secType, String conidExch, String toolId, char side, BaseSubscription.SubscriptionKey key) {
		super(key);
		// This subscription fills both of the logic's first two arguments, followed by the values
		// taken from the entry logic.
		logic = new AlraFenOrderEntrySubscriptionLogic(this, this, secType, conidExch, toolId, side);
	}
	
	/**
	 * The order is fixed: the activity's values are stored first, the configs are stored next, and
	 * super.cleanup runs only after both.
	 */
	protected void cleanupOrderEntry(AlraFenOrderEntryActivity orderEntryActivity) {
		orderEntryActivity.storeSelectedValues();
		AlraFenEntryConfig.storeAlraFenConfigData(logic.configs());
		super.cleanup(orderEntryActivity);
	}
	@Override
	public void account(String account) {
		logic.account(account);
	}

	@Override
	public String account() {
		return logic.account();
	}

	@Override
	public OrderRulesResponse orderRules() {
		return logic.orderRules();
	}

	@Override
	public void onTrade(int quantity, boolean isBuy) {
		logic.onTrade(quantity, isBuy);
	}

	@Override
	public AlraFenEntryConfig config() {
		return logic.config();
	}
	@Override
	public double selectedPrice() {
		return logic.selectedPrice();
	}
	@Override
	public void selectedPrice(double selectedPrice) {
		 logic.selectedPrice(selectedPrice);
	}

}
