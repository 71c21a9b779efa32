/*
 * Keeps one account's positions in memory and fans portfolio events out to registered listeners.
 * requestPortfolio sends a request through Control with a PortfolioProcessor attached. The first
 * reply carries the request id and replaces the whole position vector. Later unsolicited replies
 * each carry one position, which is either merged into the stored vector or removed from it.
 * Listeners are told after each change. When the last listener is removed, a request with a null
 * account is sent and the listener list is dropped.
 */
package portfolio;

import account.Account;

import control.Control;

import java.util.Vector;

import messages.tags.FixTag;
import messages.tags.FixTags;

import utils.ListenersList;
import utils.S;
import utils.StringUtils;

public class Portfolio {

    /**
     * Null until the first listener is added, and set back to null when the last one is removed,
     * so every notify helper checks for null first.
     */
    private ListenersList m_listeners;
    /**
     * Null until the first full reply arrives; while it is null, incremental updates are ignored.
     * Each full reply replaces the whole vector.
     */
    private Vector m_positions;
    private final Account m_account;
    /**
     * Set only at construction; requestPortfolio and removePortfolioListener use their own flag
     * argument rather than this field.
     */
    private boolean m_fxPortfolio;

    public Vector positions () { return m_positions; }
    public Account account () { return m_account; }
    public boolean fxPortfolio () { return m_fxPortfolio; }

    public Portfolio (Account account, boolean fxPortfolio) {
        m_account = account;
        m_fxPortfolio = fxPortfolio;
    }

    public void addPortfolioListener (IPortfolioListener portfolioListener) {
        if (m_listeners == null)
            m_listeners = new ListenersList();
        m_listeners.addElement(portfolioListener);
    }

    /**
     * Callers must have added a listener first, because m_listeners is used here without a null
     * check. When the list becomes empty, the request sent with a null account only logs its
     * result, and the list is then discarded so that the next add starts a new one.
     */
    public void removePortfolioListener (IPortfolioListener portfolioListener, boolean fxPortfolio) {
        m_listeners.removeElement(portfolioListener);
        if (m_listeners.isEmpty()) {
            if (S.extLogEnabled())
                S.log("Portfolio[" + m_account + "] no more listeners - unsubscribing...");
            Control.instance ().requestPortfolio (null,
                    new IPortfolioProcessor() {
                        @Override
                        public void onPortfolio (PortfolioReplyMessage portfolioReplyMessage) {
                            if (S.extLogEnabled())
                                S.log (StringUtils.concatAll ("Portfolio[", m_account, "].unsubscribe OK: ", portfolioReplyMessage));
                        }
                        @Override
                        public void fail (String failText) {
                            if (S.extLogEnabled())
                                S.log (StringUtils.concatAll ("Portfolio[", m_account, "].unsubscribe fail: ", failText));
                        }
                    }, fxPortfolio);
            m_listeners = null;
        }
    }

    /**
     * Cached positions go to listeners synchronously before the new request is sent, so they get
     * data at once and then again when the reply lands. Each call attaches a fresh
     * PortfolioProcessor.
     */
    public void requestPortfolio (boolean fxPortfolio) {
        if (m_positions != null)
            notifyListenersOnPortfolio();
        Control.instance ().requestPortfolio (m_account, new PortfolioProcessor (), fxPortfolio);
    }

    private void notifyListenersOnPortfolio() {
        if (m_listeners != null) {
            m_listeners.notifyListeners(new ListenersList.IListenerAction() {
                @Override
                public void doAction(Object listener) {
                    ((IPortfolioListener) listener).onPortfolio (Portfolio.this);
                }
            });
        }
    }

    private void notifyListenersOnUpdate (final Position position) {
        if (m_listeners != null) {
            m_listeners.notifyListeners(new ListenersList.IListenerAction() {
                @Override
                public void doAction(Object listener) {
                    ((IPortfolioListener) listener).onPositionChanged (Portfolio.this, position);
                }
            });
        }
    }

