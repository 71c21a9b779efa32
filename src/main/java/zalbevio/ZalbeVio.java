/*
 * Keeps a client-side, server-paged view of one account's portfolio positions and passes every
 * change on to registered IUPortfolioListener objects. requestPortfolio must be called first: it
 * builds a fresh Storage and ZalbeVioMainProcessor and sends the subscribe message through
 * Control. Move, sort, search and account-data calls are refused until then, and again after the
 * last listener is removed. Replies arrive in the processor's onPortfolio, which waits for the
 * first snapshot, checks generation ids and, on a gap, requests a full sync and drops messages
 * until it comes. It then changes Storage and notifies listeners with copies of positions. Storage
 * holds one slot per list row but data only for rows the server sent, and marks a "live" band that
 * runs one viewport height before and after the viewport.
 */
package zalbevio;

import account.Account;
import account.AccountDataMktWrapper;

import control.Control;

import java.util.Hashtable;

import lang.CL;

import messages.tags.FixTags;

import portfolio.Position;

import utils.ArrayList;
import utils.ListenersList;
import utils.S;
import utils.StringUtils;
import utils.Timer;

////////////////////////////////////////////////////////////////////
// Async portfolio
////////////////////////////////////////////////////////////////////
public class ZalbeVio {
   
    /**
     * Delay passed to Timer.runLater before a non-forced viewport move is sent; a newer move
     * request cancels the pending one, so quick scrolling sends only the last position.
     */
    private static final int MOVE_VIEWPORT_REQUEST_DELAY = 100;
    
    /**
     * Pending delayed viewport-move task, or null; stopped on every new move request and on
     * unsubscribe.
     */
    private Timer m_moveViewPortTimer;
    private ZalbeVioType m_potfolioType;
    
    private final Account m_account;
    private ListenersList m_listeners;
    
    /**
     * Subscribe message from the last requestPortfolio; non-null means subscribed, and move, sort,
     * search and account-data calls check it before doing anything.
     */
    private ZalbeVioMessage m_message;
    private Storage m_storage;
    private ZalbeVioMainProcessor m_processor;
    /**
     * Last sort sent; requestFullSynch reuses it together with m_reverseSort so a full sync keeps
     * the user's order.
     */
    private ZalbeVioSorting m_sortingType;
    private boolean m_reverseSort;
    private AccountDataMktWrapper m_accountMktDataWrapper;
    /**
     * Id that Control returned for the most recent message; sendPortfolioCommand removes it before
     * each send, so only the latest request's command stays registered.
     */
    private String m_requestId;
    
    /**
     * Viewport position of the last move message actually sent; a forced move to this same
     * position goes through the delayed path instead of being sent again at once.
     */
    private int m_lastMoveViewportRequested;
    
    public ArrayList positions() {
        return m_storage.positions();
    }
    
    public Account account() {
        return m_account;
    }
    
    public ZalbeVioType portfolioType() {
        return m_potfolioType;
    }
    
    private static Control control() {
        return Control.instance();
            
    }
    
    /**
     * A null account is logged with a stack trace but still accepted; requestPortfolio then sends
     * a null account id.
     */
    public ZalbeVio(Account account, ZalbeVioType type) {
        if (account == null) {
            S.err("Attempt to create ZalbeVio with null account", 
                new Exception("Trace"));
        }
        m_account = account;
        m_potfolioType = type;
    }
    
    /**
     * The listener list is created lazily on first add, which is why every notify method checks it
     * for null.
     */
    public void addPortfolioListener(IUPortfolioListener listener) {
        if (m_listeners == null) {
            m_listeners = new ListenersList();
        }
        m_listeners.addElement(listener);
    }
    
    public void removePortfolioListener(IUPortfolioListener listener) {
        if (m_listeners == null) {
            S.warning("removePortfolioListener() : m_listeners == null");
            return;
        } 
        m_listeners.removeElement(listener);
        // Removing the last listener tears the whole subscription down, so a later subscription
        // needs a new requestPortfolio call.
        if (m_listeners.isEmpty()) {
            if (S.extLogEnabled()) {
                S.log("ZalbeVio[" + m_account 
                    + "] no more listeners - unsubscribing...");
            }
            // Replies to the unsubscribe request go to this processor, which only logs them, so
            // they never reach Storage or the listeners.
            IUPortfolioProcessor unsubProcessor = new IUPortfolioProcessor() {
                public void onPortfolio(ZalbeVioReplyMessage msg) {
                    if (S.extLogEnabled()) {
                        S.log(StringUtils.concatAll("ZalbeVio[", m_account, 
                            "].unsubscribe OK: ", msg));
                    }
                }
                public void fail(String err) {
                    if (S.extLogEnabled()) {
                        S.log(StringUtils.concatAll("ZalbeVio[", m_account, 
                            "].unsubscribe fail: ", err));
                    }
                }
            };
            // Clearing the snapshot flag makes the main processor ignore any late replies until a
            // new snapshot arrives.
            m_processor.resetState();
            if (m_moveViewPortTimer != null) {
                m_moveViewPortTimer.stopTimer();
            }
            // The unsubscribe is sent as a portfolio request with a null account, data mask -1 and
            // zero rows, through the same path as a subscribe.
            requestPortfolioInt(null, -1, 0/*rows*/, 0/*vPos*/, null, null, false, null, null, unsubProcessor);
            // With m_message null, requestMoveViewport, requestSortingChange, requestSymbolSearch
            // and subscribeAccountData all log an error and return.
            m_message = null;
            m_lastMoveViewportRequested = 0;
            if (m_accountMktDataWrapper != null) {
                m_accountMktDataWrapper.unsubscribe();
            }
            // By now m_requestId holds the id of the unsubscribe request just sent, so that
            // command is the one removed here.
            control().removeCommand(m_requestId);
            m_requestId = null;
            control().unsetCommand(new ZalbeVioCommand(null));
        }
    }
    
