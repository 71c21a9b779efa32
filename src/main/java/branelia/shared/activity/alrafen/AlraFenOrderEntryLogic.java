/*
 * Drives an order-entry screen. The constructor reads the order side, contract, base price, tool
 * and security type from the launching intent. Once init receives a subscription, it builds the
 * account chooser, price list, editor rows and trade buttons from the subscription's config. Each
 * editor row is a button tagged with a field description: a click launches a wheel editor with the
 * field id as the request code, and onActivityResult writes the returned value back into that row.
 * Trade buttons carry a method code in their tag that goes to the provider's doTransmit, while
 * transmitImpl copies the on-screen values back into the config before calling onTrade. init must
 * run before any method that reads m_subscription or m_priceListAdapter.
 */
package branelia.shared.activity.alrafen;

import account.Account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import control.Control;
import control.PriceRule;

import orders.OrderTypeToken;

import branelia.shared.R;
import branelia.shared.activity.orders.OrderEntryDataHolder.OrderParamItemDescription;
import branelia.shared.activity.orders.OrderParamItemPrice;
import branelia.shared.activity.wheeleditor.IntegerInitValues;
import branelia.shared.activity.wheeleditor.PriceInitValues;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.ui.component.AccountChooserAdapter;
import branelia.shared.util.BaseUIUtil;

import utils.ArrayList;
import utils.S;

public class AlraFenOrderEntryLogic {
	/**
	 * onActivityResult uses the returned request code directly as a row view id, so each
	 * description's fieldId must equal the row id it is built with for results to land in the
	 * right row.
	 */
	public static final OrderParamItemDescription FIELD_QUANTITY = new OrderParamItemDescription( R.id.alrafen_qty_row, L.getString( R.string.QUANTITY) );
	public static final OrderParamItemDescription FIELD_TARGET_OFFSET = new OrderParamItemDescription( R.id.alrafen_target_off_row, L.getString( R.string.TARGET_OFFSET) );
	public static final OrderParamItemDescription FIELD_STOP_OFFSET = new OrderParamItemDescription( R.id.alrafen_stop_off_row, L.getString( R.string.STOP_OFFSET) );
	public static final OrderParamItemDescription FIELD_STOP_LIMIT_OFFSET = new OrderParamItemDescription( R.id.alrafen_stop_limit_off_row, L.getString( R.string.STOP_LIMIT_OFFSET) );

	/**
	 * Assigned only in init, so it is null until then.
	 */
	protected IAlraFenOrderEntrySubscription m_subscription;

	private Intent	  m_intent;
    private String    m_conidExch;
    /**
     * Raw base price string from the intent, passed to the price list adapter and used as the
     * fallback when no selected price exists.
     */
    protected String    m_basePrice;
    private String    m_toolId;
    private String    m_secType;
    /**
     * Defaults to '0' when the intent has no side extra; only 'B' produces the Buy prefix in
     * updateButtons, and every other value produces Sell.
     */
    private char      m_side;

    /**
     * Seeded from the config in init, flipped by onConfirmToggle, and written back to the config
     * in storeSelectedValues.
     */
    private boolean       m_confirm;

    // runtime
    protected PriceListAdapter m_priceListAdapter;
    private AlrafenWindowHeaderAdapter m_header;
    /**
     * Selects between simple and complex mode, which decides which buttons and editor rows are
     * visible.
     */
    protected boolean m_complexOrder;

	protected	IAlraFenOrderEntryProvider m_provider;


	public boolean confirm() {
		return m_confirm;
	}

    public String conidExch() {
        return m_conidExch;
    }

    public String toolId() {
        return m_toolId;
    }

    public String secType() {
        return m_secType;
    }

    private Intent getIntent() {
        return m_intent;
    }

    public void header(AlrafenWindowHeaderAdapter v) {
        m_header = v;
    }

    public void complexOrder( boolean complexOrder) {
        m_complexOrder = complexOrder;
    }

    public void confirm( boolean confirm) {
        m_confirm = confirm;
    }

