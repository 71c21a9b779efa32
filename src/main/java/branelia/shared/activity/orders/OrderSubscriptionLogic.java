/*
 * Coordinates the data behind an order-entry screen for a BaseOrderSubscription: the market-data
 * record, a one-off order-rules request, an order-status subscription and a flow that makes sure
 * the MTA alert carries a trade condition. Rules arrive by callback, are cached, and are then
 * either attached to status-based order data or used to build fresh rules-based order data, after
 * which the provider is updated on the UI thread. The hourglass shown while waiting is cleared
 * only once rules exist and any status subscription has a message. m_orderRules, m_orderData,
 * m_orderId and m_statusSubscription are shared by all these paths. recordListener(...) must be
 * set before preBind or subscribe, since both dereference it.
 */
package branelia.shared.activity.orders;

import alerts.AlertInfo;
import alerts.AlertStatus;
import alerts.ConditionType;
import alerts.IAlertRequestResponseListener;
import alerts.SendAlert;

import android.app.Activity;
import android.app.Dialog;

import build.BuildId;

import control.Control;
import control.Record;

import java.util.Iterator;

import mta.MtaAlertDetails;

import orders.AbstractOrderData;
import orders.CancelOrderMessage;
import orders.ICancelOrderProcessor;
import orders.IOrderRulesProcessor;
import orders.OrderRulesCache;
import orders.OrderRulesResponse;
import orders.OrderStatus;
import orders.OrderTypeToken;
import orders.TimeInForce;
import orders.TimeInForceToken;

import branelia.shared.R;
import branelia.shared.activity.alerts.AlertsUtility;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.app.AWorker;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.md.RecordListener;
import branelia.shared.msg.Suppressible;
import branelia.shared.persistent.Config;
import branelia.shared.util.BaseUIUtil;

import utils.ArrayList;
import utils.S;
import utils.StringUtils;

public class OrderSubscriptionLogic {
    /**
     * Id of the pending rules request; cancelled before a new request is sent and reset to null by
     * both the success and the failure callback.
     */
    private String m_requestId;
    private RecordListener m_recordListener;

    private final Record m_record;
    private char m_side;
    private OrderRulesResponse m_orderRules;
    private AbstractOrderData m_orderData;
    /**
     * Size passed into rules-based order data; set through predefindedSize and read only when
     * processOrderRules runs.
     */
    private Integer m_predefinedSize;
    /**
     * Two separate hourglass instances: m_inCancelState is started only by setInCancelState, while
     * m_hourglassState covers waits for rules and status and is the one
     * clearHourglassStateIfNeeded clears.
     */
    protected StatefullSubscription.HourglassState m_inCancelState;
    protected StatefullSubscription.HourglassState m_hourglassState;
    private OrderDoneState m_doneState;
    private UpdateMtaState m_updateMtaAlertState;
    private StatefullSubscription.FailedState m_mtaFailedState;
    
