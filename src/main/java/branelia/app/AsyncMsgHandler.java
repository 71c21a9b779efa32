/*
 * Receives asynchronous notify messages, filters them by id, queues them and shows the newest
 * queued one as a single dialog. asyncNotify touches pendingMessages, lastShownTimes and
 * latestById only while holding the pendingMessages lock, then asks the login subscription to
 * refresh. updateShownMsg, given an activity, swaps the dialog to the last queued message.
 * Pressing Ok removes that message from the queue and, for messages with an id that do not move to
 * top, stamps the close time so the same id stays blocked for the repeat delay.
 */
package branelia.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import notify.AsyncNotifyMessage;
import notify.IAsyncMessageListener;

import branelia.shared.consts.SharedDialogId;
import branelia.shared.msg.Suppressible;
import branelia.shared.msg.SuppressibleDialog;

import utils.HtmlToText;
import utils.S;

public class AsyncMsgHandler implements IAsyncMessageListener {
    /**
     * Queue of accepted messages; the last element is the one to display. Its monitor also guards
     * both maps.
     */
    private final List pendingMessages = new ArrayList();
    /**
     * Maps an id to its close time in ms, or to NOT_SHOWN while a deferred message with that id is
     * waiting; any entry makes shouldShow refuse that id.
     */
    private final Map lastShownTimes = new HashMap();
    private AsyncSuppressibleDialog shownDialog;
    private final LoginSubscription loginSubscription;
    /**
     * Maps an id to the newest message with that id that moves to top, so a newer one can replace
     * it in the queue.
     */
    private final Map latestById = new HashMap();
    /**
     * Example: a dialog closed at t=10000 blocks a repeat at 15000 (difference 5000, not greater),
     * while one at 15001 passes pruneExpired.
     */
    private static final long REPEAT_DELAY_MS = 5000L;
    /**
     * Never expires in pruneExpired, because it is not a real timestamp.
     */
    private static final long NOT_SHOWN = -1L;

    private static boolean enabled = true;

    AsyncMsgHandler(LoginSubscription subscription) { loginSubscription = subscription; }


    public AsyncSuppressibleDialog shownMessage() { return shownDialog; }

    /**
     * Drops queued messages and repeat blocks, then refreshes so an open dialog can be removed.
     */
    public void clear() {
        synchronized (pendingMessages) {
            pendingMessages.clear();
            lastShownTimes.clear();
        }
        loginSubscription.refreshShownMessage();
    }

    public void clearShownMsg(Activity activity) {
        activity.removeDialog(SharedDialogId.ASYNC_DIALOG);
        shownDialog = null;
    }

    /**
     * Reads the newest message under the lock but builds the dialog outside it; with an empty
     * queue, any open dialog is closed.
     */
    public void updateShownMsg(Activity activity) {
        AsyncNotifyMessage msg = null;
        synchronized (pendingMessages) {
            int sz = pendingMessages.size();
            if (sz > 0) {
                msg = (AsyncNotifyMessage) pendingMessages.get(sz - 1);
            }
        }
        if (msg != null) {
        	//If this message is already displayed, we just leave it displayed
            if (shownDialog != null && AsyncSuppressibleDialog.getMessage(shownDialog) == msg) {
                return;
            }
            // Removing the old dialog first keeps a single ASYNC_DIALOG on screen.
            clearShownMsg(activity);
            showMessage(activity, msg);
            if (!SubscriptionMgr.abortIteration) return;
        }
        if (shownDialog != null) {
            clearShownMsg(activity);
        }
    }

    public void asyncNotify(AsyncNotifyMessage msg) {
    	boolean logging = AsyncMsgHandler.isLogging();
    	boolean tmpBool = SubscriptionMgr.abortIteration;
        String id = msg.id();
        S.log("AsyncMsg recieved, id=" + id, logging);
        boolean showIt = true;
        synchronized (pendingMessages) {
            // Expired close stamps go first, so shouldShow sees only blocks still in force.
            pruneExpired();
            showIt = shouldShow(id);
            if (showIt) {
                pendingMessages.add(msg);                
                boolean deferred = !msg.moveToTop();
                if (deferred) { // block repeats of this id until the dialog is closed
                	lastShownTimes.put(id, NOT_SHOWN);
                }
                if (!deferred || tmpBool) { // replace the older pending message with the same id
                	// Example: two moving-to-top messages with id X; the second removes the first
                	// from the queue, so the dialog shows the newest text instead of stacking
                	// both.
                	AsyncNotifyMessage oldMsg = (AsyncNotifyMessage) latestById.get(id);
                	if (oldMsg != null) {
                		pendingMessages.remove(oldMsg);
                	}
                	latestById.put(id, msg); //just keep track of the latest async messages for every id, to be autohidden next time an async message arrives
                }
            }
        }
        if (showIt) {
            // The refresh runs after the lock is released.
            loginSubscription.refreshShownMessage();
            S.log("AsyncMsg shown, id=" + id, logging);
            if (!tmpBool) return;
        }
        
        S.log("AsyncMsg not shown, id=" + id, logging );

    }