    /**
     * Re-sends the current market-data values to the wrapper's listener; does nothing before
     * account data has been subscribed.
     */
    public void forceAccountDataNotify() {
        AccountDataMktWrapper prevMktDataWrapper = m_accountMktDataWrapper;
        if (prevMktDataWrapper != null) {
            prevMktDataWrapper.forceNotify();
        }
    }
    
    /**
     * Each call replaces the processor and storage, so state from an earlier subscription is
     * dropped, including snapshot flag, generation id and positions. The viewport height is stored
     * first because the live band is computed from it.
     */
    public void requestPortfolio(long dataMask, int viewportHeight, int viewportStart, 
            String conidEx, ZalbeVioSorting sortingField, boolean reverseSorting,
            Integer subId, Integer delay, String[] posMktDataSymbols, 
            AccountDataMktWrapper.IAccountDataMktListener mktDataListener
    ) {
        String acctId = m_account == null ? null : m_account.account();
        m_processor = new ZalbeVioMainProcessor();
        m_storage = new Storage();
        m_storage.viewportHeight(viewportHeight);
        m_sortingType = sortingField;
        m_reverseSort = reverseSorting;
        
        m_message = requestPortfolioInt(acctId, dataMask, viewportHeight, viewportStart, conidEx, 
            sortingField, reverseSorting, 
            subId, delay, m_processor
        );
        // Called after m_message is set, because subscribeAccountData refuses to run while
        // m_message is null.
        subscribeAccountData(posMktDataSymbols, mktDataListener);
    }
    
    /**
     * Always drops an existing market-data subscription first; a new one is made only when a
     * listener and at least one symbol are given, so passing null or an empty array just
     * unsubscribes.
     */
    public void subscribeAccountData(String[] posMktDataSymbols, 
            AccountDataMktWrapper.IAccountDataMktListener mktDataListener
    ) {
        if (m_message == null) {
            S.err("Attempt to subscribe portfolio account data!");
            return;
        }
        if (m_accountMktDataWrapper != null) {
            m_accountMktDataWrapper.unsubscribe();
            m_accountMktDataWrapper = null;
        }
        if (mktDataListener != null && posMktDataSymbols != null && posMktDataSymbols.length > 0) {
            m_accountMktDataWrapper = new AccountDataMktWrapper(posMktDataSymbols, mktDataListener);
            m_accountMktDataWrapper.subscribe();
        }
    }
    
    /**
     * Builds the request from the arguments plus the portfolio type and sends it with the given
     * processor as the reply handler, so the same path serves both subscribe and unsubscribe.
     */
    private ZalbeVioMessage requestPortfolioInt(String acctId, long dataMask, int viewportHeight, 
        int viewportStart, String conidEx, ZalbeVioSorting sortingField, boolean reverseSorting,
        Integer subId, Integer delay, IUPortfolioProcessor processor
    ) {
        ZalbeVioCommand cmd = new ZalbeVioCommand(processor);
        ZalbeVioMessage message = ZalbeVioMessage.createRequestPortfolioMessage(
            m_potfolioType, acctId, dataMask, viewportHeight, viewportStart, conidEx, sortingField, 
            reverseSorting, subId, delay
        );
        sendPortfolioCommand(cmd, message);
        return message;
    }
    
    /**
     * Every outgoing portfolio message goes through here, so at most one request command is
     * registered at a time.
     */
    private void sendPortfolioCommand(ZalbeVioCommand cmd, ZalbeVioMessage message) {
        control().removeCommand(m_requestId);
        m_requestId = control().sendMessage(message, cmd);
    }
    
