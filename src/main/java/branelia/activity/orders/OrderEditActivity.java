/*
 * Drives an order ticket screen that enters a new buy or sell order for a chosen contract, or
 * shows, modifies and cancels an existing one. initActivity reads the contract, side, size, close
 * flag and optional order id from the launching intent, restores saved form state from the bundle,
 * and then obtains the order subscription. onResumeGuarded replays rules, saved data, editor
 * results and user-change flags into the form in a fixed order, and refreshButtons recomputes
 * which buttons are enabled. Button taps pass through validation and confirmation dialogs to
 * submitOrder or cancelOrder. Callbacks from the subscription (rules received, order id assigned,
 * status refreshed) switch the screen into edit mode and close it once the order is cancelled.
 */
package branelia.activity.orders;

import alerts.ActivateAlert;
import alerts.AlertInfo;
import alerts.IAlertRequestResponseListener;
import alerts.SendAlert;

import amc.util.TwsColor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import contract.SecType;

import control.Control;
import control.Record;

import messages.InvalidDataException;

import orders.AbstractOrderData;
import orders.CancelOrderMessage;
import orders.OrderRulesResponse;
import orders.OrderStatus;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.activity.main.IAwayNavigationActivity;
import branelia.shared.activity.alerts.AlertsDialogFactory;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.INavMenuHeaderContainer;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.activity.contractdetails.ContractDetailsPanelViewHolder;
import branelia.shared.activity.orders.AOrderParamItem;
import branelia.shared.activity.orders.OrderDataParcelable;
import branelia.shared.activity.orders.OrderEntryDataHolder;
import branelia.shared.activity.orders.OrderSubmitProcessor;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.md.IRecordLisenable;
import branelia.shared.md.RecordListener;
import branelia.shared.msg.IconDialog;
import branelia.shared.msg.Suppressible;
import branelia.shared.msg.SuppressibleDialog;
import branelia.shared.persistent.Config;
import branelia.shared.ui.table.FixedColumnTextView;
import branelia.shared.util.BaseUIUtil;
import branelia.util.UIUtil;

import utils.HtmlToText;
import utils.S;
import utils.StringUtils;
import utils.Timer;

public class OrderEditActivity extends BaseActivity implements IRecordLisenable, IAwayNavigationActivity, INavMenuHeaderContainer {
	public static int sDebugFlag = 0;

	/**
	 * Bundle keys that saveLogicState writes and initActivity reads back when the activity is
	 * recreated.
	 */
	private static final String LOCAL_ORDER_ID_KEY = "LOCAL_ORDER_ID";
	private static final String ORDER_ID_KEY = "ORDER_ID";
    private static final String ORDER_DATA_KEY = "ORDER_DATA";
    private static final String CHANGED_BY_USER_KEY = "CHANGED_BY_USER";
	private static final long recordListenerId = 2533274790494335L;
	private Button modifyButton;
	private Button cancelButton;
	private FixedColumnTextView descriptionView;
	/**
	 * Set while the transmit confirmation is pending, so further taps on transmit or modify do
	 * nothing. It is cleared by the dialog's cancel action, by clearConfirmPending, or by
	 * submitOrder when the user is not logged in.
	 */
	private boolean confirmPending;
	private WindowHeaderAdapter headerAdapter;
	private Record contractRecord;
	private ContractDetailsPanelViewHolder contractPanel;
	private OrderEditProvider provider;
	private SuppressibleDialog exitDialog;
	private OrderSubscription orderSubscription;
	private OrderEntryDataHolder entryDataHolder;
	/**
	 * Client-side order id; it is kept in the bundle so a recreated screen reuses the same value.
	 */
	private String localOrderId;
	private char orderSide;
	/**
	 * Always non-negative; zero means no size is pushed into the subscription.
	 */
	private int orderSize;
	private Boolean orderClose;
	/**
	 * One flag per form item, in item order, from saved state; onResumeGuarded consumes it once
	 * and then drops it.
	 */
	private boolean[] changedByUserFlags;
    /**
     * Form content restored from the bundle; onResumeGuarded applies it once and then clears it.
     */
    private OrderDataParcelable savedOrderData;
	/**
	 * Null while the order is new; it gets a value from the intent, the bundle or showEditMode
	 * once the order exists.
	 */
	private Long orderId;
	/**
	 * -1 means no editor result is waiting; otherwise this holds the request code of the field
	 * that wheelEditorResult belongs to.
	 */
	private int pendingRequestCode = -1;
	private Object wheelEditorResult;
	private Button transmitButton;

