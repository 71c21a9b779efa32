/*
 * Drives the modify-order screen, which moves an existing order's limit price. The constructor
 * reads the contract, order id, base price, proposed new price and side from the intent, and wires
 * the transmit button. Once a subscription is supplied, it builds the price list and the from/to
 * message. initSubscription must run before any method that reads m_subscription, such as
 * updateModifyMessage, onModifyOrder or onCreateDialog. The selected price lives in the
 * subscription and is updated on each pick from the list. onSaveInstanceStateGuarded copies the
 * list's choice back into the subscription.
 */
package branelia.shared.activity.alrafen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import control.PriceRule;

import branelia.shared.R;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;

public class AlraFenModifyOrderLogic {
	private final IAlraFenModifyOrderProvider m_provider;
	private View m_contentView;
	private TextView m_modifyMessageText;

	private Button m_transmit;

	private String m_newPrice;

	private PriceListAdapter m_priceListAdapter;

	private IAlraFenModifyOrderSubscription m_subscription;

	private Long m_orderId;

	private Intent m_intent;

	private String m_basePrice;

	private char m_side;

	private String m_conidExch;

	
	private Intent getIntent() {
		return m_intent;
	}
	
	public String conidExch() {
		return m_conidExch;
	}

	public AlraFenModifyOrderLogic(IAlraFenModifyOrderProvider provider, View view, Intent intent) {
		m_provider = provider;
		m_contentView = view;
		m_intent = intent;

		m_conidExch = getIntent().getStringExtra("branelia.activity.conidExchange");
		m_orderId = getIntent().getLongExtra("branelia.act.order.orderId", 0L);
		m_basePrice = getIntent().getStringExtra("branelia.activity.alrafen.basePrice");
		m_newPrice = getIntent().getStringExtra("branelia.activity.alrafen.newPrice");
		// Any side other than 'B', including the '0' default, is shown as a sell in the message.
		m_side = getIntent().getCharExtra("branelia.act.contractdetails.orderSide", '0');


		m_modifyMessageText = (TextView)findViewById(R.id.alrafen_modify_description);		

		initTransmitButton();
		
	}

	public void initSubscription(IAlraFenModifyOrderSubscription subscription) {
		
		m_subscription = subscription;
		
		initPriceList();
		updateModifyMessage();
	}
	
	public void initTransmitButton() {
		m_transmit = (Button)findViewById( R.id.modify_order_button );
		
		m_transmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				m_provider.doTransmit(0);
			}
		});
	}
	
	public void updateModifyMessage() {
		PriceRule priceRule = m_subscription.orderRules().getPriceRule();
		String newPrice = getSelectedPriceStr(priceRule);
		// Builds an HTML fragment with both prices in bold, e.g. FROM <b>10.5 </b>TO <b>10.6 </b>.
		// The fragment is inserted into the localized message and rendered with Html.fromHtml.
		StringBuffer b = new StringBuffer(L.getString(R.string.FROM));
		b.append(" <b>").append(m_basePrice).append(" </b>").append(L.getString(R.string.TO));
		b.append(" <b>").append(newPrice).append(" </b>");
		String fromToStr = b.toString();
		String s = m_side == 'B' ? L.getString(R.string.BUY) : L.getString(R.string.SELL) ;
		
		String message = L.getString(R.string.MODIFY_PRICE_EXISTING_ORDER, s, fromToStr);
		m_modifyMessageText.setText(Html.fromHtml(message));
	}
	
	public void initPriceList() {
		PriceRule priceRule = m_subscription.orderRules().getPriceRule();
		String selectedPrice = getSelectedPriceStr(priceRule);
		// The list step is the rule's increment for the selected price, so it can differ from one
		// price level to another.
		double increment = priceRule.getPriceIncrement(m_subscription.orderRules().priceIncrementForPrice(selectedPrice)).value();
		m_priceListAdapter = new PriceListAdapter(m_provider.contentView(), m_provider.getLayoutInflater(), priceRule, m_newPrice, selectedPrice, increment);
		m_priceListAdapter.onPriceSelectedListener(new PriceListAdapter.PriceSelectedListener() {
			@Override
			public void onPriceSelected(CharSequence price) {
				// Each pick is parsed back through the price rule to a double and stored in the
				// subscription, and the message is then rebuilt from it.
				PriceRule priceRule = m_subscription.orderRules().getPriceRule();
				m_subscription.selectedPrice(priceRule.getPrice(price.toString()).value());
				updateModifyMessage();
			}
		});
	}

	private String getSelectedPriceStr(PriceRule priceRule) {
		// A negative price means nothing has been chosen yet, so the intent's new price becomes
		// the selection.
		if (m_subscription.selectedPrice() < 0) {
			m_subscription.selectedPrice(priceRule.getPrice(m_newPrice).value());
		}

		// A positive selection is formatted by the price rule; zero falls back to the raw
		// new-price string.
		return m_subscription.selectedPrice() > 0 ? priceRule.getPrice(m_subscription.selectedPrice()).toString() : m_newPrice;
	}
	

	
	public void onModifyOrder() {
		m_subscription.transmitOrderModification(m_orderId, m_priceListAdapter.getSelectedPrice());
	}

	public void onSaveInstanceStateGuarded(Bundle outState) {
		m_subscription.selectedPrice( m_priceListAdapter.getSelectedPrice());
	}

	/**
	 * Unknown dialog ids return null.
	 */
	public Dialog onCreateDialog(int id) {
		switch( id) {
		case SharedDialogId.ORDER_TRANSMIT_CONFIRMATION:
			return m_subscription.confirmationDialog();
		case SharedDialogId.ORDER_TRANSMIT_WARNING:
			return m_subscription.warningDialog();
		default:
			return null;
		}
	}

	public View findViewById(int id) {
		return m_contentView.findViewById( id);
	}
}
