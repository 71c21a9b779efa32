/*
 * Drives order entry for one contract and side: it picks the entry settings for the security type,
 * checks the selected price and quantity, and then either shows a confirmation or submits at once.
 * onTrade is the entry point. A confirmation posts its message through a worker task, and its OK
 * button calls back into doTrade with the stored operation. doTrade builds a plain limit or stop
 * order, or a limit parent with stop-loss and/or target children on the opposite side, and hands
 * it to Control with the subscription's submit processor. The account and selected price must be
 * set before trading, since every request reads them.
 */
package branelia.shared.activity.alrafen;

import contract.SecType;

import control.Control;
import control.PriceRule;

import java.util.ArrayList;

import orders.CreateOrderRequest;
import orders.OrderRulesCache;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;
import orders.TimeInForceToken;

import branelia.shared.R;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.app.AWorker;
import branelia.shared.i18n.L;
import branelia.shared.util.BaseUIUtil;

import utils.S;

public class AlraFenOrderEntrySubscriptionLogic {
    /**
     * Operation codes passed to onTrade and doTrade; the last three also add an extra line to the
     * confirmation text.
     */
    protected static final int TRADE_LIMIT = 100;
    protected static final int TRADE_STOP = 101;
    protected static final int TRADE_WITH_TARGET = 102;
    protected static final int TRADE_WITH_BRACKET = 103;
    protected static final int TRADE_WITH_STOP = 104;
    
    private final IAlraFenOrderEntrySubscription m_myInterface;
    private final StatefullSubscription<?> m_baseStateFullSubscription;
    private final ConfirmationMessageState m_confirmationState;

    private final ArrayList<AlraFenEntryConfig> m_configs;
    private final OrderRulesResponse m_orderRules;
    private final AlraFenEntryConfig m_config;
    private String m_account;
    private final String m_conidExch;
    private final String m_toolId;
    private final char m_side;
    /**
     * Stays -1 until selectedPrice(double) is called; onTrade passes it to the interface's
     * validatePrice before any request is built.
     */
    private double m_selectedPrice = -1;
    
    public AlraFenOrderEntrySubscriptionLogic(
            StatefullSubscription<?> baseStateFullSubscription,
            IAlraFenOrderEntrySubscription myInterface, 
            SecType secType, 
            String conidExch,
            String toolId, 
            char side) {
        
        m_myInterface = myInterface;
        m_baseStateFullSubscription = baseStateFullSubscription;
        m_confirmationState = new ConfirmationMessageState();
        
        m_configs = AlraFenEntryConfig.getAlraFenConfigData();
        // The rules are fetched before getConfig runs, because a security type with no stored
        // config gets a new one built from them.
        m_orderRules = OrderRulesCache.get(conidExch);
        m_config = getConfig(secType);
        
        m_conidExch = conidExch;
        m_toolId = toolId;
        m_side = side;
    }

    public void selectedPrice(double p) {
        m_selectedPrice = p;
    }

    public void account(String account) {
        m_account = account;
    }

    public AlraFenEntryConfig config() {
        return m_config;
    }
    
    public ArrayList<AlraFenEntryConfig> configs() {
        return m_configs;
    }
    
    public OrderRulesResponse orderRules() {
        return m_orderRules;
    }
    
    public double selectedPrice() {
        return m_selectedPrice; 
    }

    public String account() {
        return m_account;
    }
    
    /**
     * Returns the first config whose secType equals the type's key; otherwise it builds one from
     * the order rules and appends it to m_configs, so configs() then includes it.
     */
    private AlraFenEntryConfig getConfig(SecType secType) {
        for (AlraFenEntryConfig tmp: m_configs) {
            if (tmp.secType().equals( secType.key() ) ) {
                return tmp;
            }
        }
        
        AlraFenEntryConfig config = new AlraFenEntryConfig(secType, m_orderRules);
        m_configs.add(config);
        
        return config;
    }
    