    private void notifyListenersOnRemoved (final Position position) {
        if (m_listeners != null) {
            m_listeners.notifyListeners(new ListenersList.IListenerAction() {
                @Override
                public void doAction(Object listener) {
                    ((IPortfolioListener) listener).onPositionRemoved (Portfolio.this, position);
                }
            });
        }
    }

    private void notifyFailListeners (final String failText) {
        if (m_listeners != null) {
            m_listeners.notifyListeners(new ListenersList.IListenerAction() {
                @Override
                public void doAction(Object listener) {
                    ((IPortfolioListener) listener).fail (failText);
                }
            });
        }
    }

    /**
     * Routes replies for one request: full snapshots replace m_positions, and single-position
     * updates are merged or removed.
     */
    private class PortfolioProcessor implements IPortfolioProcessor {
        @Override
        public void fail(String failText) {
            S.err("PortfolioProcessor.fail(): " + failText);
            notifyFailListeners (failText);
        }

        @Override
        public void onPortfolio(PortfolioReplyMessage portfolioReplyMessage) {
            // response() is true only when the reply carries a request id, which marks the full
            // answer to this request rather than a pushed update.
            if (portfolioReplyMessage.response()) {
                m_positions = portfolioReplyMessage.positions();
                notifyListenersOnPortfolio();
            }
            else {
                if (m_positions != null) {
                    Vector msgPositions = portfolioReplyMessage.positions();
                    // Only updates with exactly one position are applied; an update with zero or
                    // several positions changes nothing and notifies nobody.
                    if (msgPositions.size() == 1) {
                        Position change = (Position) msgPositions.elementAt(0);
                        // an update carrying only the conidex tag means the position was removed
                        if (change.tags().size() == 1) {
                            String conidex = FixTags.CONIDEX.get(change);
                            // Returns null when no stored position has this conidex, and listeners
                            // then receive that null as the removed position.
                            Position removed = onPositionRemoved (conidex);
                            notifyListenersOnRemoved(removed);
                        }
                        else {
                            onPositionChanges (change);
                            notifyListenersOnUpdate(change);
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear scan that returns the first position whose conidex matches, or null. m_positions must
     * be non-null here.
     */
    protected Position findPosition (String conidex) {
        Position position;
        for (int i = 0, size = m_positions.size(); i < size; i++) {
            position = (Position) m_positions.elementAt(i);
            String oldConidEx = FixTags.CONIDEX.get(position);
            if (S.equals(oldConidEx, conidex))
                return position;
        }
        return null;
    }

    protected Position onPositionRemoved (String conidex) {
        if (S.extLogEnabled())
            S.log (StringUtils.concatAll (" onPositionRemoved() conidex=", conidex));

        Position position = findPosition(conidex);
        if (position != null)
            m_positions.removeElement(position);

        return position;
    }

    /**
     * An unknown conidex appends the update as a new position. A known one is merged: tags missing
     * from the update are taken from the stored position, and the update object replaces the
     * stored one.
     */
    protected void onPositionChanges (Position newPosition) {
        String conidex = FixTags.CONIDEX.get(newPosition);
        Position position = findPosition(conidex);
        if (position == null) {
            if (S.extLogEnabled())
                S.log (" onPositionChanges() position added conidex=" + conidex);

            m_positions.addElement(newPosition);
        }
        else {
            // carry over tags missing from the incremental update
            Vector oldTags = position.tags();
            int num = oldTags.size();
            for (int i = 0; i < num; i++) {
                FixTag oldTag = (FixTag) oldTags.elementAt(i);
                FixTags.FixTagDescription tagDescription = oldTag.tagDescription();
                FixTag newTag = newPosition.get(tagDescription);
                if (newTag == null) {
                    newPosition.add(oldTag);
                }
            }
            // Removing and re-adding moves the updated position to the end. For example, with [A,
            // B, C] an update to A gives [B, C, A].
            m_positions.removeElement(position);
            m_positions.addElement(newPosition);
            // Fires only on the transition from not halted to halted. The old object's conid and
            // symbol are used; it shares the same conidex as the update.
            if (newPosition.halted() && !position.halted())
                Control.instance().onContractHalted (position.conid(), position.symbol());
        }
    }
}
