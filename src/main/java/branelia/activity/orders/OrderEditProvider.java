/*
 * Adapts an OrderEditActivity to the IOrderEditProvider interface so shared order-entry logic can
 * drive this screen. Nearly every callback is forwarded to a matching method on the one activity
 * fixed at construction. The exceptions are contentView, which yields null, constLogicOR, which
 * yields a fixed string, and mTaAdapterApplyDefaults, which calls the static MtaAdapter instead.
 */
package branelia.activity.orders;

import alerts.AlertInfo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import control.Record;

import orders.OrderRulesResponse;

import branelia.shared.activity.mta.MtaAdapter;
import branelia.shared.activity.orders.IOrderEditProvider;
import branelia.shared.activity.orders.OrderEntryDataHolder;
import branelia.shared.md.IRecordLisenable;

public class OrderEditProvider implements IOrderEditProvider {
	private final OrderEditActivity activity;
	public OrderEditProvider(OrderEditActivity activity) { this.activity = activity; }
	@Override public void updateFromOrderData() { activity.refreshFromOrderStatus(); }
	@Override public void clearTransmitLock() { activity.clearConfirmPending(); }
	/**
	 * Supplies no content view, so callers always receive null here.
	 */
	@Override public ViewGroup contentView() { return null; }
	/**
	 * The activity itself is returned as the record listenable, so OrderEditActivity must
	 * implement IRecordLisenable for this to compile.
	 */
	@Override public IRecordLisenable getRecordLisenable() { return activity; }
	@Override public void processOrderRules( OrderRulesResponse rules) { activity.onOrderRulesReceived(rules); }
	@Override public Record getRecord() { return activity.record(); }
	@Override public void checkButtons() { activity.refreshButtons(); }
	@Override public void onOrderSubmited(Long orderId) { activity.onOrderIdChanged(orderId); }
	/**
	 * Defaults are applied through the static MtaAdapter, without involving the bound activity.
	 */
	@Override public void mTaAdapterApplyDefaults(AlertInfo rule) { MtaAdapter.applyDefaults( rule); }
	@Override public View findViewById(int id) { return activity.findViewById(id); }
	@Override public Activity getActivity() { return activity; }
	@Override public char side() { return activity.getOrderSide(); }
	/**
	 * Returns the same one-character string on every call.
	 */
	@Override public String constLogicOR() { return "o"; }
	@Override public void confirmTifAndConflictedOrderType( OrderEntryDataHolder.TifAndCoflictedOrderTypeHolder orderData) { activity.onTifConflict(orderData); }
}