    /**
     * Set once, by the first initStatusSubscription call; while null, a rules failure closes the
     * screen instead of only showing a message.
     */
    private Long m_orderId;
    private IOrderEditProvider m_provider;
    private OrderStatusSubscriptionHolder m_statusSubscription;
    protected final BaseOrderSubscription<?> m_baseOrderSubscription;
    private final IOrderSubscription m_myInterface;
    private OrderEntryDataHolder.TifAndCoflictedOrderTypeHolder m_tifAndConflictedOrderTypeHolder;
    /**
     * Becomes true only after the provider has processed rules on the UI thread with an activity
     * present; nothing here resets it.
     */
    private boolean m_updatedFromOrderRules;
    /**
     * A non-null failure list keeps the summary text on screen as a message state; otherwise the
     * current state is cleared.
     */
    private final ICancelOrderProcessor m_orderCancelProcessor = new ICancelOrderProcessor() {
        @Override public void onOrderCancelled(CancelOrderMessage cancelMessage) {
            String failureList = cancelMessage.failureList();
            String msg = StringUtils.concatAll( "requestCancelOrder OK: ", cancelMessage.text(), ", failureList=", failureList);
            if (S.debugEnabled()) {
                S.debug(msg);
            }
            if (S.isNotNull(failureList)) {
                m_baseOrderSubscription.setMessageState(msg);
            } else {
                m_baseOrderSubscription.clearStateSync(null);
            }
        }

        @Override public void fail(String errorMsg) {
            S.err( "Order cancel failed: "+errorMsg);
            m_baseOrderSubscription.setMessageState( errorMsg);
        }
    };

    
    /**
     * Builds the four state objects up front so later calls can start them, and registers the
     * subscription with the manager; the record listener is not set here and must be supplied
     * separately.
     */
    public OrderSubscriptionLogic(final BaseOrderSubscription<?> baseOrderSubscription, final IOrderSubscription myInterface, IOrderEditProvider provider, final Record record, final char side) {
        m_baseOrderSubscription = baseOrderSubscription;
        m_myInterface = myInterface;
        m_provider = provider;
        m_inCancelState = m_baseOrderSubscription.new CloseActivityHourglass();
        m_hourglassState = m_baseOrderSubscription.new CloseActivityHourglass();
        m_doneState = new OrderDoneState();
        m_updateMtaAlertState = new UpdateMtaState();
        m_mtaFailedState = m_baseOrderSubscription.new FailedState( SharedDialogId.MTA_FAILED, false);
        m_record = record;
        m_side = side;
        SharedFactory.getSubscriptionMgr().setSubscription( m_baseOrderSubscription);
    }
    
    public Record record() { return m_record; }
    
    public RecordListener recordListener() { return m_recordListener; }
    
    public OrderRulesResponse orderRules() { return m_orderRules; }
    
    public ICancelOrderProcessor orderCancelProcessor() { return m_orderCancelProcessor; }
    
    public boolean updatedFromOrderRules() { return m_updatedFromOrderRules; }
    
    public AbstractOrderData orderData() { return m_orderData; }
    
    public void recordListener(RecordListener recordListener) { m_recordListener = recordListener; }
    
    public void predefindedSize(Integer size) { m_predefinedSize = size; }
    
    public void setProvider(IOrderEditProvider provider) { m_provider = provider; }
    
    private static Control control() { return Control.instance(); }
    
    /**
     * Replaces m_orderData with rules-based data; m_orderRules may still be null if this runs
     * before the rules callback.
     */
    public void processOrderRules() {
        m_orderData = new AbstractOrderData.OrderRulesData(m_orderRules, m_predefinedSize, m_side);
    }
    
    /**
     * Only the first call has any effect; later calls are ignored even with a different id. Order
     * data is taken with whatever rules are known now, possibly null, and the rules callback later
     * fills them in. The hourglass is shown only when subscribed, the status record has no message
     * yet and the caller did not force skipping it.
     */
    public void initStatusSubscription(Long orderId, final boolean forceSkipHourglassState) {
        if (m_statusSubscription == null) {
            m_orderId = orderId;
            m_statusSubscription = new OrderStatusSubscriptionHolder(m_myInterface, m_orderId);
            m_baseOrderSubscription.tryToRunInUI( new Runnable() {
                @Override public void run() { m_statusSubscription.restore( m_provider); } // load status
            });
            m_orderData = m_statusSubscription.getOrderData(m_orderRules);
            if ( m_baseOrderSubscription.subscribed() ) {
                // show hourglass while the status record has no message yet
                if ( !m_statusSubscription.statusRecord().messageNotNull() && !forceSkipHourglassState) {
                    setHourglassState();
                }
                m_statusSubscription.subscribe(m_myInterface); // Subscribe to status
            }
        }
    }
    
