/*
 * Holds the order rules for one contract and the price chosen on the modify screen, and sends the
 * price change. transmitOrderModification validates the price, puts the interface into its
 * transmit state and subscribes to the order's status. On each orderChanged callback, the order is
 * rebuilt from its status record with only the limit price replaced, and then submitted. Failure
 * and timeout callbacks go to the interface's submit processor.
 */
package branelia.shared.activity.alrafen;

import control.Control;
import control.Price;
import control.PriceRule;

import orders.CreateOrderRequest;
import orders.IOrderStatusListener;
import orders.OrderRulesCache;
import orders.OrderRulesResponse;
import orders.OrderStatusRecord;

public class AlraFenModifyOrderSubscriptionLogic {
	private final OrderRulesResponse m_orderRules;
	/**
	 * -1 means no price has been chosen yet. AlraFenModifyOrderLogic checks for a negative
	 * value.
	 */
	private double m_selectedPrice = -1;

	private IAlraFenModifyOrderSubscription m_myInterface;
	
	public AlraFenModifyOrderSubscriptionLogic( IAlraFenModifyOrderSubscription myInterface, String conidExchange) {
		m_myInterface = myInterface;
		m_orderRules = OrderRulesCache.get( conidExchange);
	}
	
	public OrderRulesResponse orderRules() { return m_orderRules; }
	
	public double selectedPrice() { return m_selectedPrice; }
	public void selectedPrice( double v) { m_selectedPrice = v; }
	
	public void transmitOrderModification( final Long orderId, final double newPrice) {
    	// An invalid price stops here, before the interface enters the transmit state.
    	if( !m_myInterface.validatePrice( newPrice) )
    		return;
    	
    	final OrderStatusRecord rec = new OrderStatusRecord( orderId);
    	
    	m_myInterface.setInTransmitState();
    	
    	rec.subscribe( new IOrderStatusListener() {
			@Override
			public void orderChanged() {
				onModifyOrder( rec, newPrice);
			}
			@Override
			public void fail(String reason)  { m_myInterface.orderSubmitProcessor().fail( reason); }
			@Override
			public void failOnTimeout()  { m_myInterface.orderSubmitProcessor().failOnTimeout(); }
    	}, false, 30 * 1000L);
    }

	protected void onModifyOrder( OrderStatusRecord rec, double newLimitPrice) {
		PriceRule priceRule = m_orderRules.getPriceRule();
		// Every field except the limit price is copied from the status record; the record's stop
		// price is parsed through the price rule and passed as the aux price.
		CreateOrderRequest request = new CreateOrderRequest(rec.account(), rec.conidex(), rec.side(), rec.getTotalSize(), rec.displaySize(), rec.orderType(),
				newLimitPrice, // limit price
				getPrice(rec.stopPrice(), priceRule), // aux price
				rec.offset(), rec.offsetPct(),
				rec.trailing(), rec.tif(), rec.startTime(), rec.endTime(), rec.orderId(), rec.isOutsideRth(),
				rec.optionAcct(), rec.localOrderId(),
				rec.parentOrderId(), 
				Boolean.FALSE,
				rec.limitPriceOffset(), rec.trailingUnit());
		request.modifyChildren( Boolean.TRUE);
		
		Control.instance().submitOrder( request, m_myInterface.orderSubmitProcessor() );
	}

	private Double getPrice(String str, PriceRule rule) {
		Price price = rule.getPrice(str);
		// When the rule returns no Price, the aux price passed on is null rather than zero.
		return price == null ? null : price.valueDouble();
	}

}