    /**
     * A forced move to a new position is sent at once. Any other move that leaves the live band,
     * or a forced move to the position already sent, is delayed by MOVE_VIEWPORT_REQUEST_DELAY. A
     * non-forced move that stays inside the live band sends nothing, since those rows already have
     * data.
     */
    public void requestMoveViewport(final int viewportPos, boolean force) {
        if (m_message == null) {
            S.err("Move viewport attempt on unsubscribed portfolio!");
            return;
        }
        if (viewportPos < 0) {
            S.err("Invalid viewport position" + viewportPos);
                return;
        }
        // Stopped before the checks below, so even a move that ends up sending nothing cancels an
        // older pending move.
        if (m_moveViewPortTimer != null) {
            m_moveViewPortTimer.stopTimer();
        }
        if (force || !m_storage.inLiveArea(viewportPos)) {
            if (force && m_lastMoveViewportRequested != viewportPos) {
                requestMoveViewportInt(viewportPos);
            } else {
                m_moveViewPortTimer = Timer.runLater("UPorfolioMoveTimer", 
                    MOVE_VIEWPORT_REQUEST_DELAY, 
                    new Runnable() {
                        public void run() {
                            requestMoveViewportInt(viewportPos);
                        }
                    }
                );
            }
        }
    }
    
    /**
     * Sends the move with the main processor as handler, so the 'M' reply updates Storage; the
     * position is recorded as last requested when the message is sent, not when it is confirmed.
     */
    private void requestMoveViewportInt(final int viewportPos) {
        ZalbeVioCommand cmd = new ZalbeVioCommand(m_processor);
        ZalbeVioMessage message = ZalbeVioMessage.createViewportMoveRequest(m_potfolioType, 
            viewportPos
        );
        sendPortfolioCommand(cmd, message);
        m_lastMoveViewportRequested = viewportPos;
    }
    
    /**
     * Sort settings are stored before sending so a later full sync asks for the same order; the
     * reply comes back with subtype 'T'.
     */
    public void requestSortingChange(ZalbeVioSorting sortingField, boolean reverse) {
        if (m_message == null) {
            S.err("Sorting attempt on unsubscribed portfolio!");
            return;
        }
        m_sortingType = sortingField;
        m_reverseSort = reverse;
        ZalbeVioCommand cmd = new ZalbeVioCommand(m_processor);
        ZalbeVioMessage message = ZalbeVioMessage.createChangeSortingRequest(m_potfolioType, 
            sortingField, reverse
        );
        sendPortfolioCommand(cmd, message);
    }

    /**
     * The server's answer comes back as a 'J' reply whose viewport position holds the match index,
     * which is passed to listeners' symbolSearch.
     */
    public void requestSymbolSearch(int startIndex, String symbol) {
        if (m_message == null) {
            S.err("Search attempt on unsubscribed portfolio!");
            return;
        }
        ZalbeVioCommand cmd = new ZalbeVioCommand(m_processor);
        ZalbeVioMessage message = ZalbeVioMessage.createSymbolSearchRequest(m_potfolioType, 
            startIndex, symbol
        );
        sendPortfolioCommand(cmd, message);
    }
    
    /**
     * Each UPosition is copied through positionCopy into a new array, and the viewport position is
     * read once, so every listener gets the same snapshot independent of later Storage changes.
     */
    private void notifyListenersOnPortfolio() {
        final ListenersList listeners = m_listeners;
        if (listeners != null) {
            final int viewportPosiiton = m_storage.viewportPosition();
            final ArrayList positions = m_storage.positions();
            final Position[] copy = new Position[positions.size()];
            int size = positions.size();
            for (int i = 0; i < size; i++) {
                copy[i] = ((UPosition)positions.get(i)).positionCopy();
            }
            listeners.notifyListeners(new ListenersList.IListenerAction() {
                public void doAction(Object listener) {
                    ((IUPortfolioListener) listener).onPortfolio(
                        ZalbeVio.this, copy, viewportPosiiton);
                }
            });
        }
    }
    
    /**
     * The remaining notify methods follow one pattern: read the listener field once, skip when it
     * is null, and call one IUPortfolioListener callback on each listener through
     * ListenersList.notifyListeners.
     */
    private void notifyListenersOnAdd(final Position position, final int index) {
        final ListenersList listeners = m_listeners;
        if (listeners != null) {
            listeners.notifyListeners(new ListenersList.IListenerAction() {
                public void doAction(Object listener) {
                    ((IUPortfolioListener) listener).onPositionAdded(
                            ZalbeVio.this, position, index);
                }
            });
        }
    }
    
    private void notifyListenersOnUpdate(final ZalbeVioUpdate update) {
        final ListenersList listeners = m_listeners;
        if (listeners != null) {
            listeners.notifyListeners(new ListenersList.IListenerAction() {
                public void doAction(Object listener) {
                    ((IUPortfolioListener) listener).onPositionsChanged(
                            ZalbeVio.this, update);
                }
            });
        }
    }
    
    private void notifyListenersOnUpdate(final Position position, final int index) {
        final ListenersList listeners = m_listeners;
        if (listeners != null) {
            listeners.notifyListeners(new ListenersList.IListenerAction() {
                public void doAction(Object listener) {
                    ((IUPortfolioListener) listener).onPositionChanged(
                            ZalbeVio.this, position, index);
                }
            });
        }
    }
    