    /**
     * Example: orderId 101 with parentOrderId 100 subscribes to status on 100, while a null parent
     * or a parent equal to 101 keeps 101. Once m_orderId is set, the id is not switched and
     * initStatusSubscription ignores the call anyway.
     */
    public void initSubmitStatusSubscription(Long orderId, Long parentOrderId, boolean forceSkipHourglassState) {
        Long statusSubscribedOrderId = orderId; // we prfere order Id over parent Id.
        if( m_orderId == null) { // we acnnot change m_orderId after it was set
            if( parentOrderId != null && !S.equals(parentOrderId, orderId) ) { 
                statusSubscribedOrderId = parentOrderId; // use parent order Id instead
                S.log( "Status Subscribtion is starting with Parent ID="+parentOrderId+" instead of Order ID="+orderId, true);
            }
        }
        initStatusSubscription( statusSubscribedOrderId, forceSkipHourglassState);
    }
    
    /**
     * Runs on the UI thread and skips the provider when no activity is attached.
     */
    public void clearTransmitLock() {
        m_baseOrderSubscription.tryToRunInUI(new Runnable() {
            public void run() { 
                if( m_baseOrderSubscription.activity() != null) {
                    m_provider.clearTransmitLock(); 
                }
            }
        });
    }
    
    
    public void saveTifWithConflictedOrderType(OrderEntryDataHolder.TifAndCoflictedOrderTypeHolder tifWithConflictedOrderType) {
        this.m_tifAndConflictedOrderTypeHolder = tifWithConflictedOrderType;
    }
    
    /**
     * Points the listener at the provider's lisenable and pushes the current record once so the
     * bound screen shows current values at once, then restores saved status into the provider.
     */
    public void preBind(final Activity activity) {
        m_recordListener.lisenable( m_provider.getRecordLisenable() );
        m_recordListener.onRecordChanged( m_record);
        if ( m_statusSubscription != null) m_statusSubscription.restore( m_provider);
    }
    
    /**
     * Detaches the listener from the provider and stores status so a later preBind can restore it.
     */
    public void postUnbind(final Activity activity) {
        m_recordListener.lisenable( null);
        if ( m_statusSubscription != null) m_statusSubscription.store();
    }
    
    
    /**
     * Rules are requested only while none are held. Status updates are not resubscribed when the
     * order data already reports a done order; m_orderData is non-null here whenever a status
     * subscription exists, because initStatusSubscription assigns it.
     */
    public void subscribe() {
        if ( m_orderRules == null) subscribeOrderRules( record().conidExch(), m_side);
        m_record.subscribe( m_recordListener);
        if ( m_statusSubscription != null && !( m_orderData.dataAvailable() && OrderStatus.orderDone( (String)m_orderData.getOrderStatus())) ) 
            m_statusSubscription.subscribe(m_myInterface);
        SharedFactory.getSubscriptionMgr().setSubscription( m_baseOrderSubscription);
        S.log("OrderSubscription  subscribed", true);
    }

    public void unsubscribe() {
        m_record.unsubscribe( m_recordListener);
        if ( m_statusSubscription != null) m_statusSubscription.unsubscribe(); 
        S.log( "OrderSubscription  unsubscribed", true);
    }
    
    /**
     * Tears down the record and status subscriptions before setting them up again through
     * subscribe.
     */
    public void resubscribe() {
        unsubscribe();
        subscribe();
    }

    /**
     * No-op runnable handed to setMessageStateAndClose on tablet builds when rules fail before any
     * order exists.
     */
    public Runnable getCloseRunnable() {
        return new Runnable() {
            @Override public void run() {}
        };
    }

