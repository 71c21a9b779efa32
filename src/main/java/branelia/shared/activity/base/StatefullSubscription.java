/*
 * Coordinates a single current UI state for an activity-bound subscription, mostly dialogs, toasts
 * and finishing the activity. State changes are queued as tasks on the AWorker thread, which sets
 * or clears m_currentState under m_currentStateLock and then calls notifyUI. notifyUI posts
 * CHECK_STATE to m_handler, and checkStates then brings m_shownState in line with m_currentState.
 * It hides and cleans up the old state, then recreates and shows the new one, but only while an
 * activity is bound. bind reruns checkStates so a new activity instance redraws the current state,
 * and unbind tears down whatever is shown.
 */
package branelia.shared.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;

import build.BuildId;

import java.io.File;

import branelia.shared.R;
import branelia.shared.app.AWorker;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.msg.ButtonMessage;
import branelia.shared.ui.BaseProgressDialog;
import branelia.shared.util.BaseUIUtil;

import utils.AdvErrorDialogData;
import utils.HtmlToText;
import utils.S;

/**
 * Composite subscription class allowing to register multiple
 * state information per subscription and to perform sequential
 * transition between states.
 * At any time only one State is set as current and if any change is
 * done to it, checkStates() call will recreate it on current Activity */
public abstract class StatefullSubscription<T extends Activity> extends BaseSubscription<T> {
    /**
     * Written by openUrl when starting the view intent throws, just before it requests
     * SharedDialogId.URL_OPEN_FAILED, so the code that builds that dialog can read the message and
     * URL through lastFailedUrl().
     */
    private static AdvErrorDialogData s_lastFailedUrl;
    /**
     * No-op close callback used by UserMessageState.showUserMessage(String), so the wrapper can
     * always call onClose.run() without a null check.
     */
    private static final Runnable NULL_RUNNABLE = new Runnable() { public void run() {} };
    
    /**
     * Inner, non-static class, so every state reads and writes its enclosing subscription's
     * m_currentState and activity. The worker thread drives doAction and the set/clear calls, and
     * checkStates drives recreate, show, hide and cleanup.
     */
    public abstract class AbstractState {
        /** to be hidden - if state is showing hide it to prepare for some other one to come */
        public abstract void hide();
        /** to be (re)shown - again if we need some to re-display state from hidden (keeping the same parameters) */
        public abstract void show();
        
        /** action performed once the state is set as current */
        protected abstract void doAction();
        /** to recreate state, if new activity comes */
        protected void recreate() {}
        /** to be override by state and cleanup shown parts - all allocated resources */
        protected void cleanup() {}
        /** state could override this, to indicate it needs to be notified about new activity */
        protected boolean needRecreate() { return false; }
        
        /** clear current state instantly  */
        public boolean clearCurrentState() {
            // Compare-and-clear: it nulls the current state only if it is still this instance, so
            // a stale clear never wipes out a newer state. The lock is reentrant, so
            // clearStateSync can call this while already holding it.
            synchronized(m_currentStateLock) {
                if (m_currentState == this) {
                    S.log("StatefullSubscription: clearing state - " + getClass().getSimpleName());
                    m_currentState = null;
                    return true;
                }
                return false;
            }
        }

        /** sets this state as current and runs its action on the worker thread */
        public void startAction() {
            // Runs asynchronously, so m_currentState has not changed yet when this returns.
            AWorker.instance().addTask(START_ACTION);
        }
        
        /**
         * Order matters: the state becomes current before doAction, so an action that clears it
         * (BaseState with cleanupOnDone) leaves null behind, and notifyUI comes last so
         * checkStates sees the final result.
         */
        private Runnable START_ACTION = new Runnable() {
            public void run() {
                setupCurrentState();
                doAction();
                notifyUI();
            }
        };
        
        /**
         * Only sets the reference; nothing is drawn until a later checkStates.
         */
        protected void setupCurrentState() {
            synchronized(m_currentStateLock) {
                m_currentState = AbstractState.this;
            }
            S.log("StatefullSubscription: setting current state - " + getClass().getSimpleName());
        }
    }
    
    /**
     * State whose work happens in actionImpl on the worker thread and has nothing to hide or show.
     * With cleanupOnDone true it clears itself right after the action, so checkStates never finds
     * it current.
     */
    public abstract class BaseState extends AbstractState {
        private final boolean m_cleanupOnDone;
        
        public void hide() {}
        public void show() {}

