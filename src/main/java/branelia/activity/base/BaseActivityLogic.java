/*
 * Shared lifecycle and dialog logic that an activity delegates to through its IBaseActivity host.
 * On resume it records the activity as top-most and reports the resume to the platform bind
 * helper. It then unbinds and rebinds both the activity's own subscription and the client-wide
 * login subscription, and checks for a feature intro. Saving and destroying unbind the login
 * subscription first and the activity subscription last. Dialogs are looked up in the shared
 * handler, then the feature intro manager, then the ids handled here; the halted-symbols alert is
 * built once and refilled with newly halted symbols.
 */
package branelia.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import branelia.R;
import branelia.activity.navmenu.NavigationMenuDialog;
import branelia.app.Client;
import branelia.app.LoginSubscription;
import branelia.app.SubscriptionMgr;
import branelia.app.TwsPlatform;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.app.FeatureIntroManager;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedBaseActivityLogic;
import branelia.shared.msg.IconDialog;
import branelia.util.UIUtil;

/**
 * Common logic for base TWS platform activities.
 */
public class BaseActivityLogic extends SharedBaseActivityLogic {
    /**
     * Supplies the activity, its subscription and its transparency flag; fixed at construction.
     */
    private final IBaseActivity activityHost;
    /**
     * Built in the constructor from the host activity; service() and serviceHelper() both delegate
     * to it.
     */
    private TwsPlatformBindHelper platformHelper;
    /**
     * Login subscription taken from Client, bound next to each activity's own subscription on
     * resume.
     */
    private LoginSubscription loginSubscription;
    /**
     * Created together with haltedAlertBuilder on the first HALTED_CONTRACT request and reused
     * afterwards; while it is null, updateHaltedAlertIfNeeded does nothing.
     */
    private AlertDialog haltedAlertDialog;
    private HaltedAlertBuilder haltedAlertBuilder;

    public TwsPlatform service() {
        return platformHelper.platform();
    }
    
    public TwsPlatformBindHelper serviceHelper() {
        return platformHelper;
    }
    
    public boolean hasBulletins() {
        return (loginSubscription.bulletinMsgHandler().hasBulletins() );
    }
    
    /**
     * The host must already return its activity here, because the bind helper is built from it.
     */
    public BaseActivityLogic(IBaseActivity activityHost) {
        this.activityHost = activityHost;
        platformHelper = new TwsPlatformBindHelper(this.activityHost.getActivity());
        loginSubscription = Client.instance().loginSubscription();
    }

    public void onResume() {
        boolean isHotKey = PrivateHotKeyManager.hotKeyMode;
        
        final Activity activity = activityHost.getActivity();
        // Set to this activity here and cleared with null in onPause; the halted-alert OK listener
        // reads it to show the next alert.
        topMostActivity(activity);
        
        platformHelper.reportOnResume();
        
        // The login subscription is unbound before the subscription manager runs and is rebound to
        // this activity only after the activity subscription is bound.
        if (loginSubscription != null)
            loginSubscription.doUnbind(null);
        
        final BaseSubscription subscription = activityHost.getSubscription();
        
        SubscriptionMgr.unbindAll(subscription);
        
        // Opaque activities clean up old subscriptions first; transparent ones skip cleanup and
        // only run processOnHideAll.
        if (!activityHost.isTransparent() ) {
            // Get rid of old subscriptions on any form.
            SubscriptionMgr.cleanupSubscriptions(subscription, false);
            if (isHotKey) {
                BaseActivity.sDisplayFlag = !BaseActivity.sDisplayFlag;
                SubscriptionMgr.processOnHideAll(subscription);
            }
        }
        else {
            
            SubscriptionMgr.processOnHideAll(subscription);
        }
        // The activity subscription is bound before the login subscription, and it is marked
        // subscribed only after both are bound.
        subscription.doBind(activity);
        if (loginSubscription != null) {
            loginSubscription.doBind(activity); // Also bind to the login subscription.
        }
        subscription.setSubscribed(true);
        
        loginSubscription.bulletinMsgHandler().startStopNotifyIfNeeded();
        
        // check is there feature intro for this activity
        FeatureIntroManager.INSTANCE.checkIntro(activity, activity.getIntent() );
    }