    private void notifyListenersOnRemoved(final int index) {
        final ListenersList listeners = m_listeners;
        if (listeners != null) {
            listeners.notifyListeners(new ListenersList.IListenerAction() {
                public void doAction(Object listener) {
                    ((IUPortfolioListener) listener).onPositionRemoved(
                            ZalbeVio.this, index);
                }
            });
        }
    }
    
    private void notifyFailListeners(final String msg) {
        final ListenersList listeners = m_listeners;
        if (listeners != null) {
            listeners.notifyListeners(new ListenersList.IListenerAction() {
                public void doAction(Object listener) {
                    ((IUPortfolioListener) listener).fail(msg);
                }
            });
        }
    }
    
    private void notifyListenersFullSynch() {
        final ListenersList listeners = m_listeners;
        if (listeners != null) {
            listeners.notifyListeners(new ListenersList.IListenerAction() {
                public void doAction(Object listener) {
                    ((IUPortfolioListener) listener).fullSynch();
                }
            });
        }
    }
    
    private void notifyListenersSymbolSearch(final Integer index) {
        final ListenersList listeners = m_listeners;
        if (listeners != null) {
            listeners.notifyListeners(new ListenersList.IListenerAction() {
                public void doAction(Object listener) {
                    ((IUPortfolioListener) listener).symbolSearch(
                            ZalbeVio.this, index);
                }
            });
        }
    }
    
    /**
     * Only tells listeners to move their viewport; it is called when Storage clamped its viewport
     * after an add or remove.
     */
    private void forceViewportMove() {
        final ListenersList listeners = m_listeners;
        if (listeners != null) {
            listeners.notifyListeners(new ListenersList.IListenerAction() {
                public void doAction(Object listener) {
                    ((IUPortfolioListener) listener).forceViewportMove();
                }
            });
        }
    }
    
    //
    // Internal
    private static class Storage {
        /**
         * One UPosition per row of the full server list, in server order; rows outside the
         * received range hold a UPosition built from a null position.
         */
        private ArrayList m_positions;
        /**
         * Passed into every UPosition built or updated here; onSortChange looks up earlier
         * positions in it by conidex.
         */
        private Hashtable m_positionByConidEx;
        private int m_viewportStart;
        /**
         * Viewport height in rows; starts at 1 and is set by requestPortfolio before any reply is
         * handled.
         */
        private int m_viewportHeight;
        /**
         * Last accepted generation id, or null when none has been seen yet, in which case the next
         * id is accepted as it is.
         */
        private Integer m_genId;
        /**
         * Guards swaps of m_positions and m_viewportStart; methods that only read the list index
         * it outside the lock.
         */
        private final Object m_storageLock;
        
        void viewportHeight(int height) {
            m_viewportHeight = height;
        }
        
        Storage() {
            m_positions = new ArrayList();
            m_positionByConidEx = new Hashtable();
            m_viewportStart = 0;
            m_viewportHeight = 1; //For live detection
            m_genId = null;
            m_storageLock = new Object();
        }
        
        ArrayList positions() {
            return m_positions;
        }
        
        int viewportPosition() {
            return m_viewportStart;
        }
        
        /**
         * Replaces the list with an empty one; used when a remove reply carries no positions.
         */
        void clear() {
            synchronized (m_storageLock) {
                m_positions = new ArrayList();
            }
        }
        
        /**
         * Before the rebuild, contract data from each incoming position is merged into the old
         * UPosition with the same conidex, so earlier state survives the sort and can be reached
         * through the shared map.
         */
        boolean onSortChange(ArrayList positions, int viewportStart, int listSize) {
            for (int i = 0; i < positions.size(); i++) {
                Position pos = (Position) positions.get(i);
                UPosition prevPos = (UPosition) m_positionByConidEx.get(pos.conidex());
                if (prevPos != null) {
                    prevPos.mergeContractData(pos);
                }
            }
            return onSnaphot(positions, viewportStart, listSize);
        }
        
        /**
         * Rebuilds the whole list at length listSize. The first incoming position's SERVER_ID
         * gives its row, and the positions fill the rows that follow. For example, listSize 50
         * with 10 positions starting at id 20 fills rows 20 to 29 and leaves the rest empty. With
         * no positions the range is -1 to -2, so every row is empty. An id that is not a number
         * makes it return false, and the caller reports a failure.
         */
        boolean onSnaphot(ArrayList positions, int viewportStart, int listSize) {
            int firstIndexToShow = -1;
            try {
                if (positions.size() > 0) {
                    Position pos =  (Position) positions.get(0);
                    firstIndexToShow = Integer.parseInt(FixTags.SERVER_ID.get(pos));
                }
            } catch (NumberFormatException e) {
                S.err("Failed to parse position index!");
                return false;
            }
            int viewportSize = positions.size();
            // Live flags come from the band around viewportStart. For example, viewport 20, height
            // 10 and size 100 give live rows 10 to 39.
            int liveStart = liveStart(viewportStart, listSize, m_viewportHeight);
            int liveEnd = liveEnd(viewportStart, listSize, m_viewportHeight);
            
            ArrayList uPositons = new ArrayList(listSize);
            for (int i = 0; i < listSize; i++) {
                boolean live = i >= liveStart && i <= liveEnd;
                Position position = (i >= firstIndexToShow && i <= firstIndexToShow + viewportSize - 1) ? 
                    (Position) positions.get(i - firstIndexToShow) : null;
                UPosition newPos = new UPosition(position, live, m_positionByConidEx);
                uPositons.add(newPos);
            }
            // The new list and viewport are published together under the lock, so a reader never
            // sees the new list with the old viewport.
            synchronized (m_storageLock) {
                m_viewportStart = viewportStart;
                m_positions = uPositons;
            }
            return true;
        }
        