        protected BaseState(boolean cleanupOnDone) {
            m_cleanupOnDone = cleanupOnDone;
        }
        
        @Override
        protected void doAction() {
            actionImpl();
            if (m_cleanupOnDone) {
                clearCurrentState();
            }
        }
        
        protected abstract void actionImpl();
    }
    
    /**
     * Owns a Dialog that recreate builds anew for each bound activity. show and hide ignore a null
     * dialog, which is what subclasses return from createDialog when no activity is bound.
     */
    public abstract class DialogState extends AbstractState {
        private Dialog m_dialog;

        public Dialog dialog() { return m_dialog; }
        @Override protected void doAction() {}

        @Override
        public void show() {
            if (m_dialog != null) {
                m_dialog.show();
            }
        }

        @Override
        public void hide() {
            if (m_dialog != null) {
                m_dialog.dismiss();
            }
        }
        @Override
        protected void recreate() {
            // Called by checkStates just before show, so every activity instance gets a dialog
            // built with its own context.
            m_dialog = createDialog();
        }

        @Override
        protected void cleanup() {
            // Drops the dialog reference after hide so the old activity's dialog is not kept
            // alive.
            m_dialog = null;
        }
        
        /** should recreate current state dialog - defines how to create dialog for current state */
        protected abstract Dialog createDialog();
    }

    /**
     * Dialog state backed by a ButtonMessage with a check box whose value is kept in m_suppressed
     * across cleanups. createDialog must return a ButtonMessage or null, because hide and cleanup
     * cast to it without checking.
     */
    public abstract class ButtonMessageState extends DialogState {
        private boolean m_suppressed;
        
        public ButtonMessageState() { } 
        protected boolean suppressed() { return m_suppressed; }
        protected void suppressed(boolean v) { m_suppressed = v; }
        /** show already created dialog */
        @Override
        public void show() {
            if (dialog() instanceof ButtonMessage) {
                ((ButtonMessage)dialog()).showDialog();
            }
        }
        /** hide already created dialog and remove from activity */
        @Override
        public void hide() {
            // Dismisses first, then removeDialog makes the owner activity drop its managed copy
            // for getDialogId(), so a later activity does not restore it.
            super.hide();
            ButtonMessage dialog = (ButtonMessage)dialog();
            if (dialog != null) {
                Activity activity = dialog.getOwnerActivity();
                if (activity != null) {
                    activity.removeDialog(getDialogId());
                }
            }
        }
        @Override
        protected void cleanup() {
            ButtonMessage dialog = (ButtonMessage)dialog();
            // When needRecreate() is false the dialog is being torn down for good rather than
            // rebuilt, so the check box value is taken as the user's answer.
            if (dialog != null && !needRecreate()) { // ack result
                m_suppressed = dialog.isChecked();
            }
            super.cleanup();
        }

        /** id of the dialog to be passed to android to manage it's shown or hidden state */
        protected abstract int getDialogId();
    }
    
    /**
     * A toast shown once. show() calls showImpl and then changeState, which queues clearing of the
     * state, so the next checkStates hides nothing and leaves the toast to expire on its own.
     */
    public class ToastState extends SinglePassUiState {
        private String m_str;
        private int m_duration;

        public ToastState(int msg) { this(msg, Toast.LENGTH_SHORT); }
        public ToastState(int msg, int duration) {
            m_str = L.getString(msg);
            m_duration = duration;
        }
        
        /**
         * Empty text and duration 0, meant to be filled in by showToast before anything is shown.
         */
        public ToastState() {
            m_str = "";
            m_duration = 0;
        }
        
        @Override
        protected void showImpl() {
            Toast toast = createToast();
            toast.show();
        }
        
        protected Toast createToast() { return Toast.makeText(activity(), m_str, m_duration); }
        
        /**
         * Text and duration are set on the caller's thread before startAction queues the task that
         * makes this state current.
         */
        public void showToast(String str, int duration) {
            m_str = str;
            m_duration = duration;
            startAction();
        }
    }
    
    /**
     * Hourglass whose window takes no touches or focus, so the activity underneath stays usable
     * while it is visible.
     */
    public final class NonModalHourglassState extends HourglassState {
        public NonModalHourglassState(boolean cancelable, Runnable callback) { super(cancelable, callback); } 
        protected Dialog createDialog() {
            Dialog dialog = super.createDialog();
            if (dialog != null) {
                // getWindow() is used right after creation, before show, so the flags apply from
                // the first frame.
                dialog.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            return dialog;
        }
    }
    
