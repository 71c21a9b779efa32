/*
 * Holds the screen states for the table subscription and runs order cancellation. The table model
 * calls cancelConfirmationState().cancelOrders, which shows a yes/no prompt. OK hands the order
 * ids to CancelOrdersState, which cancels them one request at a time. When the list is empty, it
 * shows any collected failures or clears itself. The hourglass, error state and model are created
 * once here and exposed through accessors.
 */
package branelia.shared.activity.alrafen;

import control.Control;

import orders.CancelOrderMessage;
import orders.ICancelOrderProcessor;

import branelia.shared.R;
import branelia.shared.activity.base.StatefullSubscription;

import utils.ArString;
import utils.S;
import utils.StringUtils;

public class AlraFenSubscriptionLogic  {
    private final IAlraFenSubscription m_myInterface;
    private final StatefullSubscription<?> m_baseStateFullSubscription;
    private final CancelConfirmation m_cancelConfirmationState;
    private final CancelOrdersState m_cancelState;
    private final StatefullSubscription.UserMessageState m_messageState;
    private final StatefullSubscription.SyncMessageState m_errorMessageState;
    
    private final StatefullSubscription.NonModalHourglassState m_hourglassState;

    /**
     * Set and read only through the accessors below; 0 until set.
     */
    private long m_lastMovement = 0;
    private final AlraFenTableModel m_model;


    public AlraFenSubscriptionLogic(StatefullSubscription<?> baseStateFullSubscription, 
            IAlraFenSubscription myInterface, String conidExch) {
        m_myInterface = myInterface;
        m_baseStateFullSubscription = baseStateFullSubscription;
        m_cancelConfirmationState = new CancelConfirmation();
        m_cancelState = new CancelOrdersState();
        m_messageState = m_baseStateFullSubscription.new UserMessageState();
        m_errorMessageState = m_baseStateFullSubscription.new SyncMessageState();
        m_hourglassState = m_baseStateFullSubscription.new NonModalHourglassState(true, m_myInterface.finishActivityTask() );
        m_model = new AlraFenTableModel(m_myInterface, conidExch);
    }

    public void lastMovement(long t) {
        m_lastMovement = t;
    }
    
    public long lastMovement() {
        return m_lastMovement;
    }
    
    public AlraFenTableModel model() {
        return m_model;
    }
    
    public StatefullSubscription.NonModalHourglassState hourglassState() {
        return m_hourglassState;
    }
    
    public StatefullSubscription.SyncMessageState errorMessageState() {
        return m_errorMessageState;
    }
    
    public CancelConfirmation cancelConfirmationState() {
        return m_cancelConfirmationState;
    }
    
    
    public class CancelConfirmation extends StatefullSubscription.ConfirmationState {
        private ArString m_orders;

        /**
         * With more than one order, the third button reads ORDERS and onDiscard opens live orders.
         * For one order it is set back to the Integer.MAX_VALUE value the constructor passes.
         */
        public void cancelOrders(String message, ArString orders) {
            m_orders = orders;
            
            discardTextId( m_orders.size() > 1 ? R.string.ORDERS : Integer.MAX_VALUE); 
            showMessage(message);
        }
        
        public CancelConfirmation() {
            m_baseStateFullSubscription.super(R.string.YES, R.string.NO, Integer.MAX_VALUE);
        }

        /**
         * Declining leaves the orders untouched.
         */
        @Override
        protected void onCancel() {
        }

        @Override
        protected void onDiscard() {
            m_myInterface.provider().openLiveOrders();
        }

        @Override
        protected void onOk() {
            m_cancelState.cancelOrders(m_orders);
        }
    }


    /**
     * Cancels the listed orders one after another and keeps the failures for one final message.
     */
    private class CancelOrdersState extends StatefullSubscription.HourglassState {
        private ArString m_orders;
        private StringBuffer m_messages = new StringBuffer();
        
        public CancelOrdersState() {
            m_baseStateFullSubscription.super(true, m_myInterface.finishActivityTask() );
        }
        
        /**
         * The separator goes only between messages, never before the first.
         */
        protected void addMessage(String msg) {
            if (m_messages.length() > 0) {
                m_messages.append("\\n");
            }
            
            m_messages.append(msg);
        }
        
        /**
         * Clears earlier messages and strips a trailing "/P" from each id in place, e.g. "12345/P"
         * becomes "12345", because each id is later parsed as a long.
         */
        public void cancelOrders(ArString orders) {
            startAction();
            m_orders = orders;
            m_messages.setLength(0);
            for (int i=0; i<m_orders.size(); i++) {
                String order = m_orders.getString(i);
                if ( order.endsWith("/P") ) { 
                    order = order.substring(0, order.length() - "/P".length() );
                    m_orders.setElementAt(order, i);
                }
            }

            sendCancelRequest();
        }
        
        private void sendCancelRequest() {
            // Always takes the head of the list; the response handler removes that id, so the next
            // call picks the following one.
            final String order = m_orders.getString(0);
            ICancelOrderProcessor processor = createProcessor(order);
            CancelOrderMessage request = CancelOrderMessage.createRequest(null, new Long( Long.parseLong(order) ), null);
            Control.instance().requestCancelOrder(request, processor);
        }

        private ICancelOrderProcessor createProcessor(final String orderId) {
            return new ICancelOrderProcessor() {
                @Override
                public void onOrderCancelled(CancelOrderMessage confirmation) {
                    // A confirmation with a failure list that S.isNotNull accepts is kept as a
                    // message, like a failed request; otherwise it is only logged when debugging
                    // is on.
                    String failureList = confirmation.failureList();
                    String msg = StringUtils.concatAll("Cancel Order OK: ", confirmation.text(), ", failureList=", failureList);
                    if (S.debugEnabled() ) {
                        S.debug(msg);
                    }
                    
                    if ( S.isNotNull(failureList) ) {
                        addMessage(msg); // put message to the list
                    }
                    
                    onResponse();
                }

                @Override
                public void fail(String reason) {
                    S.err("Order cancel failed: " + reason);
                    addMessage(reason); // put error message to the list
                    
                    onResponse();
                }

                // Removing the captured id before checking the list keeps the requests strictly
                // serial. After the last response, a non-empty message buffer goes to the user
                // message state; otherwise this state is cleared.
                private void onResponse() {
                    m_orders.remove(orderId);
                    if ( m_orders.isEmpty() ) {
                        if ( m_messages.length() > 0) {
                            m_messageState.showMessage( m_messages.toString() );
                        } else {
                            m_baseStateFullSubscription.clearStateSync(CancelOrdersState.this);
                        }
                    } else {
                        sendCancelRequest();
                    }
                }
            };
        }
    }
}