    /**
     * The login subscription is unbound first; the activity subscription saves its state before it
     * is unbound.
     */
    public void onSaveInstanceState(Bundle outState) {
        final Activity activity = activityHost.getActivity();
        if (loginSubscription != null) {
            loginSubscription.doUnbind(activity);
        }
        activityHost.getSubscription().doSave(activity);
        activityHost.getSubscription().doUnbind(activity); // Do this last
    }
    
    public void onDestroy() {
        BaseSubscription subscription = activityHost.getSubscription();
        final Activity activity = activityHost.getActivity();

        if (loginSubscription != null) { // Make sure both are unbound.
            loginSubscription.doUnbind(activity);
        }
        subscription.doUnbind(activity);
        subscription.destroyIfNeeded(activity); // Kill subscription after unbound
    }
    
    /**
     * Clears the top-most activity and reports the pause; neither subscription is unbound here,
     * only on save or destroy.
     */
    public void onPause() {
        topMostActivity(null);
        platformHelper.reportOnPause();
    }
    
    /**
     * Returns null for ids that none of the three sources handles, and ASYNC_DIALOG can also yield
     * null.
     */
    public Dialog onCreateDialog(int id) {
        final Activity activity = activityHost.getActivity();
        Dialog dialog = onCreateDialog(id, activity);
        if (dialog != null)
            return dialog;

        dialog = FeatureIntroManager.INSTANCE.getDialog(id, activity);
        if (dialog != null)
            return dialog;
        
        switch (id) {
            case SharedDialogId.LOGOUT_CONFIRMATION: {
                // The OK action runs LogoutAction. Extra text is set here and again in
                // onPrepareDialog, so it follows the read-only state each time the dialog is
                // shown.
                dialog = UIUtil.createOKCancelDialog(
                        activity,
                        R.string.ARE_YOU_SURE_YOU_WANT_TO_LOGOUT, 
                        L.getDrawable(R.drawable.question), 
                        new LogoutAction(this),
                        null);
                setDialogExtraText(id, dialog);
                return dialog;
            }

            case SharedDialogId.HALTED_CONTRACT: { // halted symbols alert
                // Later requests reuse the same builder and dialog and only update the message,
                // which lets updateHaltedAlertIfNeeded refresh an existing alert.
                if (haltedAlertBuilder == null && haltedAlertDialog == null) {
                    haltedAlertBuilder = new HaltedAlertBuilder(this, activity);
                    haltedAlertDialog = haltedAlertBuilder.create();
                }
                
                HaltedAlertBuilder.setSymbols(haltedAlertBuilder, Client.instance().haltedSymbols() );
                return haltedAlertDialog;
            }
            case SharedDialogId.BULLETINS:
                return loginSubscription.bulletinMsgHandler().createDialog(activity);

            case SharedDialogId.ASYNC_DIALOG:
                return loginSubscription.asyncMsgHandler().shownMessage(); // can be null!
                
            // Builds a new menu on each request; onPrepareDialog casts it back to check the
            // trading login.
            case SharedDialogId.NAV_MENU:
                return new NavigationMenuDialog(activity);
        }
        return null;
    }
    
    /**
     * Runs each time a dialog is shown; setDialogExtraText ignores every id except
     * LOGOUT_CONFIRMATION.
     */
    public void onPrepareDialog(int id, Dialog dialog) {
        setDialogExtraText(id, dialog);
        
        if (id == SharedDialogId.NAV_MENU)
            ((NavigationMenuDialog)dialog).checkTradingLogin();
    }
    
    /**
     * When no warning is needed it sets null extra text, which clears text left from an earlier
     * showing.
     */
    private static void setDialogExtraText(int id, Dialog dialog) {
        if (id != SharedDialogId.LOGOUT_CONFIRMATION || !(dialog instanceof IconDialog) )
            return;
        
        IconDialog iDialog = (IconDialog)dialog;
        
        Client client = Client.instance();
        
        // add additional text if needed
        boolean showReadOnlyWarning = client.readOnlyAccessController().readOnlyAccessEnabled() &&
                                      client.isPaidUser();
        // The note appears only when read-only access is enabled and the user is paid; a free user
        // sees no note.
        String extraText = ((showReadOnlyWarning) ? L.getString(R.string.NOTE_READ_ONLY_ACCESS_IS_ENABLED) : null); 
        iDialog.setExtraText(extraText);
    }