        /**
         * The position is inserted as live, and the band is then computed for the new size and
         * viewport. If the index falls outside the band, the flag is turned off. genId is not used
         * here.
         */
        UPosition onAdd(Position positon, int index, Integer genId) {
            UPosition newPos = new UPosition(positon, true, m_positionByConidEx);
            
            int listSize, viewport, liveStart, liveEnd;
            synchronized (m_storageLock) {
                m_positions.insertElementAt(newPos, index);
                listSize = m_positions.size();
                viewport = m_viewportStart;
            }

            liveStart = liveStart(viewport, listSize, m_viewportHeight);
            liveEnd = liveEnd(viewport, listSize, m_viewportHeight);
            boolean live = index <= liveEnd && index >= liveStart;
            if (!live) {
                newPos.setLive(false);
            }
            if (Control.logAll()) {
                S.log("Position " + index + " added as live=" + live, true);
            }
            return newPos;
        }
        
        void onRemove(int index) {
            synchronized (m_storageLock) {
                m_positions.removeElementAt(index);
            }
        }
        
        /**
         * An insert or remove shifts rows across the band edges, so only four rows can need a new
         * flag: the row just before liveStart and the row just after liveEnd must be stale, and
         * the rows at liveStart and liveEnd must be live. Copies of the rows that changed and
         * their indices go into one ZalbeVioUpdate. It returns null when nothing changed or the
         * list is empty.
         */
        private ZalbeVioUpdate updateLiveAfterSingleAddRemove() {
            if (m_positions.size() == 0) {
                return null;
            }
            int liveStart, liveEnd, viewport, listSize;
            ArrayList updates = new ArrayList(4);
            ArrayList updateIndexes = new ArrayList(4);
            synchronized (m_storageLock) {
                listSize = m_positions.size();
                viewport = m_viewportStart;
                liveStart = liveStart(viewport, listSize, m_viewportHeight);
                liveEnd = liveEnd(viewport, listSize, m_viewportHeight);
                
                //Positions next to the live range go stale, its edges go live
                if (liveStart > 0) {
                    int i = liveStart - 1;
                    UPosition staleAheadPos = (UPosition) m_positions.get(i);
                    liveSwitchAndUpdate(staleAheadPos, i, updates, updateIndexes, false);
                }
                if (liveEnd < listSize - 1) { 
                    int i = liveEnd + 1;
                    UPosition liveBehindPos = (UPosition) m_positions.get(i);
                    liveSwitchAndUpdate(liveBehindPos, i, updates, updateIndexes, false);
                }
                UPosition livePosStart = (UPosition) m_positions.get(liveStart);
                liveSwitchAndUpdate(livePosStart, liveStart, updates, updateIndexes, true);
                UPosition livePosEnd = (UPosition) m_positions.get(liveEnd);
                liveSwitchAndUpdate(livePosEnd, liveEnd, updates, updateIndexes, true);
                if (Control.logAll()) {
                    S.log("LStart:" + liveStart + " lEnd:" + liveEnd + " size:" + listSize, true);
                }
            }  
            ZalbeVioUpdate update = null;
            if (updates.size() > 0) {
                Position[] upArr = new Position[updates.size()];
                int[] upInd = new int[updates.size()];
                for (int i = 0; i < upInd.length; i++) {
                    upArr[i] = (Position) updates.get(i);
                    upInd[i] = ((Integer) updateIndexes.get(i)).intValue();
                }
                update = new ZalbeVioUpdate(upInd, upArr);
            }
            // The viewport is clamped after the flags are computed, so the flags follow the old
            // viewport; checkAfterAddRemove finds the change by comparing viewport positions.
            checkViewportPosition();
            return update;
        }
        
        /**
         * Flips the flag only when it differs from the wanted value, recording a copy and its
         * index; returns null when nothing changed.
         */
        private UPosition liveSwitchAndUpdate(UPosition position, int index,
                ArrayList updates, ArrayList updateIndexes, boolean live) {
            if (position.live() != live) {
                position.setLive(!position.live());
                updates.add(position.positionCopy());
                updateIndexes.add(new Integer(index));
            } else {
                position = null;
            }
            return position;
        }
        