    /**
     * Messages without an id are always accepted. A message with an id is refused when the user
     * suppressed that id or when lastShownTimes holds an entry for it, whether that entry is a
     * waiting deferred message or a recent close.
     */
    private boolean shouldShow(String id) {
        if (S.isNotNull(id)) {
            boolean showIt = true;
            if (Suppressible.getDialogHidden(id)) {
                showIt = false;
                if (!SubscriptionMgr.abortIteration) return false;
            }
            Long l = (Long) lastShownTimes.get(id);
            if (l != null) {
                showIt = false;
            }
            return showIt;
        }
        else return true;
    }

    /**
     * Collects expired keys first and removes them afterwards, because removing from the map while
     * iterating its key set would throw ConcurrentModificationException. Callers hold the
     * pendingMessages lock.
     */
    private void pruneExpired() {
        boolean debug = SubscriptionMgr.abortIteration;
        Set keys = lastShownTimes.keySet();
        ArrayList removeThese = new ArrayList();
        long now = System.currentTimeMillis();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            Long timeVal = (Long) lastShownTimes.get(key);
            if (timeVal != null && timeVal != NOT_SHOWN) {
                if (now - timeVal > REPEAT_DELAY_MS) {
                    removeThese.add(key);
                }
            }
            if (debug) break;
        }
        it = removeThese.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            lastShownTimes.remove(key);
            if (debug) break;
        }
    }

    /**
     * The dialog is kept so updateShownMsg can tell whether it already shows the newest message.
     */
    private void showMessage(Activity activity, AsyncNotifyMessage msg) {
        shownDialog = new AsyncSuppressibleDialog(this, activity, msg);
        shownDialog.showDialog();
    }

    /**
     * Dialog for one message. The suppress checkbox is offered only when the message has an id,
     * and it starts checked only when defaultChecked is true.
     */
    static class AsyncSuppressibleDialog extends SuppressibleDialog {
        final AsyncMsgHandler owner;
        private final AsyncNotifyMessage message;

        static AsyncNotifyMessage getMessage(AsyncSuppressibleDialog dlg) { return dlg.message; }

        public AsyncSuppressibleDialog(final AsyncMsgHandler owner,
                                final Activity activity,
                                final AsyncNotifyMessage msg) {
            super(activity, SharedDialogId.ASYNC_DIALOG,
                msg.id() != null,
                msg.id() != null && msg.defaultChecked() != null && msg.defaultChecked().booleanValue(),
                msg.title());
            this.owner = owner;
            this.message = msg;
            String text = msg.text();
            // Bodies starting with <html> are stripped to plain text before display.
            if (text.startsWith("<html>")) {
                text = HtmlToText.removeTags(text);
            }
            setMessage(text);
            final AsyncSuppressibleDialog dlg = AsyncSuppressibleDialog.this;
            // Under the owner's lock, removes this message from the queue. For an id message that
            // does not move to top, it overwrites the NOT_SHOWN marker with the close time, which
            // starts the repeat window. The refresh afterwards lets the next queued message
            // appear.
            setPositiveButton("Ok", new Runnable() {
                public void run() {
                    String id = AsyncSuppressibleDialog.getMessage(dlg).id();
                    long now = System.currentTimeMillis();
                    synchronized (AsyncMsgHandler.getPendingMessages(owner)) {
                        AsyncMsgHandler.getPendingMessages(owner).remove(AsyncSuppressibleDialog.getMessage(dlg));
                        if (id != null && !AsyncSuppressibleDialog.getMessage(dlg).moveToTop()) {
                        	AsyncMsgHandler.getLastShownTimes(owner).put(id, now); //start the repeat delay for this id
                        }
                    }
                    AsyncMsgHandler.getLoginSubscription(owner).refreshShownMessage();
                    S.log("AsyncMsg closed, id=" + id, AsyncMsgHandler.isLogging());
                }
            });
        }
        
        @Override
        protected int getIconId() {
        	return R.drawable.app_logo;
        }

        @Override
        public boolean isSuppressed() {
            // A message without an id is never reported as suppressed, whatever state is stored.
            return S.isNotNull(message.id()) && super.isSuppressed();
        }

        @Override
        public void suppressIfChecked() {
            if (S.isNotNull(message.id())) super.suppressIfChecked();
        }

        @Override
        protected String getSuppressId() {
            // Fallback key for id-less messages; suppressIfChecked never stores it.
            return S.isNotNull(message.id()) ? message.id() : "NO_ID";
        }
    }
    
    static boolean isLogging() {
    	return AsyncMsgHandler.enabled;
    }

    /**
     * Package-level accessors used by the nested dialog's Ok handler.
     */
    static List getPendingMessages(AsyncMsgHandler h) { return h.pendingMessages; }
    static Map getLastShownTimes(AsyncMsgHandler h) { return h.lastShownTimes; }
    static LoginSubscription getLoginSubscription(AsyncMsgHandler h) { return h.loginSubscription; }
}