	private final Runnable cancelOrderRunnable = new Runnable() { public void run() { cancelOrder(); } };
	private final Runnable submitRunnable = new Runnable() { public void run() { submitOrder(); } }; 
	/**
	 * Cancel action of the transmit confirmation, so the next tap can show the dialog again.
	 */
	private final Runnable clearConfirmRunnable = new Runnable() { public void run() { confirmPending = false; } }; 
	/**
	 * Runs on the UI thread through refreshFromOrderStatus, and only when status-record data is
	 * available. It reloads the form from the status, applies the status (which may hide buttons
	 * or schedule a close) and reveals the form.
	 */
	private final Runnable refreshStatusRunnable = new Runnable() {
		public void run() {
			if (orderSubscription.orderData().dataAvailable() && orderSubscription.orderData() instanceof AbstractOrderData.StatusRecordOrderData) {
				entryDataHolder.updateFormAbstractData(orderSubscription.orderData());
				applyOrderStatus((String) orderSubscription.orderData().getOrderStatus());
				entryDataHolder.setOrderTypeFilterIfNeeded(orderSubscription.orderData().getOrderType(), true);
				refreshButtons();
				entryDataHolder.checkLabels();
				entryDataHolder.setVisible(true);
				entryDataHolder.checkVisibility();
			}          
	    }
	};
    /**
     * Lazily resolves the subscription. A subscription returned by locateSubscription is reused;
     * otherwise a new one is built for the record and side, given the predefined size, and
     * subscribed to status when an order id is known. It reads orderSide, orderSize and orderId,
     * so these must be set first.
     */
    private OrderSubscription getOrderSubscription() {
        if( orderSubscription == null) {
            OrderSubscription orderSubscript = (OrderSubscription) locateSubscription();
            if( orderSubscript != null) {
                orderSubscription = orderSubscript;
                if( sDebugFlag == 0) return orderSubscription;
            }
            orderSubscription = new OrderSubscription(this, record(), orderSide);
            if( orderSize != 0) orderSubscription.predefindedSize( orderSize );                      
            if( orderId != null) {
                orderSubscription.initStatusSubscription( orderId, false);
            }
        }
        return orderSubscription;
    }
	@Override protected BaseSubscription getSubscription() {
		return getOrderSubscription();
	}

	private final Runnable finishRunnable = new Runnable() { public void run() { if( !isFinishing()) finish(); } }; 
	