    /**
     * Cancelable hourglass: cancelling it with back runs FINISH_ACTIVITY_TASK and closes the
     * activity.
     */
    public class CloseActivityHourglass extends HourglassState {
        public CloseActivityHourglass() {
            super(true, FINISH_ACTIVITY_TASK);
        }
    }

    /**
     * Indeterminate "wait" progress dialog. Cancelling it runs the optional callback but does not
     * clear the state, so the callback or other code must change state.
     */
    public class HourglassState extends DialogState {
        private final boolean m_cancelable;
        private final Runnable m_cancelCallback;    
        
        public HourglassState(boolean cancelable, Runnable callback) {
            m_cancelable = cancelable;
            m_cancelCallback = callback;
        }
        
        public HourglassState(boolean cancelable) {
            this(cancelable, null);
        }
        
        @Override
        protected Dialog createDialog() {
            ProgressDialog dialog = null;
            // With no bound activity this returns null, which DialogState.show and hide tolerate.
            if (activity() != null) {
                dialog = new BaseProgressDialog(activity());
                dialog.setMessage(L.getString(R.string.WAIT));
                dialog.setCancelable(m_cancelable);
                dialog.setOnCancelListener(CANCEL_CALLBACK);
                dialog.setIndeterminate(true);
                if (BuildId.IS_TABLET) BaseUIUtil.registerTabDialog(activity(), dialog);
            }
            return dialog;
        }
        