    /**
     * Shows the hourglass and drops any earlier pending request so only one rules request is
     * outstanding at a time.
     */
    private void subscribeOrderRules( final String conidExch, final char side) {
        S.log( StringUtils.concatAll( "Requesting rules for conidEx=", conidExch), true);
        setHourglassState();
        control().removeCommand( m_requestId);
        m_requestId = control().requestRules( conidExch, side, new IOrderRulesProcessor() {
            @Override public void onOrderRules(final OrderRulesResponse resp) {
                m_requestId = null;
                S.log( StringUtils.concatAll( "RequestRules OK. conidEx=", conidExch, "; Response: ", resp), true);
                // The response is always cached, but it is applied only when side and conidExch
                // still match this screen's values; otherwise the hourglass is left untouched.
                OrderRulesCache.put( conidExch, resp);
                if ( (side == m_side) && conidExch.equals( record().conidExch()) ) {
                    m_orderRules = resp;
                    // Status-based order data keeps its record and only receives the rules; any
                    // other data is rebuilt from the rules.
                    if ( m_orderData instanceof AbstractOrderData.StatusRecordOrderData) {
                        ((AbstractOrderData.StatusRecordOrderData)m_orderData).rules(m_orderRules); // set available rules to old record.
                    } else {
                        processOrderRules();
                    }
                    m_baseOrderSubscription.tryToRunInUI( new Runnable() {
                        @Override public void run() { 
                            if( m_baseOrderSubscription.activity() != null) {
                                m_provider.processOrderRules( m_orderRules); 
                                m_updatedFromOrderRules = true;
                            }
                        }
                    });
                    clearHourglassStateIfNeeded();
                }
            }
            @Override public void fail(String reason) {
                m_requestId = null;
                S.log( StringUtils.concatAll( "RequestRules FAIL. conidEx=", conidExch, "; Reason: ", reason), true);
                m_baseOrderSubscription.tryToRunInUI( new Runnable() {
                    @Override public void run() {
                        if( m_baseOrderSubscription.activity() != null) {
                            m_provider.checkButtons(); 
                        }
                    }
                });
                // With no order yet the screen has nothing else to show, so the message closes it;
                // with an order the message is shown and the status view stays.
                if ( m_orderId == null) {
                    if ( BuildId.IS_TABLET) {
                        m_baseOrderSubscription.setMessageStateAndClose( reason, getCloseRunnable() );
                    } else {
                        m_baseOrderSubscription.setMessageStateAndClose( reason);
                    }
                } else {
                    m_baseOrderSubscription.setMessageState( reason);
                }
            }
        });
    }

    /**
     * Starts the shared hourglass; in this code it is cleared only through
     * clearHourglassStateIfNeeded.
     */
    public void setHourglassState() {
        m_hourglassState.startAction();
    }

    public void setInCancelState() {
        m_inCancelState.startAction();
    }

    /**
     * The ids are stored before startAction because actionImpl reads them.
     */
    public void setOrderDoneState( final Long orderId, final Long parentOrderId) {
        m_doneState.doneOrderId( orderId);
        m_doneState.doneParentOrderId( parentOrderId);
        m_doneState.startAction();
    }
    
    /**
     * State entered after an order is submitted: its action starts the status subscription with
     * the hourglass skipped, and showing it notifies the provider and then either clears itself or
     * switches to the hourglass.
     */
    private class OrderDoneState extends StatefullSubscription.BaseState {  
        private Long m_doneOrderId;
        private Long m_doneParentOrderId;

        private void doneOrderId( Long orderId) { m_doneOrderId = orderId;}
        private void doneParentOrderId( Long parentOrderId) { m_doneParentOrderId = parentOrderId;}
        
        protected OrderDoneState() { m_baseOrderSubscription.super( false); }
        @Override public void hide() {  }
        
        @Override public void show() { 
            if( m_baseOrderSubscription.activity() != null) {
                m_provider.onOrderSubmited( m_orderId); 
                // If status has already arrived this state is cleared; otherwise the hourglass
                // stays up until the status message comes in.
                if ( m_statusSubscription != null && m_statusSubscription.statusRecord().messageNotNull() ) {
                    m_baseOrderSubscription.clearStateSync(this);
                } else {
                    setHourglassState();
                }
            }
        }
        
        @Override protected void actionImpl() { initSubmitStatusSubscription(m_doneOrderId, m_doneParentOrderId, true); }
    }
    
