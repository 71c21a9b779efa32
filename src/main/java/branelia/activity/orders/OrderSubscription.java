/*
 * Order-edit subscription that hands almost all work to one OrderSubscriptionLogic built in the
 * constructor. BaseOrderSubscription drives the lifecycle through preBind, postUnbind, subscribe
 * and unsubscribe, and each hook is forwarded to the logic. On every bind a fresh
 * OrderEditProvider wraps the incoming activity, so the logic always talks to the current activity
 * instance while its order state carries over. The remaining public methods are pass-throughs to
 * the logic's state and dialogs.
 */
package branelia.activity.orders;

import android.app.Activity;
import android.app.Dialog;

import control.Record;

import orders.AbstractOrderData;
import orders.ICancelOrderProcessor;
import orders.OrderRulesResponse;

import branelia.shared.activity.orders.BaseOrderSubscription;
import branelia.shared.activity.orders.IOrderSubscription;
import branelia.shared.activity.orders.OrderEntryDataHolder;
import branelia.shared.activity.orders.OrderSubscriptionLogic;
import branelia.shared.md.RecordListener;

public class OrderSubscription extends BaseOrderSubscription implements IOrderSubscription {
	/**
	 * Created once per subscription and kept across activity rebinds; it owns the order data,
	 * rules and record.
	 */
	private final OrderSubscriptionLogic logic;
	/**
	 * Only stored and returned for callers; nothing in this class runs it.
	 */
	private Runnable exitOkAction;

	@Override
	protected void postUnbind(Activity activity){
		// The cast throws ClassCastException if any other Activity subclass is passed in.
		unbindActivity( ( OrderEditActivity) activity);
	}

	@Override
	protected void preBind(Activity activity){
		bindActivity( ( OrderEditActivity) activity);
	}

	public Runnable onExitOkAction() { return exitOkAction; }
	public void onExitOkAction(Runnable onExitOkAction) { this.exitOkAction = onExitOkAction; }

	/**
	 * Creates the subscription with the supplied record and side.
	 * @param activity
	 * @param record 
	 * @param initSide
	 */
	public OrderSubscription(OrderEditActivity activity, Record record, char initSide) {
        // Java requires the super call first, so the subscription key must come from the activity
        // before the logic exists.
        super(activity.createSubscriptionKey());
		// This object fills both of the logic's first two parameters, and the initial provider
		// wraps the constructing activity until the next bind replaces it.
		logic = new OrderSubscriptionLogic(
				this,
				this,
				new OrderEditProvider(activity),
				record,
				initSide);
	}

	public AbstractOrderData orderData() { return logic.orderData();}

	protected void processOrderRules() { logic.processOrderRules(); }

	@Override
	protected void initStatusSubscription(Long orderId, boolean submit) { logic.initStatusSubscription(orderId, submit);}

	@Override
	protected void initSubmitStatusSubscription(Long submitReplyOrderId,
			Long orderId, boolean fromExec) { logic.initSubmitStatusSubscription(submitReplyOrderId, orderId, fromExec); }

	@Override
	protected void clearTransmitLock() { logic.clearTransmitLock(); }
	
	protected void bindActivity(OrderEditActivity activity) { 
		// The provider is swapped before preBind, so anything the logic reaches through its
		// provider while binding goes to the new activity rather than the old one.
		logic.setProvider(new OrderEditProvider(activity));
		logic.preBind(activity);
	}

	/**
	 * The provider is not cleared on unbind; the old activity's provider stays set until the next
	 * bindActivity replaces it.
	 */
	protected void unbindActivity(OrderEditActivity activity) { logic.postUnbind(activity); }

	@Override 
	protected void subscribe() { logic.subscribe(); }
	@Override
	protected void unsubscribe() { logic.unsubscribe(); }
	@Override
	public void resubscribe() { logic.resubscribe(); }
		
	protected void applyHourglassState() { logic.setHourglassState(); }

	protected void applyInCancelState() { logic.setInCancelState(); }

    @Override
    protected void setOrderDoneState(Long orderId, Long permId) { logic.setOrderDoneState( orderId, permId); }
    
    @Override
    public void clearHourglassStateIfNeeded() { logic.clearHourglassStateIfNeeded(); }
    
    /**
     * The accessors below expose the logic's state without copying it.
     */
    public void setupMtaTradeAlert() { logic .setupMtaTradeAlert(); }
    
    public ICancelOrderProcessor orderCancelProcessor() { return logic.orderCancelProcessor(); }
    public OrderRulesResponse orderRules() { return logic.orderRules(); }
    public boolean updatedFromOrderRules() { return logic.updatedFromOrderRules(); }
    public RecordListener recordListener() { return logic .recordListener(); }
    public void predefindedSize(int size) { logic.predefindedSize(size); }
    public void recordListener(RecordListener recordListener) { logic.recordListener(recordListener); }
    public Record record() { return logic.record(); }
    
///////////////////////////////////TIF AND COFLICTED ORDER TYPE 	
	public void saveTifOrderTypeConflict(OrderEntryDataHolder.TifAndCoflictedOrderTypeHolder orderData) {
		logic.saveTifWithConflictedOrderType(orderData);
	}

	public Dialog createOrderEntryTifConfirmationDialog( OrderEntryDataHolder orderData) {
		return logic.createOrderEntryTifConfirmationDialog(orderData); }

	public String prepareTifOrderTypeConflictMessage() { return logic.prepareTifOrderTypeConflictMessage(); }
///////////////////////////////////TIF AND COFLICTED ORDER TYPE ENDS HERE   
}