        /**
         * The listener is always registered, and the null check makes a missing callback a no-op
         * on cancel.
         */
        private DialogInterface.OnCancelListener CANCEL_CALLBACK = new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (m_cancelCallback != null) {
                    m_cancelCallback.run();
                }
            }
        };
    }

    /**
     * Message dialog. showMessage raises m_needRecreate so checkStates rebuilds the dialog even
     * when this same state is already shown, for example with a new text.
     */
    public class SyncMessageState extends DialogState {
        private String m_message;
        private Runnable m_onClose;
        private boolean m_needRecreate;

        protected boolean needRecreate() { return m_needRecreate; }
        protected String message() { return m_message; }
        protected Runnable onClose() { return m_onClose; }

        @Override
        protected void recreate() {
            // Reset before building, so only the next showMessage forces another rebuild.
            m_needRecreate = false;
            super.recreate();
        }
        
        /**
         * The default close action only clears this state, so the dialog goes away on the next
         * checkStates.
         */
        public void showMessage(String msg) {
            showMessage(msg, CLEAR_STATE_SYNC);
        }

        private Runnable CLEAR_STATE_SYNC = new Runnable() { public void run() {
            clearStateSync(SyncMessageState.this);
        }};

        /**
         * Fields are written inside the worker task, so they change on the same thread as the
         * other state changes and just before this state becomes current.
         */
        public void showMessage(final String msg, final Runnable onClose) {
            Runnable r = new Runnable() {
                public void run() {
                    m_message = msg;
                    m_onClose = onClose;
                    m_needRecreate = true;
                    setupCurrentState();
                    notifyUI();
                }
            };
            AWorker.instance().addTask(r);
        }

        protected Dialog createDialog() {
            Drawable icon = L.getDrawable(R.drawable.warning);
            Dialog dialog = null;
            if (activity() != null) {
                // Tags are stripped only from non-null text, and a null message is passed through
                // unchanged.
                dialog = BaseUIUtil.createMessageDialog(activity(), S.isNotNull(m_message) ? HtmlToText.removeTags(m_message) : m_message, icon, m_onClose);
                // Back/cancel runs the same m_onClose as the button, so both ways of leaving clear
                // the state.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        m_onClose.run();
                    }}
                    );
                if (BuildId.IS_TABLET) BaseUIUtil.registerTabDialog(activity(), dialog);
            }
            return dialog;
        }
    }

    /**
     * Message state that always clears itself on close before running the caller's callback.
     */
    public class UserMessageState extends SyncMessageState {
        public void showUserMessage(String message) {
            showUserMessage(message, NULL_RUNNABLE);
        }
        
        public void showUserMessage(String message, final Runnable onClose) {
            // Clearing is queued first, then the callback runs on whatever thread closes the
            // dialog, so a state the callback starts is queued after the clear and is not wiped
            // out by it.
            Runnable onCloseWrapper = new Runnable() {
                public void run() {
                    clearStateSync(UserMessageState.this);
                    onClose.run();
                }
            };
            showMessage(message, onCloseWrapper);
        }
    }
    
    // shows an advanced error dialog with the failure reason; closing it finishes the activity
    public class FailedState extends UserMessageState {
        /**
         * Detail text shown next to message() in the advanced error dialog, set by
         * showMessage(String, String) before the state becomes current.
         */
        private String m_failureReason;
        private final int m_dialogId;
        private final boolean m_allowDiscard;
        
        public FailedState(int dialogId) { this(dialogId, true); }
        public FailedState(int dialogId, boolean allowDiscard) { 
            m_dialogId = dialogId; 
            m_allowDiscard = allowDiscard; 
        }
        
        /**
         * The close action finishes the bound activity if there is one. UserMessageState's wrapper
         * clears the state first.
         */
        public void showMessage(String msg, String failureReason) {
            m_failureReason = failureReason;
            showUserMessage(msg, new Runnable() {
                public void run() {
                    Activity activity = activity();
                    if (activity != null) {
                        finish();
                    }
                }
            });
        }
        
        @Override
        protected Dialog createDialog() {
            Dialog dialog = null;
            if (activity() != null) {
                AdvErrorDialogData data = new AdvErrorDialogData(message(), m_failureReason);
                // When discarding is not allowed, a null callback goes to BaseUIUtil, and the only
                // way out left is onClose, which finishes the activity.
                Runnable discardCallback = m_allowDiscard 
                    ? new Runnable() {
                        public void run() {
                            clearStateSync(FailedState.this);
                        }
                    }
                    : null;
                // The dialog id is passed on for BaseUIUtil's use.
                dialog = BaseUIUtil.createAdvErrorDialog(activity(), m_dialogId, L.getDrawable(R.drawable.warning), data, onClose(), discardCallback, false);
            }
            return dialog;
        }
    }

    /**
     * Question dialog with positive, negative and discard buttons. Each button clears this state
     * first and then calls onOk, onCancel or onDiscard.
     */
    public abstract class ConfirmationState extends SyncMessageState {
        private final int m_positiveTextId;
        private final int m_negativeTextId;
        private int m_discardTextId;
        
        /**
         * Uses OK and Cancel texts. Integer.MAX_VALUE is passed through as the neutral text id
         * unchanged.
         */
        public ConfirmationState() { this(R.string.OK, R.string.CANCEL, Integer.MAX_VALUE); }
        
        public ConfirmationState(int positiveTextId, int negativeTextId, int neutralTextId) { 
            m_positiveTextId = positiveTextId;
            m_negativeTextId = negativeTextId;
            m_discardTextId = neutralTextId;
        }
        
        @Override
        protected Dialog createDialog() {
            Dialog dialog = null;
            if (activity() != null) {
                dialog = createOKCancelDiscardDialog(activity(), message(), L.getDrawable(R.drawable.question), m_positiveTextId, m_negativeTextId, m_discardTextId, m_okCallback, m_cancelCallback, m_discardCallback);
            }
            return dialog;
        }
        
        /** override to set different text for OK, Cancel buttons */
        protected Dialog createOKCancelDiscardDialog(Activity activity, String message, Drawable icon, int positiveTextId, int negativeTextId, int neutralTextId, Runnable okCallback, Runnable cancelCallback, Runnable neutralCallback) {
            return BaseUIUtil.createOKCancelDiscardDialog(activity, message, icon, positiveTextId, negativeTextId, neutralTextId, okCallback, cancelCallback, neutralCallback);
        }
        
        protected void discardTextId(int discardTextId) { m_discardTextId = discardTextId; }
        
        /**
         * Clearing is queued before the handler runs, so a new state started in onOk is queued
         * after the clear and survives it.
         */
        private Runnable m_okCallback = new Runnable() { public void run() {
            clearStateSync(ConfirmationState.this);
            onOk();
        }};
        
        private Runnable m_cancelCallback = new Runnable() { public void run() {
            clearStateSync(ConfirmationState.this);
            onCancel();
        }};
        
        private Runnable m_discardCallback = new Runnable() { public void run() {
            clearStateSync(ConfirmationState.this);
            onDiscard();
        }};
        
        protected abstract void onOk();
        protected abstract void onCancel();
        /** does nothing by default */
        protected void onDiscard() { }
    }
    
    // simple state to show something and change the state to some new one
    public abstract class SinglePassUiState extends BaseState {
        /**
         * Set when show runs with no activity, so the next checkStates treats the state as stale
         * and redoes hide, cleanup, recreate and show.
         */
        private boolean m_needRecreate;
        
        public SinglePassUiState() {
            super(false);
        }

        /**
         * Queues a clear limited to this state, so a newer current state is left alone.
         */
        protected void changeState() {
            clearStateSync(this);
        }
        
        @Override protected boolean needRecreate() { return m_needRecreate; }
        @Override protected void actionImpl() {}
        
        /**
         * showImpl runs only when an activity is bound, and the state is then cleared right away,
         * so it acts once per show.
         */
        public void show() {
            if (activity() != null) {
                m_needRecreate = false;
                showImpl();
                changeState();
            } else {
                m_needRecreate = true;
            }
        }
        
        protected abstract void showImpl();
    }
    
    /**
     * Single pass state that closes the bound activity the first time it is shown with an activity
     * present.
     */
    public class FinishActivityState extends SinglePassUiState {
        @Override
        protected void showImpl() {
            finish();
        }
    }

    /**
     * One shared instance, posted by notifyUI, so every state change ends in checkStates on the
     * handler's thread.
     */
    private final Runnable CHECK_STATE = new Runnable() { public void run() { checkStates(); } };

    /**
     * Public for use as a cancel callback, as in CloseActivityHourglass. It does nothing when
     * unbound or already finishing.
     */
    public final Runnable FINISH_ACTIVITY_TASK = new Runnable() {
        public void run() {
            if (activity() != null && !activity().isFinishing()) {
                finish();
            }
        }
    };

    /**
     * When null, notifyUI and tryToRunInUI drop their work. It is written on the worker thread
     * (init, handleDim, cleanup), or directly in init when no worker exists.
     */
    private Handler m_handler;
    
    protected StatefullSubscription(Activity activity) {
        super(activity);
        init();
    }

    protected StatefullSubscription(SubscriptionKey key) {
        super(key);
        init();
    }
    
    /**
     * Volatile because the worker writes it while currentState() may read it from other threads
     * without the lock.
     */
    private volatile AbstractState m_currentState;
    private Object m_currentStateLock = new Object();
    /**
     * The state whose UI is on screen now. Only checkStates and unbind change it, and they run on
     * the handler's thread and in bind/unbind.
     */
    private AbstractState m_shownState;
    
    public static AdvErrorDialogData lastFailedUrl() {
        return s_lastFailedUrl;
    }
    
    protected AbstractState shownState() { return m_shownState; }
    
    public AbstractState currentState() { return m_currentState; }
    
    protected void preBind(T activity) {}
    protected void postUnbind(T activity) {}

    /**
     * The Handler is bound to the thread that constructs the subscription, so CHECK_STATE later
     * runs there. Storing it through a worker task orders the write with other worker tasks.
     */
    public void init() {
        final Handler handler = new Handler();
        if (AWorker.instance() == null) {
            m_handler = handler;
        } else {
            AWorker.instance().addTask(new Runnable() {
                public void run() {
                    m_handler = handler;
                }
            });
        }
    }
    
    @Override
    public void handleDim(final boolean dim) {
        // Dimming installs a fresh Handler created on the calling thread. Undimming installs null,
        // after which notifyUI posts nothing until another handler is set.
        final Handler dimHandler = dim ? new Handler() : null;
        AWorker.instance().addTask(new Runnable() {
            public void run() {
                m_handler = dimHandler;
                notifyUI();
            }
        });
        super.handleDim(dim);
    }
    
    /**
     * preBind runs before checkStates so subclasses can prepare the activity before the current
     * state is redrawn on it.
     */
    @Override
    protected final void bind(T activity) {
        preBind(activity);
        logState(".bind()->", m_currentState, activity);
        checkStates();
    }
    
    /**
     * The shown state is hidden and cleaned up while the old activity is still reachable, but
     * m_currentState is kept, so the next bind shows it again.
     */
    @Override
    protected final void unbind(T activity) {        
        logState(".unbind()->", m_shownState, activity);
        if (m_shownState != null) {
            m_shownState.hide();
            m_shownState.cleanup();
            m_shownState = null;
        }
        postUnbind(activity);
    }
    
    /**
     * The current state is read under the lock once, so the whole comparison uses a single value
     * even if the worker changes it meanwhile.
     */
    private void checkStates() {
        AbstractState currentState;
        synchronized (m_currentStateLock) {
            currentState = m_currentState;
        }
        logState(".checkStates()->", currentState, null);
        // Example: shown is a HourglassState and current is null after it cleared itself. They
        // differ, so hide dismisses the dialog, cleanup drops it, and shown becomes null. An
        // unchanged state is redrawn only if it asks through needRecreate.
        if (m_shownState != currentState ||
                (m_shownState != null && m_shownState.needRecreate())) {
            logState(".checkStates()=", m_shownState, null);
            if (m_shownState != null) {
                // cleanup previous dialog if any
                m_shownState.hide();
                m_shownState.cleanup();
            }
            // With no activity nothing is recreated, and shown is reset to null, so the next bind
            // finds shown and current different and builds the UI.
            if (activity() != null) {
                m_shownState = currentState;
                if (m_shownState != null) {
                    m_shownState.recreate();
                    m_shownState.show();
                }
            } else {
                m_shownState = null;
                logState("checkState() on unbinded activity: ", m_currentState, null);
            }
        }
    }
    
    private void logState(String action, AbstractState state, Activity activity) {
        if (S.extLogEnabled()) {
            StringBuilder sb = new StringBuilder();
            if (activity != null) sb.append(activity.getClass().getName()).append("(").append(activity).append(")->");
            sb.append(action).append(state == null ? "null" : state.getClass().getSimpleName());
            S.log(sb.toString());
        }
    }

    /**
     * Only posts. The comparison runs later on the handler's thread, so several quick changes may
     * be reconciled in one pass.
     */
    public void notifyUI() {
        if (m_handler != null) {
            m_handler.post(CHECK_STATE);
        }
    }
    
    public void tryToRunInUI(Runnable r) {
        if (m_handler != null) {
            m_handler.post(r);
        }
    }
    
    /**
     * Queued on the worker, so it takes effect after any state changes already queued.
     */
    public void clearStateSync(final AbstractState state) {
        Runnable r = new Runnable() {
            public void run() {
                synchronized (m_currentStateLock) {
                    if (m_currentState != null) {
                        // A null argument clears whatever is current, and a specific state is
                        // cleared only if it is still the current one.
                        if (state == null || state == m_currentState) m_currentState.clearCurrentState();
                    }
                }
                notifyUI();
            }
        };
        AWorker.instance().addTask(r);
    }
    
    /** call parent and reset state to none (so on rebind and Activity destroy state will not leaking) */
    @Override
    protected void cleanup(final T activity) {
        // Reconciles the UI once more while the activity is still available, before the queued
        // task clears the current state and detaches the handler.
        checkStates();
        AWorker.instance().addTask(new Runnable() { 
            public void run() {
                synchronized (m_currentStateLock) {
                    if (m_currentState != null) m_currentState.clearCurrentState();
                }
                // With no handler, later notifyUI calls do nothing.
                m_handler = null;
            }
        });
        super.cleanup(activity);
    }

    /**
     * Assumes a bound activity. FailedState and FINISH_ACTIVITY_TASK check activity() before
     * calling it.
     */
    protected void finish() {
        activity().finish();
    }
    
    /** opens the url in the system browser, showing an error dialog if that fails */
    public void openUrl(String url) {
        // Null or empty links are only logged.
        if (S.isNotNull(url)) {
            T activity = activity();
            if (activity != null) {
                try {
                    Uri uri = Uri.parse(url);
                    if (S.isNull(uri.getScheme())) {
                        uri = Uri.parse("http://" + url);
                    }
                    Intent go = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(go);
                } catch (Exception e) {
                    S.err("Failed to open URL:" + url, e);
                    String msg = L.getString(R.string.URL_OPEN_FAILED);
                    s_lastFailedUrl = new AdvErrorDialogData(msg, url);
                    activity.showDialog(SharedDialogId.URL_OPEN_FAILED);
                }
            } else {
                S.log("Failed to open url '" + url + "' due unbinded activity");
            }
        } else {
            S.err("Attempt to open empty link in browser!");
        }
    }
    
    /** opens the file in an external application */
    public void openFile(File file, String mimeType) {
        // A missing file is only logged, and no intent is sent.
        if (file != null && file.exists()) {
            T activity = activity();
            if (activity == null) {
                S.log("Failed to open file '" + file + "' due unbinded activity");
                return;
            }
            Uri data = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(data, mimeType);
            // CLEAR_TOP is the only flag set, so no read-permission flag goes with the file URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else {
            S.err("Attempt to open not available PDF file:" + file); 
        }
    }
}