    /**
     * Checked on the worker thread; both conditions must hold: rules loaded, and either no status
     * subscription or a status message already received. Example: rules loaded but status record
     * still empty leaves the hourglass up.
     */
    public void clearHourglassStateIfNeeded() {
        Runnable r = new Runnable() {
            @Override public void run() {
                if ( m_orderRules != null && (m_statusSubscription == null || m_statusSubscription.statusRecord().messageNotNull() )) {
                    m_hourglassState.clearCurrentState();
                    m_baseOrderSubscription.notifyUI();
                }
            }
        };
        AWorker.instance().addTask(r);
    }

    public void setupMtaTradeAlert() {
        m_updateMtaAlertState.startAction();
    }                    
    
    /**
     * Hourglass state that fetches the MTA alert, makes sure it has a trade condition and saves it
     * only if that changed it.
     */
    private class UpdateMtaState extends StatefullSubscription.HourglassState { 
        private MtaAlertDetails m_mtaAlertDetailsRequest = new MtaAlertDetails();

        public UpdateMtaState() { m_baseOrderSubscription.super(false); }

        @Override protected void doAction() {
            super.doAction();
            AWorker.instance().addTask( new Runnable() {
                @Override public void run() {
                    // The initial trade-alert dialog is marked hidden before the request is sent.
                    Suppressible.setDialogHidden( SharedDialogId.INIT_TRADE_ALERT); 
                    m_mtaAlertDetailsRequest.requestMtaAlert(
                            new IAlertRequestResponseListener() {
                                @Override public void ok() { onMtaRequested(); }
                                @Override public void fail() {
                                    String errMsg = m_mtaAlertDetailsRequest.failureReason();
                                    S.err( "requestMtaAlert FAIL: "+errMsg);
                                    m_mtaFailedState.showMessage(
                                            L.getString( R.string.MTA_ALERT_FAILED), 
                                            errMsg);
                                }
                            }, false);
                }
            });
        }
        
        /**
         * Defaults are applied only for the very first MTA setup, while the initialMtaCreated flag
         * is unset and the fetched alert is inactive.
         */
        protected void onMtaRequested() {
            AlertInfo mtaInfo = m_mtaAlertDetailsRequest.data();
            control().saveMtaDefaultsIfNeeded( mtaInfo);
            final AlertInfo initialMtaInfo = mtaInfo.duplicateForMta();
            S.debug( "  initialMtaCreated="+Config.INSTANCE.initialMtaCreated()+", alert status = "+mtaInfo.status() );
            if ( !Config.INSTANCE.initialMtaCreated() && AlertStatus.isInactive( mtaInfo.status()) ) {
                S.debug( "  this is very first MTA alert - apply defaults..."); 
                m_provider.mTaAdapterApplyDefaults(initialMtaInfo);
                S.debug( "   alert="+initialMtaInfo); 
            }
            // The loop stops at the first trade condition, so later duplicates are not examined.
            AlertInfo.ConditionInfo tradeCondition = null;
            ArrayList conditions = initialMtaInfo.conditions();
            for (Iterator iterator = conditions.iterator(); iterator.hasNext();) {
                AlertInfo.ConditionInfo info = (AlertInfo.ConditionInfo) iterator.next();
                S.debug( "  condition="+info); 
                if ( info.type().intValue() == ConditionType.CONDITION_TRADE.key()) {
                    tradeCondition = info;
                    S.debug( "   got tradeCondition"); 
                    break;
                }
            }
            // Example: conditions [price] become [price bound with OR, trade]; an empty list
            // simply gets the trade condition with no binding.
            if ( tradeCondition == null) {
                if ( !conditions.isEmpty() ) {
                    AlertInfo.ConditionInfo lastCondition = (AlertInfo.ConditionInfo) conditions.get( conditions.size()-1);
                    lastCondition.logicBind( m_provider.constLogicOR());
                }
                S.debug( "  trade condition not found - adding new one...");
                conditions.add( AlertInfo.TRADE_CONDITION);
                S.debug( "   alert="+initialMtaInfo); 
            }
            // Saving happens only when the edited alert differs from the fetched one; otherwise
            // the state is just cleared.
            if ( !AlertsUtility.mtaAlertsEquals(mtaInfo, initialMtaInfo) ) {
                updateMtaAlert( initialMtaInfo);
            } else {
                S.debug( "  alert was NOT changed, nothing to save"); 
                m_baseOrderSubscription.clearStateSync( m_updateMtaAlertState);
            }
        }

