/*
 * Order-modification subscription that passes each call to an AlraFenModifyOrderSubscriptionLogic
 * built in its constructor. These calls send a new price for an order, read the order rules, and
 * get or set the selected price. BaseAlraFenSubscription supplies the transmit-lock release, the
 * price check and the finish-on-done step.
 */
package branelia.activity.alrafen;

import orders.OrderRulesResponse;

import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.alrafen.AlraFenModifyOrderSubscriptionLogic;
import branelia.shared.activity.alrafen.IAlraFenModifyOrderSubscription;

/**
 * AlraFen modify order subscription
 */
public class AlraFenModifyOrderSubscription  extends BaseAlraFenSubscription implements IAlraFenModifyOrderSubscription  {

	private final AlraFenModifyOrderSubscriptionLogic logic;

	/**
	 * Package-private; built by AlraFenModifyOrderActivity when no existing subscription is
	 * found.
	 */
	AlraFenModifyOrderSubscription(String conidExch, BaseSubscription.SubscriptionKey key) {
		super(key);
		// The logic is final and created once with this subscription and the contract's conidExch,
		// so the delegates below need no null check.
		logic = new AlraFenModifyOrderSubscriptionLogic(this, conidExch);
	}

	@Override
	public void transmitOrderModification(Long orderId, double price) {
		logic.transmitOrderModification(orderId, price);
	}

	@Override
	public OrderRulesResponse orderRules() {
		return logic.orderRules();
	}

	@Override
	public void selectedPrice(double selectedPrice) {
		logic.selectedPrice(selectedPrice);
	}

	@Override
	public double selectedPrice() {
		return logic.selectedPrice();
	}
}