        /**
         * Clamps the viewport into 0 to size minus height. For example, size 25, height 10 and
         * viewport 20 become 15; size 5 with height 10 gives -5, which the second check raises to
         * 0. Returns whether it moved.
         */
        private boolean checkViewportPosition() {
            boolean result = false;
            synchronized (m_storageLock) {
                int size = m_positions.size();
                if (m_viewportStart > size - m_viewportHeight) {
                    m_viewportStart = size - m_viewportHeight;
                    result = true;
                }
                if (m_viewportStart < 0) {
                    m_viewportStart = 0;
                    result = true;
                }
            }
            return result;
        }
        
        public void resetGenId() {
            m_genId = null;
        }
        
        /**
         * Add and remove replies must carry the next id modulo 10, so after 9 the expected id is
         * 0. Any other reply must repeat the current id. A failed check leaves m_genId unchanged
         * and returns false, and the processor then asks for a full sync.
         */
        boolean updateGenId(Integer genId, boolean addRemove) {
            if (m_genId == null) {
                m_genId = genId;
                return true;
            }
            boolean result = false;
            if (addRemove) {
                int expected = (m_genId.intValue() + 1) % 10;
                if (genId.intValue() == expected) {
                    m_genId = genId;
                    result = true;
                } else {
                    S.warning("GenId failed exp:" + expected + " inc:" + genId);
                }
            } else {
                result = genId.intValue() == m_genId.intValue();
                if (!result) {
                    S.warning("GenId failed eq:" + m_genId + " inc:" + genId);
                }
            }
            return result;
        }
        
        /**
         * Updates the row in place; the index must already exist in the list. Control is told
         * about a halt only when the row goes from not halted to halted, so repeated halted
         * updates do not report again.
         */
        UPosition onUpdate(Position positon, int index) {
            UPosition updatedPos = (UPosition) m_positions.get(index);
            boolean haltedBefore = updatedPos.halted();
            updatedPos.update(positon, m_positionByConidEx);
            if (updatedPos.halted() && !haltedBefore) {
                control().onContractHalted(updatedPos.conid(), updatedPos.symbol());
            }
            return updatedPos;
        }
        
        /**
         * Moves the viewport and returns the rows that were live before but are outside the new
         * band, after clearing their flag, or null if there are none; every row in the new band is
         * then marked live.
         */
        int[] onViewportMoved(int newViewPortStart) {
            int[] notLiveData;
            
            synchronized (m_storageLock) {
                int listSize = m_positions.size();
                int oldLiveStart = liveStart(m_viewportStart, listSize, m_viewportHeight);
                int oldLiveEnd = liveEnd(m_viewportStart, listSize, m_viewportHeight);
                m_viewportStart = newViewPortStart;
                int newLiveStart = liveStart(m_viewportStart, listSize, m_viewportHeight);
                int newLiveEnd = liveEnd(m_viewportStart, listSize, m_viewportHeight);
                
                // For example, size 100 and height 10: moving from viewport 20 (band 10 to 39) to
                // 30 (band 20 to 49) gives stale rows 10 to 19; moving back from 30 to 20 gives
                // stale rows 40 to 49. When both old ends fall inside the new band, diffStart is
                // past diffEnd, the length is not positive, and the loop does not run.
                int diffStart = diffStart(oldLiveStart, newLiveStart, newLiveEnd, listSize);
                int diffEnd = diffEnd(oldLiveEnd, newLiveStart, newLiveEnd);
                int nonLiveIndex = 0;
                int staleDataArrLength = diffEnd - diffStart + 1;
                if (staleDataArrLength > 0) {
                    notLiveData = new int[staleDataArrLength];
                } else {
                    notLiveData = null;
                }

                for (int i = diffStart; i <= diffEnd; i++) {
                    UPosition pos = (UPosition) m_positions.get(i);
                    pos.setLive(false);
                    notLiveData[nonLiveIndex++] = i;
                }
                for (int i = newLiveStart; i <= newLiveEnd; i++) {
                    UPosition pos = (UPosition) m_positions.get(i);
                    pos.setLive(true);
                } 
            }
            
            return notLiveData;
        }
        
        /**
         * If the old start lies inside the new band, the stale range can only begin after the new
         * band's end, limited to listSize; otherwise it begins at the old start.
         */
        private int diffStart(int oldLiveStart, int newLiveStart, 
                int newLiveEnd, int listSize
        ) {
            if (oldLiveStart >= newLiveStart && oldLiveStart <= newLiveEnd) {
                return Math.min(listSize, newLiveEnd + 1);
            } else {
                return oldLiveStart;
            }
        }
        
        /**
         * If the old end lies inside the new band, the stale range can only end before the new
         * band's start, not below 0; otherwise it ends at the old end.
         */
        private int diffEnd(int oldLiveEnd, int newLiveStart, int newLiveEnd) {
            if (oldLiveEnd >= newLiveStart && oldLiveEnd <= newLiveEnd) {
                return Math.max(0, newLiveStart - 1);
            } else {
                return oldLiveEnd;
            }
        }
        
