/*
 * Holds the trade list for the currently selected account and keeps it in step with trades
 * replies. subscribeData clears the list and requests trades with flags(). Each reply is applied
 * in the event thread: a first (snapshot) message replaces the list and later messages append to
 * it. The list is then re-sorted with the current comparator and the change listener is notified.
 * Selecting another account unsubscribes and subscribes again. Subclasses supply the event-thread
 * dispatch and message display, and the view uses needRecreation and recreated() to decide when to
 * rebuild fully.
 */
package amc.datamodel.trades;

import account.Account;
import account.IAccountListener;

import amc.NamedRunnable;

import control.Control;

import trades.ITradesProcessor;
import trades.TradesCommand;
import trades.TradesReplyMessage;

import utils.ArrayList;
import utils.DefaultSorter;
import utils.IComparator;
import utils.S;
import utils.StringUtils;

public abstract class TradesDataModel {

    /**
     * Sent with every subscribe request unless a subclass overrides flags().
     */
    private static final int FLAGS  = 360479;

    private ArrayList m_tradesList = new ArrayList();
    
    /**
     * Set by comparatorChanged, recomputed on every reply, and cleared by recreated(), which the
     * view calls after rebuilding.
     */
    private boolean m_needRecreation; 
    private DefaultSorter m_sorter = new DefaultSorter();
    private IComparator m_comparator;
    /**
     * False from subscribeData until a reply or failure arrives, and reset again by the
     * unsubscribe reply.
     */
    private boolean m_responceReceived;
    private boolean m_subscribed;
    
    /**
     * Id of the outstanding request command; each new request removes the previous one first, so
     * at most one id is held.
     */
    private String m_requestId;
    private Runnable m_changeListener;
    
    private ITradesProcessor m_tradesProcessor = new ITradesProcessor() {
        
        @Override
        public void onTrades(final TradesReplyMessage message) {
            if (S.debugEnabled()) {
                S.debug(StringUtils.concatAll("requestTrades.OK: ", message));
            }
            
            runInEventThread(
                    new NamedRunnable("TradesTableModel.onTrades") {
                        public void run() {
                            m_responceReceived = true;
                            boolean snapshot = message.first();
                            ArrayList trades = message.trades();
                            
                            if (snapshot) {
                                m_tradesList.removeAllElements();
                            }

                            // Example: the list is empty and a non-snapshot message brings 3
                            // trades, so recreation is needed; the list already holds 5 and 2 more
                            // arrive, so the flag becomes false.
                            m_needRecreation = snapshot || (m_tradesList.size() == 0 && trades.size() > 0);  
                            m_tradesList.addAll(trades);
                            update();
                        }
                    });
        }
        
        @Override
        public void fail(String reason) {
            // Failure is handled on the calling thread and leaves the list as it was.
            m_responceReceived = true;
            String msg = "requestTrades.fail: " + reason;
            S.warning(msg);
            showMsg(msg);
        }
    };
    
    private final IAccountListener m_accountListener = new IAccountListener() {
        
        @Override
        public void accountSelected(Account account) {
            runInEventThread(
                    new Runnable() {
                     @Override
                     public void run() {
                         resubscribe();
                     }
            });
        }
    };
    
    public TradesDataModel() {
        // Registered for the object's lifetime; destroy() must be called to remove the listener
        // again.
        control().addAccountListener(m_accountListener );
    }
    
    public boolean needRecreation() {
        return m_needRecreation;
    }
    
    public ArrayList tradesList() {
        return m_tradesList;
    }
    
    public boolean responceReceived() {
        return m_responceReceived;
    }
    
    public void recreated() {
        m_needRecreation = false;
    }
    
    public void changeListener(Runnable changeListener) {
        m_changeListener = changeListener;
    }
    
    protected int flags() {
        return FLAGS;
    }
    
    private static Control control() {
        return Control.instance();
    }
    
    protected abstract void runInEventThread(Runnable task);
    
    public void destroy() {
        control().removeAccountListener(m_accountListener);
    }
    
    protected void resubscribe() {
        unsubscribeData();
        subscribeData();
    }
    
    /**
     * Sorts in place when a comparator is set, otherwise keeps arrival order, then always
     * notifies.
     */
    private void update() {
        if (m_comparator != null) {
            m_sorter.sort(m_tradesList, m_comparator);
        }
        fireTableChanged(); 
    }
    
    protected void fireTableChanged() {
        runInEventThread(new NamedRunnable("TradesTableModel.fireTableChanged()") {
            
            @Override
            public void run() {
                if (m_changeListener != null) {
                    m_changeListener.run();
                }
            }
        });
    }
    
    public void subscribeData() {
        if (!m_subscribed) {
            // The list is cleared and the change fired even when no account is selected;
            // m_subscribed then stays false, so a later call tries again.
            m_responceReceived = false;
            m_tradesList.removeAllElements();
            fireTableChanged();
            
            Account currentAccount = control().account();
            if (currentAccount != null) {
                requestTrades(currentAccount.account(), flags(), m_tradesProcessor);
                m_subscribed = true;
            }
        }
    }

    private void requestTrades(String account, int flags, ITradesProcessor tradesProcessor) {
        control().removeCommand(m_requestId);
        m_requestId = control().requestTrades(account, flags, tradesProcessor);
    }
    
    public void unsubscribeData() {
        if (m_subscribed) {
            // Unsubscribing is sent as a trades request with a null account and flags 0. When it
            // replies or fails, its processor drops the command recorded in m_requestId, clears
            // that id and unsets the trades command.
            requestTrades(null, 0, new ITradesProcessor() {
                
                @Override
                public void onTrades(TradesReplyMessage message) {
                    if (S.debugEnabled()) {
                        S.debug(StringUtils.concatAll("requestTrades.unsubscribe.OK: ", message));
                    }
                    
                    m_responceReceived = false;
                    clean();
                }

                @Override
                public void fail(String reason) {
                    m_responceReceived = false;
                    clean();
                    String msg = "unsubscribeTrades.fail: " + reason;
                    S.err(msg);
                    showMsg(msg);
                }
                
                protected void clean() {
                    control().removeCommand(m_requestId);
                    m_requestId = null;
                    control().unsetCommand(new TradesCommand(null));
                }
            });
            
            // Cleared at once rather than on the reply, so an immediate subscribeData, as in
            // resubscribe, sends a new request.
            m_subscribed = false;
        }
    }

    protected abstract void showMsg(String msg);
    
    public void comparatorChanged(IComparator comparator) {
        // A new ordering needs a full rebuild, so recreation is forced before re-sorting; a null
        // comparator leaves the current order.
        m_needRecreation = true;
        m_comparator = comparator;
        update();
    }
}