    /**
     * Nothing happens unless both the price and the quantity pass; validateQuantity reports its
     * own error. With confirmation, the message reads side, quantity, the localized AT text and
     * the price as formatted by the price rule, e.g. side text, 10, AT, 101.25. The operation text
     * follows on a second line when S.isNotNull accepts it.
     */
    public void onTrade(final int operation, boolean withConfirm) {
        final int quantity = m_config.quantity();
        if (m_myInterface.validatePrice(m_selectedPrice) && validateQuantity(quantity)) {
            if (withConfirm) {
                final String operationString = getOperationString(operation);
                PriceRule priceRule = m_orderRules.getPriceRule();
                StringBuilder sb = new StringBuilder(BaseUIUtil.getSideString(m_side))
                        .append(" ").append(quantity)
                        .append(" ").append(L.getString(R.string.AT) )
                        .append(" ").append(priceRule.getPrice(m_selectedPrice).toString())
                        .append(S.isNotNull(operationString) ? "\n" + operationString : "");
                String message = sb.toString();

                m_confirmationState.showConfirmation(message, operation);
            } else {            
                doTrade(operation);
            }
        }
    }

    /**
     * Reads the interface's order rules rather than m_orderRules. A true result from
     * verifyRequiredMultiple is the error case: it sends the lot-size message with the quantity
     * and the required multiple to the submit processor's fail, and returns false.
     */
    protected boolean validateQuantity(int quantity) {
        boolean noerror = true;
        OrderRulesResponse orderRules = m_myInterface.orderRules();
        if (orderRules.verifyRequiredMultiple(quantity)) {
            String err = L.getString(R.string.ORDER_SIZE_NOT_MULTIPLE_LOT_SIZE_ERR, 
                Integer.toString(quantity), orderRules.requiredMultiple().toString() );

            m_myInterface.orderSubmitProcessor().fail(err);
            noerror = false;
        }
        return noerror;
    }

    /**
     * Keeps the pending message and operation so that OK trades exactly what was shown; cancel
     * only releases the transmit lock.
     */
    private class ConfirmationMessageState extends StatefullSubscription.ConfirmationState  {
        private String m_message;
        private int m_operation;
        
        public ConfirmationMessageState() {
            m_baseStateFullSubscription.super();
        }

        @Override
        protected String message() {
            return m_message;
        }
        