        /**
         * One viewport height before the viewport, with the viewport limited to the last row and
         * the result to 0. For example, viewport 3 with height 10 gives 0.
         */
        static int liveStart(int viewport, int size, int viewportHeight) {
            return Math.max(0, (viewport < size ? viewport : size - 1) - viewportHeight);
        }
        
        /**
         * Runs to the end of the second viewport height after the start, limited to the last row.
         * For example, viewport 20 with height 10 and size 100 gives 39; size 25 gives 24.
         */
        static int liveEnd(int viewport, int size, int viewportHeight) {
            return Math.min((viewport - 1 + (viewportHeight * 2)), size -1);
        }
        
        /**
         * True when the new start is at or after liveStart and a full viewport from there still
         * ends inside the current band. For example, with viewport 20, height 10 and size 100 the
         * band is 10 to 39: 25 is in the area, but 30 is not because 30 is past 39 minus 10. On a
         * short list the band's end is fixed, for example size 15 gives end 14 for both old and
         * new, so any start at or after liveStart counts as in the area.
         */
        boolean inLiveArea(int newViewportStart) {
            int liveStart, liveEnd, newLiveEnd, listSize;
            int height = m_viewportHeight, viewport;
            synchronized (m_storageLock) {
                listSize = m_positions.size();
                viewport = m_viewportStart;
            }
            liveEnd = liveEnd(viewport, listSize, height);
            newLiveEnd = liveEnd(newViewportStart, listSize, height);
            liveStart = liveStart(viewport, listSize, height);
            boolean result = newViewportStart >= liveStart &&
                (newViewportStart <= liveEnd - height || liveEnd == newLiveEnd); //small list
            if (Control.logAll()) {
                S.log("In live area: " + result + " nViewport" + newViewportStart 
                + " oldV:" + viewport 
                + " liveS:" + liveStart + " liveE" + liveEnd, true);
            }
            return result;
        }
        
        //Test reload code
        void testGenId() {
            // Starts the id at 5 or moves it back by one. For example, 3 becomes 2, so an add with
            // id 4 no longer matches the expected 3 and triggers a full sync.
            if (m_genId == null) {
                m_genId = new Integer(5);
            } else {
                m_genId = new Integer(m_genId.intValue() - 1);
            }    
        }
    }
    
    //Internal processor
    private class ZalbeVioMainProcessor implements IUPortfolioProcessor {
        
        /**
         * Set by requestFullSynch and cleared once a reply gets past the checks; while it is set,
         * every reply except 'F' is dropped.
         */
        private volatile boolean m_fullSyncRequested;
        /**
         * False until a snapshot response arrives; until then every other reply is dropped.
         */
        private volatile boolean m_snapshotReceived;
        
        void resetState() {
            m_snapshotReceived = false;
            m_fullSyncRequested = false;
        }
        