        /**
         * An alert without an id is not sent; the state is cleared as if nothing needed saving.
         */
        protected void updateMtaAlert( final AlertInfo initialMtaInfo) {
            Long alertId = initialMtaInfo.id();
            S.debug( "  alert was changed (alertId="+alertId+"), saving..."); 
            if( alertId != null) {
                final SendAlert sendAlert = new SendAlert();
                sendAlert.request( false, initialMtaInfo, new IAlertRequestResponseListener() {
                    @Override public void ok() {
                        S.debug( "send MtaAlert OK"); 
                        // Setting the flag after the first successful save stops later runs from
                        // reapplying defaults.
                        if (!Config.INSTANCE.initialMtaCreated()) Config.INSTANCE.initialMtaCreated(true);
                        m_baseOrderSubscription.clearStateSync(m_updateMtaAlertState);
                    }
                    @Override public void fail() {
                        String errMsg = sendAlert.failureReason();
                        S.err( "send MtaAlert FAILED: '"+errMsg+"' : "+initialMtaInfo );
                        m_mtaFailedState.showMessage(
                                L.getString( R.string.MTA_ALERT_FAILED), 
                                errMsg);
                    }
                });
            } else {
                m_baseOrderSubscription.clearStateSync(m_updateMtaAlertState);
            }
        }
    }
    
    /**
     * Needs saveTifWithConflictedOrderType called first, since the held pair is dereferenced
     * directly. The suggested order type is the first one the TIF supports, or the NULL token when
     * it supports none; format arguments go in the order TIF display name, TIF key, conflicted
     * type name, its short name, suggested type name.
     */
    public String prepareTifOrderTypeConflictMessage() {
        TimeInForce tif = m_tifAndConflictedOrderTypeHolder.requestedTif();
        TimeInForceToken tifToken = tif.token();
        ArrayList supportedOTypesForTIF = tif.supportedOrderTypes();
        OrderTypeToken supportedOrderTypeForTIF = supportedOTypesForTIF.size() > 0 ? 
                (OrderTypeToken) supportedOTypesForTIF.get( 0) : OrderTypeToken.NULL;
        OrderTypeToken conflictedType = m_tifAndConflictedOrderTypeHolder.conflictOrderType();
        return String
                            .format(L.getString(R.string.TIF_IS_NOT_PERMITTED_FOR_ORDER_TYPE),
                                    tifToken.displayName(), tifToken.key(), conflictedType.displayName(),
                                    conflictedType.displayShortName(), supportedOrderTypeForTIF.displayName());
    }
    
    /**
     * Yes and No both pass the stored TIF and order-type pair back to the data holder, differing
     * only in the confirmation flag.
     */
    public Dialog createOrderEntryTifConfirmationDialog(final OrderEntryDataHolder dataHolder) {
        Runnable onYes = new Runnable() {
            public void run() {
                dataHolder.confirmTifChange( m_tifAndConflictedOrderTypeHolder, true);
            }
        };
        Runnable onNo = new Runnable() {
            public void run() {
                dataHolder.confirmTifChange( m_tifAndConflictedOrderTypeHolder, false);
            }
        };
        return BaseUIUtil.createOKCancelDialog(m_provider.getActivity(), prepareTifOrderTypeConflictMessage(),
                L.getDrawable(R.drawable.question), R.string.YES, R.string.NO, onYes, onNo);
    }
}