        public void showConfirmation(final String msg, final int operation) {
            // Message and operation are assigned inside the worker task, just before the state is
            // set up and the UI is notified, so the dialog reads this request's values.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    m_message = msg;
                    m_operation = operation;
                    setupCurrentState();
                    m_baseStateFullSubscription.notifyUI();
                }
            };
            AWorker.instance().addTask(r);
        }

        @Override
        protected void onCancel() {
            m_myInterface.clearTransmitLock();
        }

        @Override
        protected void onOk() {
            doTrade(m_operation);
        }
    }
    
    /**
     * Enters the transmit state before submitting; the switch sends each TRADE_ code to its
     * builder.
     */
    private void doTrade(int operation) {
        m_myInterface.setInTransmitState();
        switch (operation) {
            case TRADE_LIMIT: onTradeLimit(); break;
            case TRADE_STOP: onTradeStop(); break;

            case TRADE_WITH_TARGET: onTradeWithTarget(); break;
            case TRADE_WITH_BRACKET: onTradeWithBracket(); break;
            case TRADE_WITH_STOP: onTradeWithStop(); break;
        }
    }

    //-OTO order creation----------------------------------------------------------------------------------------------------------------
    protected void onTradeWithTarget() {
        // The current time in milliseconds becomes the parent's local id, and each child carries
        // it as parentOrderId to link it to the parent.
        String localOrderId = Long.toString(System.currentTimeMillis() );
        CreateOrderRequest parent = createBasicOrderRequest(OrderTypeToken.LIMIT, localOrderId);
        parent.addChild(createTargetOrderRequest(localOrderId) );
        
        Control.instance().submitOrder(parent, m_myInterface.orderSubmitProcessor());
    }
    
    protected void onTradeWithBracket() {
        String localOrderId = Long.toString(System.currentTimeMillis() );
        CreateOrderRequest parent = createBasicOrderRequest(OrderTypeToken.LIMIT, localOrderId);
        // The stop-loss child is added before the target child.
        parent.addChild(createStopLossOrder(localOrderId) );
        parent.addChild(createTargetOrderRequest(localOrderId) );

        Control.instance().submitOrder(parent, m_myInterface.orderSubmitProcessor());
    }
    
    
    protected void onTradeWithStop() {
        String localOrderId = Long.toString(System.currentTimeMillis() );
        CreateOrderRequest parent = createBasicOrderRequest(OrderTypeToken.LIMIT, localOrderId);
        parent.addChild(createStopLossOrder(localOrderId) );
        
        Control.instance().submitOrder(parent, m_myInterface.orderSubmitProcessor());
    }
    
    /**
     * Plain orders get no local id and no children.
     */
    protected void onTradeLimit() {
        Control.instance().submitOrder( createBasicOrderRequest(OrderTypeToken.LIMIT, null), m_myInterface.orderSubmitProcessor() );
    }
    
    protected void onTradeStop() {
        Control.instance().submitOrder( createBasicOrderRequest(OrderTypeToken.STOP, null), m_myInterface.orderSubmitProcessor() );
    }
    
    
    /**
     * The stop sits away from the entry, against the position: buying at 100 with stopOffset 2
     * gives 98, and selling gives 102. Only STOP_LIMIT gets a limit, offset once more from the
     * stop, e.g. 98 with stopLimitOffset 0.5 gives 97.5; other types get 0.0.
     */
    private CreateOrderRequest createStopLossOrder(String parentOrderId) {
        double stopPrice = correctPrice(m_side, m_selectedPrice, m_config.stopOffset() );
        OrderTypeToken stopType = OrderTypeToken.getByKey(m_config.stopType() );
        double stopLimitPrice = stopType == OrderTypeToken.STOP_LIMIT ? 
                correctPrice(m_side, stopPrice, m_config.stopLimitOffset() ) :
                    0.0;
        
        return createBasicOrderRequest(stopType, getChildSide(), stopLimitPrice, stopPrice, null, parentOrderId);
    }


    /**
     * targetOffset is negated, so the target lies on the profitable side: buying at 100 with
     * offset 2 gives 100 - (-2) = 102.
     */
    private CreateOrderRequest createTargetOrderRequest(String parentOrderId) {
        double limitPrice = correctPrice(m_side, m_selectedPrice, m_config.targetOffset() * -1);
        return createBasicOrderRequest(OrderTypeToken.LIMIT, getChildSide(), limitPrice, 0.00, null, parentOrderId);
    }

    /**
     * Parent orders use the entry side and pass the selected price as both the limit and the stop.
     */
    private CreateOrderRequest createBasicOrderRequest(OrderTypeToken orderType, String localOrderId) {
        return createBasicOrderRequest(orderType, m_side, m_selectedPrice, m_selectedPrice, localOrderId, null);
    }

    /**
     * Children take the opposite side; any side other than 'B' maps to 'B'.
     */
    private char getChildSide() {
        return m_side == 'B' ? 'S' : 'B';
    }
    
    /**
     * Every request shares the account, contract, configured quantity, tool id, DAY time in force
     * and Boolean.FALSE as the last argument.
     */
    private CreateOrderRequest createBasicOrderRequest(OrderTypeToken orderType, char side, 
        double limit, double stop, String localOrderId, String parentOrderId) {
        return CreateOrderRequest.createBasicOrderRequest(
            m_account, m_conidExch, m_config.quantity(), m_toolId, 
            orderType, side, limit, stop, 
            localOrderId, parentOrderId, 
            TimeInForceToken.DAY.key(), 
            Boolean.FALSE);
    }

    /**
     * 'B' subtracts the offset; any other side adds it.
     */
    private static double correctPrice(char side, double basePrice, double offset) {
        return side == 'B' ? basePrice - offset : basePrice + offset;
    }

    /**
     * Limit and stop trades, and any unknown code, yield an empty string.
     */
    private static String getOperationString(int operation) {
        String result;
        
        switch (operation) {
        case TRADE_WITH_TARGET: result = L.getString(R.string.WITH_TARGET); break; 
        case TRADE_WITH_BRACKET: result = L.getString(R.string.WITH_BRACKET); break;
        case TRADE_WITH_STOP: result = L.getString(R.string.WITH_STOP); break;
        default:
            result = "";
        }
        return result;
    }
    
}