	/**
	 * Does nothing while logged out. Transmit and modify first verify the form: an invalid form
	 * only posts its message to the subscription, and a valid one opens the confirmation whose OK
	 * action runs submitOrder. Taps while a confirmation is pending fall through and match
	 * nothing.
	 */
	private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(final View v) {
			final boolean debug = sDebugFlag != 0;
			if( !Control.instance().isLoggedIn()) return;
			if( !confirmPending && (v == transmitButton || v == modifyButton ) ) {
				String invalidMsg = entryDataHolder.verify();
				if( S.isNotNull(invalidMsg)) {
					orderSubscription.setMessageState(invalidMsg);
					if( debug) {
						confirmPending = true;
					    showDialog(SharedDialogId.ORDER_TRANSMIT_MESSAGE);
					}
				}
				else {
					confirmPending = true;
				    showDialog(SharedDialogId.ORDER_TRANSMIT_MESSAGE);
				}
				if(!debug) return;
			}
			if( v == cancelButton) {
				showDialog(SharedDialogId.ORDER_CANCEL_MESSAGE);
			}
		}
	};

	/**
	 * Builds the request from the form with the contract's conid, side, order id (null for a new
	 * order), local id and close flag. An InvalidDataException from building it is routed to
	 * processor.fail, so it is reported the same way as a failure of the submit request itself.
	 */
	private void submitOrder() {
		if( Control.instance().isLoggedIn()) {
			orderSubscription.setInTransmitState();
			OrderSubmitProcessor processor = orderSubscription.orderSubmitProcessor();
			try {
				Control.instance().submitOrder(entryDataHolder.createOrderRequest(record().conidExch(), orderSide, orderId, localOrderId, orderClose), processor );                  
			}
			catch( InvalidDataException e) {
				processor.fail(e.getMessage()); 
			}
			if( sDebugFlag == 0) return;
		}
		confirmPending = false;
	}

	/**
	 * Checks login, data availability and a cancellable status again at the moment of the OK tap,
	 * because the status may have changed while the warning was showing.
	 */
	private void cancelOrder() {
		if( Control.instance().isLoggedIn() && orderSubscription.orderData().dataAvailable() && OrderStatus.cancelationAllowed( (String) orderSubscription.orderData().getOrderStatus() ) ) {
			orderSubscription.applyInCancelState();
			Control.instance().requestCancelOrder(CancelOrderMessage.createRequest(null, orderId, null), orderSubscription.orderCancelProcessor() );
		}
	}

	/**
	 * The record listener may call this from another thread, so the refresh is posted to the UI
	 * thread.
	 */
	@Override public void updateFromRecord() { runOnUiThread( updateFromRecordRunnable); }
	protected char getOrderSide() { return orderSide; }
	public Record record() { return contractRecord; }

    @Override protected boolean isTransparent() { return true; }
	
	@Override protected void initActivity( final Bundle bundle) {
	    final boolean debug = sDebugFlag != 0;
		provider = new OrderEditProvider(this);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView( R.layout.order_edit_layout);

        final Intent intent = getIntent();

        // The contract parcel is required: an intent without extras makes getExtras() return null
        // and this line throw.
        ContractSelectedParcelable contractSelectedParcel = (ContractSelectedParcelable) intent.getExtras().getParcelable( "branelia.contractdetails.data");
		contractRecord = Control.instance().getRecord( contractSelectedParcel.conidExchObj());
		contractPanel =  new ContractDetailsPanelViewHolder(this, contractSelectedParcel.contractInfo() );

		exitDialog = new SuppressibleDialog(this, SharedDialogId.ORDER_EXIT);
		exitDialog.setMessage( R.string.order_exit_warning);
		exitDialog.setNegativeButton( L.getString(R.string.order_exit_no), null);
		// The side is carried separately, so only the magnitude is kept; for example, -100 becomes
		// 100.
		orderSize = Math.abs( intent.getIntExtra( "branelia.act.contractdetails.orderSize", 0) );
		orderClose = intent.getBooleanExtra( "branelia.act.contractdetails.orderClose", false);
		orderSide = intent.getCharExtra( "branelia.act.contractdetails.orderSide", 'B');

		orderId = intent.getLongExtra( "branelia.act.order.orderId", 0);

		if( bundle != null) {
			localOrderId = bundle.getString( LOCAL_ORDER_ID_KEY);
			savedOrderData = (OrderDataParcelable)bundle.getParcelable( ORDER_DATA_KEY);
			changedByUserFlags = bundle.getBooleanArray( CHANGED_BY_USER_KEY);
			// The id saved in the bundle is used only when the intent had none, for example when
			// the order received its id after launch and the activity was then recreated.
			if( orderId == 0) orderId = bundle.getLong( ORDER_ID_KEY);
		}
        // Milliseconds since boot serve as the local id when nothing was restored.
        if( localOrderId == null) localOrderId = Long.toString( SystemClock.elapsedRealtime() );

		entryDataHolder = new OrderEntryDataHolder( provider);
        // The form stays hidden until order rules or order data arrive; onResumeGuarded and
        // onOrderRulesReceived decide when it becomes visible.
        entryDataHolder.setVisible( false);
        
		transmitButton = ((Button)findViewById( R.id.orderEdit_transmitButton));
		modifyButton = ((Button)findViewById( R.id.orderEdit_modifyButton));
		cancelButton = ((Button)findViewById( R.id.orderEdit_cancelButton));
		transmitButton.setOnClickListener( buttonClickListener);
		modifyButton.setOnClickListener( buttonClickListener);
		cancelButton.setOnClickListener( buttonClickListener);

		headerAdapter = new WindowHeaderAdapter( this );
		// New order: header coloured by side ('B' dark blue, otherwise cherry) and the transmit
		// button labelled. Existing order: edit mode with the modify button labelled.
		if( orderId == 0) {
			orderId = null;
			headerAdapter.setBgColor( 'B' == orderSide ? TwsColor.DARKBLUE : TwsColor.CHERRY);
			entryDataHolder.setTransmitButtonText( transmitButton);
			if( debug) {
				BaseActivity.sDisplayFlag = !BaseActivity.sDisplayFlag;
			                    entryDataHolder.setOrderEditMode();
			                    entryDataHolder.setTransmitButtonText( modifyButton);
			}
		}
		else {
			entryDataHolder.setOrderEditMode();
			entryDataHolder.setTransmitButtonText( modifyButton);
		}

		boolean isCombo = contractSelectedParcel.contractInfo().isCombo();
		if( isCombo) {
		    // display description header for combo order entries
			View header = findViewById( R.id.orderEdit_comboDescription);
            if( header != null) header.setVisibility( View.VISIBLE);
		    
			descriptionView = (FixedColumnTextView)findViewById( R.id.contractDetails_description2);
			descriptionView.fieldWidthPercentage( 110);
		}
		// Called last because the subscription reads the side, size and order id set above.
		getOrderSubscription();
	}
	
	@Override protected void onStop() {
		super.onStop();
        // The check covers a stop that arrives before initActivity created the holder.
        if( entryDataHolder != null) entryDataHolder.destroyGui();
	}
	
	/**
	 * The order of steps matters: rules first, then saved data over the rule defaults, then the
	 * pending editor value, then the user-change flags, then status data for a loaded order, and
	 * finally visibility and buttons.
	 */
	@Override protected void onResumeGuarded() {
	    final boolean debug = sDebugFlag != 0;
		getOrderSubscription();
		if( orderId == null) {
			headerAdapter.setCaption( StringUtils.concatAll( L.getString(R.string.OrderTicket), " - ", 
					orderSide == 'B' ? L.getString(R.string.BUY) : L.getString(R.string.SELL)));
			if( debug) showEditMode( orderId);
		}
		else showEditMode( orderId);
		// The updatedFromRules check stops every resume from re-applying rules over fields the
		// user already edited.
		if( orderSubscription.orderRules() != null && ! entryDataHolder.updatedFromRules() ) entryDataHolder.updateFromOrderRules( orderSubscription.orderRules());
        final boolean hadSavedData = savedOrderData != null;
        if( hadSavedData) {
            entryDataHolder.updateFormAbstractData(savedOrderData);
            savedOrderData = null;
        }
        // A new order with no restored data gets its defaults from the subscription's order data
        // once rules exist and the subscription has not yet applied them.
        if( (!hadSavedData || debug) && orderId == null && orderSubscription.orderRules() != null && !orderSubscription.updatedFromOrderRules()) {
            entryDataHolder.updateFormAbstractData(orderSubscription.orderData());
        }
        // The editor result stored by onActivityResult is written into its field here and the slot
        // is reset.
        if( pendingRequestCode != -1) {
        	entryDataHolder.setValueToField( pendingRequestCode, wheelEditorResult);
        	pendingRequestCode = -1;
        }
        // A field stays marked as changed if either its current state or its saved flag says so.
        // This relies on the holder having the same item order and count as when the flags were
        // saved.
        if( changedByUserFlags != null) {
            for( int i = 0; i < entryDataHolder.size(); i++) {
                AOrderParamItem<?> item = entryDataHolder.get(i);
            item.changedByUser(item.changedByUser() || changedByUserFlags[i] );
            item.invalidate();
                if( debug) break;
            }
            if( changedByUserFlags != null) changedByUserFlags = null;
        }
        // For a loaded existing order, the status record overrides the form and may hide buttons
        // when the order is done.
        if( isOrderLoaded() && orderSubscription.orderData() instanceof AbstractOrderData.StatusRecordOrderData) {
            entryDataHolder.updateFormAbstractData(orderSubscription.orderData());
            applyOrderStatus((String) orderSubscription.orderData().getOrderStatus());
            entryDataHolder.setOrderTypeFilterIfNeeded(orderSubscription.orderData().getOrderType(), true);
        }
        entryDataHolder.checkVisibility();
        // Shown for a new order once rules exist, or for an existing order once its data has
        // loaded; otherwise hidden.
        if( (orderId == null && orderSubscription.orderRules() != null) || isOrderLoaded()) {
            entryDataHolder.setVisible( true);
        }
        else {
            entryDataHolder.setVisible( false);
        }
        entryDataHolder.resetNotUpdatable();
        entryDataHolder.adjustDispalySize();
        refreshButtons();
        entryDataHolder.checkLabels();
        // A listener is attached only when the subscription has none, so repeated resumes do not
        // stack listeners.
        if( getOrderSubscription().recordListener() == null) {
            getOrderSubscription().recordListener( new RecordListener(this, recordListenerId));
        }
		super.onResumeGuarded();
        // Runs after the base resume so the subscription can check again whether a transmission
        // was still in flight.
        orderSubscription.checkInTransmitState();
        if( BaseActivity.sDisplayFlag) sDebugFlag++;
	}

	/**
	 * Saves the local id, the form parcel, the per-item user-change flags and, when present, the
	 * order id for initActivity to restore.
	 */
	@Override protected void saveLogicState(final Bundle bundle) {
	    bundle.putString( LOCAL_ORDER_ID_KEY, localOrderId);
        final OrderDataParcelable parcelable = entryDataHolder.getParcelable();
        if( parcelable != null) bundle.putParcelable( ORDER_DATA_KEY, parcelable);
        final boolean changedFlags[] = new boolean[ entryDataHolder.size() ];
        for( int i = 0; i < entryDataHolder.size(); i++) {
            changedFlags[i] = entryDataHolder.get(i).changedByUser();
            if( sDebugFlag != 0)  break;
        }
        bundle.putBooleanArray( CHANGED_BY_USER_KEY, changedFlags);
        // With no order id the key is absent; getLong then returns 0, which initActivity maps to
        // null.
        if( orderId != null) bundle.putLong( ORDER_ID_KEY, orderId);
	}

	@Override public void startActivity(Intent intent) {
		addCounterExtras(intent);
		super.startActivity(intent);
	}

	@Override public void startActivityForResult(Intent intent, int requestCode) {
		addCounterExtras(intent);
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * When this screen was started with a counter extra (-1 means none), the counter and this
	 * class name are passed on to every activity it starts.
	 */
	private void addCounterExtras(Intent intent) {
		final int ctr = getIntent().getIntExtra("branelia.intent.counter", -1);
		if (ctr != -1) {
			intent.putExtra("branelia.intent.counter.delegate", ctr);
			intent.putExtra("branelia.intent.counter.class.name.delegate", OrderEditActivity.class.getName());
		}
	}
	
	/**
	 * The TIF conflict dialog gets the current conflict text each time it is shown. The reused
	 * exit dialog gets the subscription's current exit action, since that action changes between
	 * shows. Other ids go to the base class.
	 */
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
	    final boolean debug = sDebugFlag != 0;
		switch (id) {
			case SharedDialogId.ORDER_ENTRY_TIF_CHANGE_CONFIRMATION:
			    ((IconDialog)dialog).updateMessage( orderSubscription.prepareTifOrderTypeConflictMessage() );
                if( debug) break;
			    return;

            case SharedDialogId.ORDER_EXIT:
                break;
			default:
			    super.onPrepareDialog(id, dialog);
				return;
		}
		setExitAction( getOrderSubscription().onExitOkAction());
		if( debug) super.onPrepareDialog(id, dialog);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case SharedDialogId.ORDER_TRANSMIT_MESSAGE:
		    // OK submits the order; cancel clears confirmPending so transmit can be tapped again.
		    dialog = BaseUIUtil.createOKCancelDialog(this, R.string.order_validation_confirm, L.getDrawable(R.drawable.image_info),
		        submitRunnable, clearConfirmRunnable);
		        dialog.setCancelable(true);
		        break;
		        
            case SharedDialogId.ORDER_EXIT:
                // for dynamic update of button action
                dialog = exitDialog;
                break;

            case SharedDialogId.ORDER_CANCEL_MESSAGE:
                dialog = BaseUIUtil.createOKCancelDialog(this, R.string.order_cancel_warning, L.getDrawable(R.drawable.image_info),
                    cancelOrderRunnable, null); break;

			case SharedDialogId.ORDER_TRANSMIT_CONFIRMATION:
                dialog = orderSubscription.confirmationDialog();
                break;
                
            case SharedDialogId.ORDER_TRANSMIT_WARNING:
                dialog = orderSubscription.warningDialog();
                break;
                
            case SharedDialogId.ORDER_ENTRY_TIF_CHANGE_CONFIRMATION:
                dialog = orderSubscription.createOrderEntryTifConfirmationDialog(entryDataHolder);
                break;
                
            case SharedDialogId.INIT_TRADE_ALERT:
                dialog = createExitDialog(); 
                break;
               
            case SharedDialogId.ALERT_EMAIL_ORDER:
                dialog = createEmailAlertDialog(); 
                break;

            default: 
                dialog = super.onCreateDialog(id); 
                break;
		}
		return dialog;
	}
	
	/**
	 * Only a successful result with data and a nonzero request code is kept. It is applied in
	 * onResumeGuarded, after the form has been rebuilt.
	 */
	@Override protected void onActivityResult (final int requestCode, final int resultCode, final Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if( requestCode != 0 && resultCode == RESULT_OK && data != null) {
	    	wheelEditorResult = data.getExtras().get( "branelia.activity.wheeleditor.result");
	    	pendingRequestCode = requestCode;
	    }
	}
	
	@Override public boolean onKeyDown (final int keyCode, final KeyEvent event) {
		// Only the back key is consumed here; every other key goes to the base class.
		boolean consumed = handleBackKey( keyCode, finishRunnable);
		if( !consumed) return super.onKeyDown(keyCode, event);
		return consumed;
	}
	
	/**
	 * If the user changed any field, the exit confirmation is shown with action as its positive
	 * button; otherwise action runs at once. Returns true only for the back key.
	 */
	private boolean handleBackKey(final int keyCode, final Runnable action) {
	    final boolean debug = sDebugFlag != 0;
		boolean consumed = false;
		if( keyCode == KeyEvent.KEYCODE_BACK) {
			if( entryDataHolder.isChangedByUser()) { 
				setExitAction( action );
				exitDialog.showDialog();
				if( debug) action.run();
			}
			else action.run();
			consumed = true;
		}
		return consumed;
	}
	
	/**
	 * A null action falls back to finishing the screen. The action is also stored on the
	 * subscription, so onPrepareDialog can set it again before the dialog is shown.
	 */
	private void setExitAction(Runnable action) {
		if( action == null ) action = finishRunnable;
		getOrderSubscription().onExitOkAction( action );
		exitDialog.setPositiveButton( L.getString(R.string.order_exit_yes), action); 
		exitDialog.setDefaultAction( action );
	}

	/**
	 * Leaving through navigation goes through the same confirmation as back, but runs navigate
	 * instead of finish.
	 */
	@Override public void navigateAway(Runnable navigate) { handleBackKey(KeyEvent.KEYCODE_BACK, navigate);	}
	
    void onOrderRulesReceived( final OrderRulesResponse rules) {
        // The negative-price setting is applied to the rules before the UI work is posted.
        rules.getPriceRule().allowNegativePrice( isNegativePriceAllowed() );
        runOnUiThread( new Runnable() {
            @Override public void run() {
                if( orderSubscription.orderData().dataAvailable() && orderSubscription.orderData() instanceof AbstractOrderData.StatusRecordOrderData) {
                    entryDataHolder.setOrderTypeFilterIfNeeded(orderSubscription.orderData().getOrderType(), false);
                }
                entryDataHolder.updateFromOrderRules( rules);
                entryDataHolder.updateFormAbstractData( orderSubscription.orderData() );
                entryDataHolder.checkVisibility();
                entryDataHolder.checkLabels();
                // Visible for a new order, or for an existing order whose data has loaded.
                entryDataHolder.setVisible( (orderId == null) || isOrderLoaded() );
                refreshButtons();
            }
        });
    }
    
    /**
     * Combo (BAG) contracts allow negative prices. With no sec type, the conid's combo flag
     * decides; for example, "STK" gives false.
     */
    private boolean isNegativePriceAllowed() {
        final String secType = record().secType();
        if( S.isNull( secType)) return  record().conidExchObj().isCombo();
        return SecType.BAG.key().equals(secType);
    }
	
    /**
     * Called when the order receives an id. It switches the form to edit mode and, if orderId was
     * still null, retitles the header and shows the modify and cancel buttons. User-change marks
     * are reset, so modify stays disabled until the next edit. Finally the trade-alert prompt is
     * offered unless it was suppressed.
     */
    protected void onOrderIdChanged( final Long newOrderId) {
        changedByUserFlags = null;
        entryDataHolder.setOrderEditMode();
        if( orderSubscription.orderData().dataAvailable() && orderSubscription.orderData() instanceof AbstractOrderData.StatusRecordOrderData) {
            entryDataHolder.resetOrderTypeFilterIfNeeded(false);
            entryDataHolder.setOrderTypeFilterIfNeeded(orderSubscription.orderData().getOrderType(), true);
        }
        if( orderId == null) {
            headerAdapter.setCaption( L.getString(R.string.orderStatus) );
            headerAdapter.setDefaultBg();
            showEditMode( newOrderId); 
        }
        entryDataHolder.resetChangedByUser();
        if( isOrderLoaded()) entryDataHolder.updateFormAbstractData( orderSubscription.orderData() );

        refreshButtons();
        if( Suppressible.getDialogHidden(SharedDialogId.INIT_TRADE_ALERT)) return;
        showDialog(SharedDialogId.INIT_TRADE_ALERT);
    }

    protected void refreshButtons() {
	    if( modifyButton != null) {
	        // Modify needs an existing order, rules, an editable form, and either user changes or
	        // an inactive order.
	        modifyButton.setEnabled( (orderId != null) && (entryDataHolder.isChangedByUser() || entryDataHolder.isInactive()) && ( orderSubscription.orderRules() != null) && entryDataHolder.isEditable() );
	    }
	    if( transmitButton != null) {
	        transmitButton.setEnabled( ( orderSubscription.orderRules() != null) && entryDataHolder.isEditable() );
	    }
		if( cancelButton != null) {
            // Cancel needs an order id, available data, and a status that still allows
            // cancellation.
            cancelButton.setEnabled( (( orderId == null) || !orderSubscription.orderData().dataAvailable() || !OrderStatus.cancelationAllowed( (String) orderSubscription.orderData().getOrderStatus() )) ? false : true);
        }
	}
	
	/**
	 * Stores the id and swaps transmit for modify and cancel, then applies the current status if
	 * it is known.
	 */
	private void showEditMode( final Long newOrderId) {
		orderId = newOrderId; 
		entryDataHolder.setOrderEditMode();
		transmitButton.setVisibility( View.GONE);
		modifyButton.setVisibility( View.VISIBLE);
		entryDataHolder.setTransmitButtonText( modifyButton);
		cancelButton.setVisibility( View.VISIBLE);
		if( orderSubscription.orderData().dataAvailable() ) {
		    applyOrderStatus( (String) orderSubscription.orderData().getOrderStatus());
		}
	}

	private void applyOrderStatus(final String status) {
		// A finished order hides all three buttons and locks the form.
		if( OrderStatus.orderDone( status)) {
		    entryDataHolder.setOrderDone();
			transmitButton.setVisibility( View.GONE);
			modifyButton.setVisibility( View.GONE);
			cancelButton.setVisibility( View.GONE);
		}
		// A cancelled order closes the screen after 2000 ms; finishRunnable checks isFinishing, so
		// a repeat run does nothing.
		if( "Cancelled".equals( status)) Timer.runLater("SelfDestructor", 2000, new Runnable() {
		    @Override public void run() { runOnUiThread(finishRunnable); } });  // self-destruction after timeout
	}

	private boolean isOrderLoaded() {
		// True only for an existing order whose data has arrived.
		return (orderSubscription.orderData() != null) && orderSubscription.orderData().dataAvailable() && ( orderId != null);
	}

    protected void refreshContractDetails() {
        // The display mode is computed for the contract's exchange, and the panel is refreshed
        // with it.
        final int mktDataControlFlags = UIUtil.getMktDataShowMode( contractRecord, contractRecord.getExchangeOrListingExchange(), false);
        contractPanel.updateFromRecord( contractRecord, mktDataControlFlags);
        final String desc3 = record().contractDescription3();
        // descriptionView exists only for combo contracts; the description is reversed to match
        // the order side before its tags are removed.
        if( descriptionView == null || S.isNull(desc3) ) return;
        final String reversedDesc = StringUtils.reverseComboDescription3(desc3, orderSide);
        descriptionView.setText( HtmlToText.removeTags( reversedDesc ) );
    }

	private final Runnable updateFromRecordRunnable = new Runnable() { @Override public void run() { refreshContractDetails(); } };

	void refreshFromOrderStatus() { runOnUiThread( refreshStatusRunnable); }

    void clearConfirmPending() { confirmPending = false; }
    
    /**
     * The conflict is stored first so onPrepareDialog can build the dialog message from it.
     */
    protected void onTifConflict( final OrderEntryDataHolder.TifAndCoflictedOrderTypeHolder data ) {
    	orderSubscription.saveTifOrderTypeConflict( data);
    	showDialog( SharedDialogId.ORDER_ENTRY_TIF_CHANGE_CONFIRMATION);
    }

    /**
     * Prompt for the INIT_TRADE_ALERT id. Yes sets up the trading-assistant alert when that
     * feature is allowed, otherwise it opens the email alert dialog. No hides this prompt from
     * then on.
     */
    private SuppressibleDialog createExitDialog() {
        SuppressibleDialog dialog = new SuppressibleDialog(this, SharedDialogId.INIT_TRADE_ALERT, false, false);
        final Runnable exitAction = new Runnable() { @Override public void run() { 
            if( Control.instance().allowedFeatures().allowMobileTradingAssistant()) {
                orderSubscription.setupMtaTradeAlert();
                if( sDebugFlag == 0) return;
            }
            showDialog(SharedDialogId.ALERT_EMAIL_ORDER);
        } };
        dialog.setMessage( L.getWhiteLabeledString(R.string.order_window_recording_status, "${mobileTws}") );
        dialog.setDefaultAction( exitAction );
        dialog.setPositiveButton( L.getString(R.string.order_exit_yes), exitAction); 
        dialog.setNegativeButton( L.getString(R.string.order_exit_no), new Runnable() { @Override public void run() { Suppressible.setDialogHidden( SharedDialogId.INIT_TRADE_ALERT); } });
        return dialog;
    }

    private SuppressibleDialog createEmailAlertDialog() {
        final String email = Config.INSTANCE.email(); 
        // On confirm, creates an any-trade alert for the configured email address; failures are
        // logged and shown as a toast.
        return AlertsDialogFactory.createAlertEmailDialog(this, SharedDialogId.ALERT_EMAIL_ORDER, email, new Runnable() { @Override public void run() {
            final AlertInfo newAlert = AlertInfo.createAnyTradeDefaultAlert(email); 
            final ActivateAlert activateAlert = new ActivateAlert();
            final SendAlert sendAlert = new SendAlert();
            sendAlert.request(true, newAlert, new IAlertRequestResponseListener() {
                @Override public void fail() {
                    S.err("New alert creation failed:" + sendAlert.failureReason() );
                    Toast.makeText(OrderEditActivity.this, sendAlert.failureReason(), Toast.LENGTH_LONG).show();
                }
                @Override public void ok() {
                    if( S.extLogEnabled()) S.log( "New alert creation success");
                    // After the alert is created, the trade-alert prompt is suppressed and
                    // activation follows. Activation sits inside this callback because it needs
                    // the alert id that creation returned.
                    Suppressible.setDialogHidden( SharedDialogId.INIT_TRADE_ALERT);
                    activateAlert.request(sendAlert.alertId(), true, new IAlertRequestResponseListener() {
                        @Override public void fail() {
                            S.err( "[alertId=" + sendAlert.alertId() + ";active=" + "true failed:" + activateAlert.failureReason() ); 
                            Toast.makeText(OrderEditActivity.this, "Activation/Deactivation failed:" + activateAlert.failureReason(), Toast.LENGTH_LONG).show();
                        }
                        @Override public void ok() {
                            if( S.extLogEnabled()) S.log( StringUtils.concatAll( "[alertId=", sendAlert.alertId(), "] Alert status set to " + "active=true") ); 
                        }
                    });
                }
            });
        } });
    }
}