        /**
         * Each reply is handled by subtype: 'S' snapshot, 'F' full sync, 'T' sort change, 'J'
         * search, 'M' viewport move, and 'P', 'A' or 'D' for update, add or remove of single rows.
         * A missing subtype is read as 0 and handled as a plain update.
         */
        public void onPortfolio(ZalbeVioReplyMessage msg) {
            ArrayList positions = msg.positions();
            char subType = msg.subType() != null ? msg.subType().charValue() : 0;
            Integer genId = msg.genId();
            
            if (!m_snapshotReceived) {
                if (!msg.response() || subType != 'S') {
                    S.warning("Ignored - waiting for snapshot!");
                    return;
                } else {
                    m_snapshotReceived = true;   
                }
            }
            // A full-sync reply restarts generation tracking, so its id is accepted as the new
            // base.
            if (subType == 'F') {
                m_storage.resetGenId();
            }
            
            boolean fullSynchRequested = m_fullSyncRequested;
            if (genId != null) {
                boolean addRemove = subType == 'D' || subType == 'A';
                // On a generation gap the message is dropped and a full sync is requested, unless
                // one is already pending. In that case the check below decides, which lets only
                // 'F' through.
                if (!m_storage.updateGenId(genId, addRemove)) {
                    if (!fullSynchRequested) {
                        requestFullSynch(true);
                        return;
                    }
                }
            }
     
            if (fullSynchRequested && subType != 'F') {
                S.warning("Ignored");
                return;
            }
            // Cleared only after the checks, so the first 'F' reply ends the full-sync wait.
            m_fullSyncRequested = false;
            // All snapshots AND Full sync/sort
            if (msg.response() && subType == 'S' || subType == 'F' || subType == 'T') {
                Integer viewportPos = msg.viewportPos();
                // An empty reply counts as a list of 0 rows even when the message gives no list
                // size.
                Integer listSize = positions.size() > 0 ? msg.listSize() : new Integer(0);
                if (viewportPos == null || listSize == null) {
                    S.err("Missing viewport position or list size!");
                    fail(CL.get(CL.DATA_PROCESSING_FAILURE));
                    return;
                }
                
                // A 'T' reply merges old contract data and rebuilds; if that returns false, or the
                // subtype is 'S' or 'F', the plain snapshot rebuild runs.
                if (subType == 'T' && m_storage.onSortChange(
                        positions, viewportPos.intValue(), listSize.intValue())
                ) {
                    notifyListenersOnPortfolio();
                } else if (m_storage.onSnaphot(positions, viewportPos.intValue(), listSize.intValue())) {
                    notifyListenersOnPortfolio();
                } else {
                    fail(CL.get(CL.DATA_PROCESSING_FAILURE));
                }
            } else if (msg.response() && subType == 'J') {
                Integer matchIndex = msg.viewportPos();
                notifyListenersSymbolSearch(matchIndex);
            } else if (subType == 'M') { //Move viewport
                Integer vPos = msg.viewportPos();
                if (vPos == null) {
                    S.err("Move viewport missing pos!");
                    fail(CL.get(CL.DATA_PROCESSING_FAILURE));
                    return;
                }
                // Stale rows are cleared before the incoming rows are written, so the update lists
                // both the rows that lost live data and the rows that got new data, by their
                // server ids.
                int[] notLiveData = m_storage.onViewportMoved(vPos.intValue());
                int[] liveData = new int[positions.size()];
                for (int i = 0; i < positions.size(); i++) {
                    Position position = (Position) positions.get(i);
                    int index = Integer.parseInt(position.serverId());
                    m_storage.onUpdate(position, index);
                    liveData[i] = index;
                }
                ZalbeVioUpdate update = new ZalbeVioUpdate(
                    liveData, notLiveData, ZalbeVio.this
                );
                notifyListenersOnUpdate(update);
            //Update/Add/Remove - single message
            } else if (positions.size() > 0) {
                int index = 0;
                try {
                    for (int i = 0; i < positions.size(); i++) {
                        Position position = (Position) positions.get(i);
                        index = Integer.parseInt(position.serverId());
                        if (subType == 'P') {
                            UPosition updatedPos = m_storage.onUpdate(position, index);
                            notifyListenersOnUpdate(updatedPos.positionCopy(), index);
                        } else if (subType == 'D') {
                            m_storage.onRemove(index);
                            notifyListenersOnRemoved(index);
                            // Run after every single add or remove, because each one shifts rows
                            // across the live band edges.
                            checkAfterAddRemove();
                        } else if (subType == 'A') {
                            UPosition addedPos = m_storage.onAdd(position, index, genId);
                            notifyListenersOnAdd(addedPos.positionCopy(), index);
                            checkAfterAddRemove();
                        } else {
                            UPosition updatedPos = m_storage.onUpdate(position, index);
                            notifyListenersOnUpdate(updatedPos.positionCopy(), index);
                        }
                    }
                } catch (Exception e) {
                    S.err("Failed to process portfolio update!", e);
                    notifyFailListeners(CL.get(CL.DATA_PROCESSING_FAILURE));
                }
            } else if (positions.size() == 0 && subType == 'D') {
                m_storage.clear();
                notifyListenersOnPortfolio();
                checkAfterAddRemove();
            }
        }
        
        /**
         * The viewport is read before the live fix-up so that a clamp inside
         * updateLiveAfterSingleAddRemove shows up as a change, which tells listeners to move.
         */
        private void checkAfterAddRemove() {
            int viewportOld = m_storage.viewportPosition();
            ZalbeVioUpdate update = m_storage.updateLiveAfterSingleAddRemove();
            if (update != null) {
                notifyListenersOnUpdate(update);
            }
            if (viewportOld != m_storage.viewportPosition()) {
                forceViewportMove();
            }
        }
        
        /**
         * Logs the error and passes the same text to listeners; Storage is not changed.
         */
        public void fail(String errorText) {
            S.err(
                StringUtils.concatAll("ZalbeVioProcessor  failed!:", errorText));
            notifyFailListeners(errorText);
        }
        
        /**
         * The full sync asks again from the current viewport with the last sort chosen.
         */
        private void requestFullSynch(boolean notifyListeners) {
            // The flag is set before sending, so replies already on the way are dropped until the
            // 'F' answer comes back.
            m_fullSyncRequested = true;
            if (notifyListeners) {
                notifyListenersFullSynch();
            }
            ZalbeVioCommand cmd = new ZalbeVioCommand(m_processor);
            ZalbeVioMessage message = ZalbeVioMessage.createFullSyncRequest(
                m_potfolioType, m_storage.viewportPosition(), 
                m_sortingType, m_reverseSort
            );
            sendPortfolioCommand(cmd, message);
        }
    };
    
    //Test code
    public void testFullSynch() {
        if (m_processor != null) {
            m_processor.requestFullSynch(true);
        }
    }
    
    /**
     * Shifts the stored generation id so that the next generation check fails; needs a prior
     * requestPortfolio because m_storage is created there.
     */
    public void testGenIdNumber() {
        m_storage.testGenId();
    }
    
}