    // constructor
	public AlraFenOrderEntryLogic(IAlraFenOrderEntryProvider provider, Intent intent) {
		m_provider = provider;

		m_intent = intent;

		// save params
	    m_side = getIntent().getCharExtra( "branelia.act.contractdetails.orderSide", '0');
		// Any of these extras that is missing from the intent is left as null.
		m_conidExch = getIntent().getStringExtra( "branelia.activity.conidExchange");
		m_basePrice = getIntent().getStringExtra( "branelia.activity.alrafen.basePrice");
		m_toolId = getIntent().getStringExtra( "branelia.activity.alrafen.toolId");
		m_secType = getIntent().getStringExtra( "branelia.activity.secType");
	}

	/**
	 * Subclasses can override this to supply a different Intent for the wheel editor launched by
	 * m_editorsListener.
	 */
	protected Intent createIndent( Activity activity, Class<?> theClass) {
		return new Intent( activity, theClass);
	}

	/**
	 * The field id becomes the request code, which onActivityResult later maps back to the row
	 * that opened the editor.
	 */
	protected void startActivity( Intent intent, int fieldId, boolean intWheel) {
		m_provider.startActivityForResult( intent, fieldId);
	}

	protected AlrafenWindowHeaderAdapter createAlrafenWindowHeaderAdapter() {
		return new AlrafenWindowHeaderAdapter( m_provider);
	}

	protected AccountChooserAdapter createAccountChooserAdapter() {
		return AccountChooserAdapter.createOrderAccountChooserAdapter( m_provider.getActivity() );
	}

	/**
	 * The subscription is stored first because every later step reads its config, rules or
	 * account. fillInEditors must run before updateEditors, because updateEditors reads the
	 * stop-type spinner that fillInEditors populates.
	 */
	public void init( IAlraFenOrderEntrySubscription subscription) {
		m_subscription = subscription;
        m_complexOrder = m_subscription.config().isComplex();
        m_confirm = m_subscription.config().confirm();

        m_header = createAlrafenWindowHeaderAdapter();
        final AccountChooserAdapter accountAdapter = createAccountChooserAdapter();

	    // init account tool
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    final LinearLayout accHolder = (LinearLayout)findViewById(R.id.view_acc_holder);
        accHolder.addView( accountAdapter.content() , p);

        // With more than one account, the spinner's selection drives the subscription's account.
        // With zero or one account, the current account is assigned directly, or an empty string
        // if there is none.
        final ArrayList accounts = Control.instance().accounts();
        if( accounts != null && accounts.size() > 1) {
            final Spinner accSpinner = (Spinner)accHolder.findViewById(R.id.acc_spinner);
            accSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
                public void onItemSelected( AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    m_subscription.account( ( String)accSpinner.getItemAtPosition( position) );
                }

                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });

            // set selection
            if( m_subscription.account() != null) {
                // Restores the previously chosen account by matching with equals. If no item
                // matches, the spinner keeps its default selection.
                final int account_count = accSpinner.getCount();
                for( int i = 0; i < account_count; ++i) {
                    if( accSpinner.getItemAtPosition( i).equals( m_subscription.account()) ) {
                        accSpinner.setSelection( i);
                        break;
                    }
                }
            }
        }
        else {
            final Account account = Control.instance().account();
            m_subscription.account( ( account != null) ? account.account() : "");
        }

        // Hides the soft keyboard tied to the account holder's window.
        BaseUIUtil.hideVK( m_provider.getActivity(), accHolder.getWindowToken() );

		// init editing fields
		initPriceList();

		fillInEditors(); // customization of UI
		updateButtons();
		updateEditors();
	}

	public PriceRule priceRule() {
		return m_subscription.orderRules().getPriceRule();
	}

	/**
	 * Only the two transmit dialog ids are handled; any other id returns null.
	 */
	public Dialog onCreateDialog(int id){
		switch(  id){
			case SharedDialogId.ORDER_TRANSMIT_CONFIRMATION:
				return m_subscription.confirmationDialog();
			case SharedDialogId.ORDER_TRANSMIT_WARNING:
				return m_subscription.warningDialog();
			default:
				return null;
		}
	}

	/**
	 * On-screen values are stored before onTrade, so the trade sees what the user last entered
	 * rather than the initial config.
	 */
	public void transmitImpl( int method) {
		storeSelectedValues(); // store in memory
		m_subscription.onTrade( method, m_confirm);
	}

	protected int customComboTextResid() {
		return R.layout.custom_combo_text; // custom layout of combo text
	}

	public void fillInEditors() {
		final ViewGroup buttonParent = (ViewGroup)findViewById( R.id.be_scroll_panel);
		// Quantity is shown as a plain integer string, while the offsets below go through
		// formatPrice so they follow the price rule. This overload also attaches the editor click
		// listener.
		setLabeledButtonValue( buttonParent, R.id.alrafen_qty_row, String.valueOf( m_subscription.config().quantity() ), FIELD_QUANTITY);
		setLabeledButtonValue( buttonParent, R.id.alrafen_target_off_row, formatPrice( m_subscription.config().targetOffset() ), FIELD_TARGET_OFFSET);
		setLabeledButtonValue( buttonParent, R.id.alrafen_stop_off_row, formatPrice( m_subscription.config().stopOffset() ), FIELD_STOP_OFFSET);
		setLabeledButtonValue( buttonParent, R.id.alrafen_stop_limit_off_row, formatPrice( m_subscription.config().stopLimitOffset() ), FIELD_STOP_LIMIT_OFFSET);

		// stop type
		final View stopTypeRow = buttonParent.findViewById( R.id.alrafen_stop_type_row);
		final Spinner spin = (Spinner)stopTypeRow.findViewById( R.id.spinner_stop_type);

	    OrderTypeTokenUI[] values = new OrderTypeTokenUI[] {new OrderTypeTokenUI( OrderTypeToken.STOP), new OrderTypeTokenUI( OrderTypeToken.STOP_LIMIT) };
		ArrayAdapter<OrderTypeTokenUI> adapter = new ArrayAdapter<OrderTypeTokenUI>( m_provider.getActivity(), customComboTextResid(), values);
		adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter( adapter);

		// set previous one
	    spin.setSelection( ( OrderTypeToken.getByKey( m_subscription.config().stopType()) != OrderTypeToken.STOP_LIMIT) ? 0 : 1);
	    spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
	              // update stop limit field visibility
	              final ViewGroup buttonParent = (ViewGroup)m_provider.findViewById( R.id.be_scroll_panel);
	              // The stop-limit row is shown only in complex mode with STOP_LIMIT chosen.
	              // INVISIBLE keeps its layout space, so other rows do not shift.
	              updateLabeledButton( buttonParent, R.id.alrafen_stop_limit_off_row, R.string.STOP_LIMIT_OFFSET, true,
	                                     ( m_complexOrder && isStopLimitVisible() ) ? View.VISIBLE : View.INVISIBLE);
	          }

	          public void onNothingSelected(AdapterView<?> parentView) {
	          }
	      });
	}

	/**
	 * A blank formatted price becomes "0", so buttons never show empty text and later parsing has
	 * a value.
	 */
	public String formatPrice(double price) {
		String ret = OrderParamItemPrice.getPriceString( price, priceRule() ).trim();
		if( S.isNull( ret) ) {
			ret = "0";
		}
		return ret;
	}

	/**
	 * The increment is looked up for the selected price, so price rules with tiered increments get
	 * the step that fits that price.
	 */
	public void initPriceList() {
		final PriceRule priceRule = m_subscription.orderRules().getPriceRule();
		final String selectedPrice = getSelectedPriceStr( priceRule);
		double priceIncrement = priceRule.getPriceIncrement( m_subscription.orderRules().priceIncrementForPrice( selectedPrice) ).value();
		m_priceListAdapter = new PriceListAdapter( m_provider.getActivity(), m_provider.getLayoutInflater(), priceRule, m_basePrice, selectedPrice, priceIncrement );
	}

	/**
	 * A negative selected price means none has been chosen. For example, with -1.0 and base price
	 * "12.5", it is seeded with the rule's value for "12.5" and then returned formatted by the
	 * rule. If it is still negative after seeding, the raw base price string is returned.
	 */
	protected String getSelectedPriceStr( final PriceRule priceRule) {
		if (m_subscription.selectedPrice() < 0.0) {
			m_subscription.selectedPrice( priceRule.getPrice( m_basePrice).value() );
		}
		return (m_subscription.selectedPrice() >= 0.0) ? priceRule.getPrice( m_subscription.selectedPrice() ).toString() : m_basePrice;
	}

	public void onActivityResult( int requestCode, int resultCode, Intent intent) {
		// Results are ignored for request code 0, for cancelled editors and for missing data.
		if (requestCode != 0 && resultCode == Activity.RESULT_OK && intent != null) {
			final ViewGroup buttonParent = (ViewGroup)m_provider.findViewById( R.id.be_scroll_panel);

			int fieldId = requestCode; // by default requestCode = fieldId
			String paramValue = null;
			// The quantity editor returns an Integer, while the three offset editors return a
			// Double that is reformatted through the price rule. Any other request code leaves
			// paramValue null, so nothing is written.
			if( requestCode == FIELD_QUANTITY.fieldId()) {
				paramValue = ((Integer) intent.getExtras().get("branelia.activity.wheeleditor.result")).toString();
			} else if( requestCode == FIELD_TARGET_OFFSET.fieldId() || requestCode == FIELD_STOP_OFFSET.fieldId() || requestCode == FIELD_STOP_LIMIT_OFFSET.fieldId()) {
				paramValue = formatPrice( (Double) intent.getExtras().get("branelia.activity.wheeleditor.result"));
			}

			if( fieldId > 0 && paramValue != null) {
				// Uses the overload that changes only the text, so the row keeps its existing tag
				// and click listener.
				setLabeledButtonValue( buttonParent, fieldId, paramValue);
            }
		}
	}

	protected View findViewById( int viewId) {
		return m_provider.findViewById( viewId);
	}

	public void updateButtons() {
		final Button limit = (Button) findViewById( R.id.button_trade_limit);
		final Button stop = (Button) findViewById( R.id.button_trade_stop);
		final Button wTarget = (Button) findViewById( R.id.button_trade_w_target);
		final Button wBracket = (Button) findViewById( R.id.button_trade_w_bracket);
		final Button wStop = (Button) findViewById( R.id.button_trade_w_stop);

		final View simpleButtonsContainer = findViewById( R.id.simple_order_buttons_container);
		// Simple mode shows only the container of simple buttons, and complex mode shows only the
		// three "with" buttons.
		simpleButtonsContainer.setVisibility( m_complexOrder ? View.GONE : View.VISIBLE);
		wTarget.setVisibility( m_complexOrder ? View.VISIBLE : View.GONE);
		wBracket.setVisibility( m_complexOrder ? View.VISIBLE : View.GONE);
		wStop.setVisibility( m_complexOrder ? View.VISIBLE : View.GONE);

		// For side 'B' the limit button reads the localized "Buy" plus a space plus "Limit"; any
		// other side uses "Sell".
		final String prefix = ((m_side == 'B') ? L.getString( R.string.BUY) : L.getString( R.string.SELL) ) + " ";
		initButton( limit, prefix + L.getString( R.string.LIMIT), AlraFenOrderEntrySubscriptionLogic.TRADE_LIMIT);
		initButton( stop, prefix + L.getString( R.string.STOP), AlraFenOrderEntrySubscriptionLogic.TRADE_STOP);
		initButton( wTarget, prefix + L.getString( R.string.WITH_TARGET), AlraFenOrderEntrySubscriptionLogic.TRADE_WITH_TARGET);
		initButton( wBracket, prefix + L.getString( R.string.WITH_BRACKET), AlraFenOrderEntrySubscriptionLogic.TRADE_WITH_BRACKET);
		initButton( wStop, prefix + L.getString( R.string.WITH_STOP), AlraFenOrderEntrySubscriptionLogic.TRADE_WITH_STOP);
	}

	/**
	 * The tag holds the trade method code that m_transmitListener reads when the button is
	 * clicked.
	 */
	private void initButton( Button button, String text, Integer tag) {
		button.setText( text);
		button.setTag( tag);
		button.setOnClickListener( m_transmitListener);
	}



	/**
	 * Quantity is always shown. The offset and stop-type rows use INVISIBLE rather than GONE in
	 * simple mode, so the layout keeps its size when the mode is toggled.
	 */
	public void updateEditors() {
		final ViewGroup buttonParent = (ViewGroup)findViewById( R.id.be_scroll_panel);
		updateLabeledButton( buttonParent, R.id.alrafen_qty_row, R.string.QUANTITY, View.VISIBLE);
		final int complexVisibility = m_complexOrder ? View.VISIBLE : View.INVISIBLE;
		updateLabeledButton( buttonParent, R.id.alrafen_target_off_row, R.string.TARGET_OFFSET, complexVisibility);
		updateLabeledButton( buttonParent, R.id.alrafen_stop_off_row, R.string.STOP_OFFSET, complexVisibility);
		updateStopTypeVisibility( buttonParent, complexVisibility);
		updateLabeledButton( buttonParent, R.id.alrafen_stop_limit_off_row, R.string.STOP_LIMIT_OFFSET, true,
                ( m_complexOrder && isStopLimitVisible() ) ? View.VISIBLE : View.INVISIBLE);
	}

    private void updateLabeledButton( ViewGroup parent, int rowResId, int labelResId, int vis) {
    	updateLabeledButton( parent, rowResId, labelResId, false, vis);
    }

    /**
     * The label is set only when the row becomes visible. The separator is set to GONE and nothing
     * here shows it again.
     */
    private void updateLabeledButton( View parent, int rowResId, int labelResId, boolean hideSeparator, int vis) {
    	final View row = parent.findViewById( rowResId);
    	row.setVisibility( vis);
    	if( vis == View.VISIBLE) {
            BaseUIUtil.findTextView( row, R.id.label).setText( labelResId);
    		if( hideSeparator) {
                // hide separator
                View separator = row.findViewById( R.id.separator);
                separator.setVisibility( View.GONE);
    		}
    	}
    }


    private void setLabeledButtonValue( View parent, int rowResId, String buttonValue, OrderParamItemDescription tag) {
	    setLabeledButtonValue( parent, rowResId, buttonValue, tag, true);
	}

    public void setLabeledButtonValue( View parent, int rowResId, String buttonValue) {
    	setLabeledButtonValue( parent, rowResId, buttonValue, null, false);
	}

    /**
     * An empty value is shown as "0". When initTag is false, only the text changes and the
     * existing tag and listener stay as they were.
     */
    private void setLabeledButtonValue( View parent, int rowResId, String buttonValue, OrderParamItemDescription tag, boolean initTag) {
    	final View row = parent.findViewById( rowResId);
	    final Button button = (Button) row.findViewById( R.id.button);
	    button.setText( S.isNull( buttonValue) ? "0" : buttonValue);

	    if( initTag) {
		    button.setTag( tag);
	    	button.setOnClickListener( m_editorsListener);
	    }
	}

    /**
     * Reads the trimmed button text and returns "0" for blank text, so callers always get a
     * non-empty string.
     */
    private String getLabeledButtonValue( View parent, int rowResId) {
    	final View row = parent.findViewById( rowResId);
	    final Button button = (Button) row.findViewById( R.id.button);
	    final String ret = button.getText().toString().trim();
	    return S.isNull( ret) ? "0" : ret;
	}

    private boolean isStopLimitVisible() {
    	return getSelectedStopLimitType().token() == OrderTypeToken.STOP_LIMIT;
    }

    private OrderTypeTokenUI getSelectedStopLimitType() {
        final ViewGroup buttonParent = (ViewGroup)findViewById( R.id.be_scroll_panel);
        final View row = buttonParent.findViewById( R.id.alrafen_stop_type_row);
        final Spinner spin = (Spinner)row.findViewById( R.id.spinner_stop_type);
        final Object item = spin.getSelectedItem();
        // Falls back to STOP when the spinner has no OrderTypeTokenUI item selected, for example
        // before its adapter is set.
        return (item instanceof OrderTypeTokenUI) ? (OrderTypeTokenUI)item :  new OrderTypeTokenUI( OrderTypeToken.STOP);
    }

    private void updateStopTypeVisibility( ViewGroup parent, int vis) {
    	final View row = parent.findViewById( R.id.alrafen_stop_type_row);
    	row.setVisibility( vis);
    }

    /**
     * Offsets are round-tripped through the price rule into numeric strings; for example, button
     * text "0.25" is parsed by getPrice and stored as String.valueOf(0.25), which is "0.25".
     * Quantity is stored as the raw button text.
     */
    public void storeSelectedValues() {
        final PriceRule priceRule = priceRule();
        final ViewGroup buttonParent = (ViewGroup)findViewById( R.id.be_scroll_panel);

		m_subscription.config().quantity( getLabeledButtonValue( buttonParent, R.id.alrafen_qty_row));
		m_subscription.config().targetOffset( String.valueOf(priceRule.getPrice( getLabeledButtonValue(buttonParent, R.id.alrafen_target_off_row) ).value()));

		m_subscription.config().stopOffset( String.valueOf(priceRule.getPrice( getLabeledButtonValue(buttonParent, R.id.alrafen_stop_off_row) ).value()) );
		m_subscription.config().stopType( getSelectedStopLimitType().token().key() );
		m_subscription.config().stopLimitOffset( String.valueOf(priceRule.getPrice( getLabeledButtonValue(buttonParent, R.id.alrafen_stop_limit_off_row) ).value()) );

        m_subscription.config().isComplex( m_complexOrder);
        m_subscription.config().confirm( m_confirm);

		// Also saves the price list's current choice, which getSelectedPriceStr reads back the
		// next time the price list is built.
		m_subscription.selectedPrice( m_priceListAdapter.getSelectedPrice() );
    }

	/**
	 * Opens a wheel editor for the clicked row. The tag set in setLabeledButtonValue tells which
	 * field was clicked, and buttons without a tag are ignored.
	 */
	private final View.OnClickListener m_editorsListener = new View.OnClickListener() {
		public void onClick(View v) {
			final OrderParamItemDescription descr = (OrderParamItemDescription)v.getTag();
			final String curValue = ((Button) v).getText().toString().trim();
			if( descr != null) {
				final boolean isInteger = descr.fieldId() == FIELD_QUANTITY.fieldId();

				Intent intent = null;
				if( isInteger) { // order quantity
					intent = createIndent( m_provider.getActivity(), SharedFactory.getClassProvider().getIntegerWheelEditorActivity() );
					// The quantity editor receives the current value and the order rules' size
					// increment as its step.
					final int curInt = Integer.parseInt( curValue);
					intent.putExtra("branelia.activity.wheeleditor.intwheelcurvalue", new IntegerInitValues(descr.title(),
				                                                             L.getString( R.string.WHEEL_CONFIRMATION_ORDER),
				                                                             curInt,
				                                                             m_subscription.orderRules().sizeIncrement().intValue()));
				} else { // prices
					intent = createIndent(m_provider.getActivity(), SharedFactory.getClassProvider().getPriceWheelEditorActivity() );
					final PriceRule priceRule = priceRule();
		        	// get price from pattern
		        	final double curPrice = (priceRule.getPrice( curValue) == null) ? 0.0 : priceRule.getPrice( curValue).value();
		        	// get increment value
		        	final double nextPriceIncrement = priceRule.getPriceIncrement( m_subscription.orderRules().priceIncrementForPrice( curPrice )).value();

					intent.putExtra("branelia.activity.wheeleditor.intwheelcurvalue", new PriceInitValues(descr.title(),
							                                              L.getString( R.string.WHEEL_CONFIRMATION_ORDER),
							                                              priceRule,
							                                              curPrice,
							                                              nextPriceIncrement));
				}

				// The wheel opens without market data and with its step buttons shown.
				intent.putExtra("branelia.activity.wheeleditor.hasMktData", false);
				intent.putExtra("branelia.activity.wheeleditor.hideStepButtons", false);

				// start wheel and wait for the result
				startActivity( intent, descr.fieldId(), isInteger);
            }
        }
	};

    public boolean confirmSelected() {
        return m_confirm;
    }

	public char side() {
		return m_side;
	}

	public void onConfirmToggle() {
		// Only flips the flag; the new value reaches the config when storeSelectedValues runs.
		m_confirm = !m_confirm;
	}

	public void onOrderTypeToggle() {
		// Rows and buttons are refreshed right after the flip so visibility matches the new mode.
		m_complexOrder = !m_complexOrder;
		updateEditors(); // updates visibility
		updateButtons(); // updates text and visibility
	}

    public CharSequence orderTypeToggleText() {
        // Names the mode the toggle would switch to: in complex mode it reads "Simple order".
        return L.getString( m_complexOrder ? R.string.SIMPLE_ORDER : R.string.COMPLEX_ORDER);
    }

    public void changeHeaderConfirmation() {
        // Passes the inverse of the current flag to the header.
        m_header.setConfirmation( !m_confirm);
    }

    public void changeTypeHeader() {
        m_header.setTypeHeader( orderTypeToggleText() );
    }

	// the order operation is passed through the button tag
	private final View.OnClickListener m_transmitListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	// The tag is the method code set in initButton; a click on a view with no tag does
	    	// nothing.
	    	final Integer method = (Integer)v.getTag();
	    	if( method != null) {
	    		// transmit order
	    		m_provider.doTransmit( method);
	        }
        }
	};

}