    /**
     * Only printable ASCII codes 32 to 126 are forwarded. For example, Enter (13) or an accented
     * letter (233) is dropped, so the char cast never truncates.
     */
    public void onKeyUp(int keyCode, KeyEvent event) {
        int uChar = event.getUnicodeChar();
        if (uChar <= 31 || uChar >= 127) 
            return;
        
        PrivateHotKeyManager.INSTANCE.keyReleased((char)uChar, activityHost.getActivity() );
    }

    /**
     * Re-runs the HALTED_CONTRACT case, which merges Client's current halted symbols into the
     * existing alert and rewrites its message.
     */
    public void updateHaltedAlertIfNeeded() {
        if (haltedAlertDialog != null)
            onCreateDialog(SharedDialogId.HALTED_CONTRACT);
    }

    /**
     * Interface to proxy some of basic methods from subclasses of base activities
     */
    public interface IBaseActivity {
        /**
         * @return activity instance which contain current <code>BaseActivityLogic</code> instance
         */
        public Activity getActivity();

        /**
         * @return subscription of the activity
         */
        public BaseSubscription getSubscription();

        /**
         * @return is the activity view transparent
         */
        public boolean isTransparent();
    }

    /**
     * OK action of the logout confirmation; at run time it fetches the login subscription from
     * Client, syncs the watch list and logs out.
     */
    static class LogoutAction implements Runnable {
        final BaseActivityLogic logic;

        LogoutAction(BaseActivityLogic logic) {
            super();
            this.logic = logic;
        }

        @Override
        public void run() {
            Client.instance().loginSubscription().syncWatchListAndLogout();
        }
    }

    /**
     * Builder that keeps one AlertDialog and a set of halted symbols already reported; its OK
     * listener collects symbols halted since then and shows the alert again.
     */
    static class HaltedAlertBuilder
    extends AlertDialog.Builder {
        /**
         * Grows with each addSymbolsAndShow call and is emptied only when OK is pressed.
         */
        private final HashSet symbols = new HashSet();
        DialogInterface.OnClickListener positiveClickListener = new OkClickListener(this);
        private AlertDialog dialog;

        final BaseActivityLogic logic;

        static HashSet getSymbols(HaltedAlertBuilder habuilder) {
            return habuilder.symbols;
        }

        static void setSymbols(HaltedAlertBuilder habuilder, List list) {
            habuilder.addSymbolsAndShow(list);
        }

        protected HaltedAlertBuilder(BaseActivityLogic logic, Context context) {
            super(context);
            this.logic = logic;
            setPositiveButton(R.string.OK, positiveClickListener);
        }

        /**
         * Caches the dialog, so the message set later goes to the same instance that
         * onCreateDialog returned.
         */
        @Override
        public AlertDialog create() {
            if (dialog == null)
                dialog = super.create();
            return dialog;
        }

        /**
         * Adds all the given symbols to the set, but the message lists only this call's symbols,
         * comma-joined: ["AAA","BBB"] gives "AAA,BBB". It only sets the message; showing is left
         * to the caller.
         */
        private void addSymbolsAndShow(List newSymbols) {
            symbols.addAll(newSymbols);
            StringBuilder text = new StringBuilder();
            Iterator iterator = newSymbols.iterator();
            do {
                if (!iterator.hasNext())
                    break;
                String sym = (String)iterator.next();
                if (text.length() > 0)
                    text.append(",");
                text.append(sym);
                if (PrivateHotKeyManager.hotKeyMode)
                    break;
            } while (true);
            create().setMessage(L.getString(R.string.MARKET_DATA_HAS_BEEN_HALTED, text.toString()));
        }

        static class OkClickListener implements DialogInterface.OnClickListener {
            final HaltedAlertBuilder builder;

            OkClickListener(HaltedAlertBuilder builder) {
                super();
                this.builder = builder;
            }

            /**
             * Example: Client reports [A,B,C] and the set holds {A,B}. The list becomes [C] and
             * the set is cleared, then refilled with {C}, and the alert is shown again on the
             * top-most activity. If nothing is new, the alert just closes.
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List newSymbols= Client.instance().haltedSymbols();
                newSymbols.removeAll(HaltedAlertBuilder.getSymbols(builder));  // remove ones already seen
                HaltedAlertBuilder.getSymbols(builder).clear();                // don't need these ones anymore

                if (!newSymbols.isEmpty() ) { // add the next ones to the list
                    HaltedAlertBuilder.setSymbols(builder, newSymbols);
                    SharedBaseActivityLogic.topMostActivity().showDialog(SharedDialogId.HALTED_CONTRACT);
                }
            }

        }
    }
}
