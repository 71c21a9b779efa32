/*
 * Backs the PDF strategies screen by feeding strategies and performance data to its activity and
 * to a child subscription that serves the expanded row. One listener receives both data keys:
 * strategies updates refresh the UI and the activity, while performance updates and errors go to
 * the child first. Strategies errors appear as a repeating long toast, and other unhandled errors
 * as a user message. subscribe() builds a key from three config values and sends a new query only
 * when that key differs from the last one. The reset confirmation and the long toast are state
 * objects of the base class; onPause clears the toast so it does not outlive the screen.
 */
package branelia.activity.pdf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.widget.Toast;

import messages.MessageProxy;

import pdf.PdfPerformanceScannerType;

import branelia.R;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.ChildSubscription;
import branelia.shared.activity.base.IExpandedRowSubscription;
import branelia.shared.activity.base.ParentSubscription;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.msg.SuppressibleDialogEx;
import branelia.shared.persistent.Config;

import utils.HtmlToText;
import utils.S;

public class PdfStrategiesSubscription extends ParentSubscription {

    /**
     * The two keys the listener is created with; onUpdate and onError branch on exactly these
     * values.
     */
    private static final String[] dataKeys = {PdfDataListener.STRATEGIES, PdfDataListener.PERFORMANCE};

    /**
     * Duration value handed to longToastState.showToast with each strategies error text.
     */
    private static final int toastDuration = 11;

    private final StatefullSubscription.UserMessageState userMessageState = new StatefullSubscription.UserMessageState();
    private final ConfirmResetState confirmResetState = new ConfirmResetState();
    private final LongToastState longToastState = new LongToastState();

    /**
     * Key from the last query sent, compared in subscribe() so an unchanged configuration sends no
     * new query.
     */
    private String subscribeKey;
    private PdfStrategiesTableRow expandedRow;
    /**
     * Set by onError for the strategies key and cleared by the next strategies update, so
     * strategiesError() reflects only the latest result.
     */
    private boolean strategiesError;

    private final PdfDataListener dataListener = new PdfDataListener( dataKeys ) {
        @Override public void onUpdate(final String key) {
            final PdfStrategiesActivity activity = (PdfStrategiesActivity)activity();
            // The UI is notified before the null check on the activity, so it learns that the
            // error flag was cleared even when no activity is attached.
            if( S.equals( key, STRATEGIES) ) {
                strategiesError = false;
                notifyUI();
                if( activity == null) {
                    return;
                }
                activity.onStrategiesLoaded();
                if(APdfManager.cancelFlag==0){
                    return;
                }
            }
            if( S.equals( key, PERFORMANCE)) {
                // The cast holds because createChildSubscription always builds a
                // PdfExpandedRowSubscription.
                final PdfExpandedRowSubscription sub = (PdfExpandedRowSubscription)childSubscription();
                sub.updateIfValid();
            }
        }

        @Override public void onError( String key, String errorMsg, Integer errorCode, boolean reconnectionError, MessageProxy messageProxy) {
            if( S.equals( key, STRATEGIES) ) {
                // Markup is stripped because the message is shown as plain toast text.
                errorMsg = HtmlToText.removeTags(errorMsg);

                longToastState.showToast( errorMsg, toastDuration);
                strategiesError = true;
                return;
            }
            else if( S.equals( key, PERFORMANCE)) {
                final PdfExpandedRowSubscription sub = (PdfExpandedRowSubscription)childSubscription();
                // The child gets the first chance at a performance error; only when it returns
                // false does the error fall through to the generic user message, as errors for any
                // other key do.
                if( sub.processError(errorMsg,errorCode,reconnectionError,messageProxy)) {
                    return;
                }
            }
            userMessageState.showUserMessage( errorMsg);
        }
    };
    /**
     * Starts true and is set false only by resubscribe(); nothing in this class sets it back.
     */
    private boolean allowedToShow = true;

    public PdfStrategiesSubscription( Activity activ) {
        super( activ);
        // Registers this instance with SubscriptionMgr as soon as it is built.
        SubscriptionMgr.setSubscription(this);
    }

    public void expandedRow(PdfStrategiesTableRow row) {
        expandedRow = row;
    }

    public PdfStrategiesTableRow expandedRow() {
        return expandedRow;
    }

    public boolean strategiesError() {
        return strategiesError;
    }

    public PdfDataListener pdfDataListener() {
        return dataListener;
    }

    @Override protected ChildSubscription createChildSubscription() {
        return new PdfExpandedRowSubscription( this);
    }

    public IExpandedRowSubscription expandedRowSubscription() {
        return (IExpandedRowSubscription)childSubscription();
    }

    public void onPause()  {
        // make sure to hide the long toast when activity pauses
        clearStateSync( longToastState);
    }

    public boolean allowedToShow() {
        return allowedToShow;
    }

    /**
     * Joins the three settings with semicolons, e.g. true, 3, false gives "true;3;false", so any
     * single change yields a different key.
     */
    private static String buildSubscribeKey(boolean deltaNeutral, int numberOfLegs, boolean includeStockLeg) {
        return deltaNeutral + ";" + numberOfLegs + ";" + includeStockLeg;
    }

    // re subscribe
    @Override public void resubscribe() {
        // stop showing data and close the activity
        allowedToShow = false;
        // The flag is cleared before notifying, so UI code reading allowedToShow() already sees
        // false; the activity is finished only if one is still attached.
        notifyUI();
        final Activity activ = activity();
        if( activ != null) {
            activ.finish();
        }
    }

    // overriden
    @Override protected void subscribe() {
        final boolean deltaNeutral = Config.INSTANCE.pdfDeltaNeutral();
        // The max legs setting is stored as a string; a non-numeric value makes parseInt throw
        // NumberFormatException.
        final int numberOfLegs = Integer.parseInt(Config.INSTANCE.pdfMaxLegs());
        final boolean includeStockLeg = Config.INSTANCE.pdfIncludeStockLeg();

        S.log("PdfStrategiesSubscription subscribe() deltaNeutral="+deltaNeutral+"; numberOfLegs="+numberOfLegs+", includeStockLeg="+includeStockLeg,true);

        final String key = buildSubscribeKey( deltaNeutral, numberOfLegs, includeStockLeg);
        // Changing for example the max legs from 2 to 3 turns "true;2;false" into "true;3;false",
        // which triggers a new query; an equal key sends nothing.
        if( !S.equals( key, subscribeKey) ) {
            S.log(" subscribe key changed - subscribing: queryStrategies("+key+")...",true);
            subscribeKey = key;

            final PdfStrategiesActivity activity = ((PdfStrategiesActivity)activity());
            // Expanded rows are collapsed before the new query, so no row stays open across a new
            // result set.
            activity.collapseAllRows();  // collapse expanded rows

            // query for new data
            APdfManager.instance().queryStrategies(dataListener,
                    deltaNeutral,
                    numberOfLegs,
                    includeStockLeg,
                    PdfPerformanceScannerType.PNL);

            // The base subscribe runs only after the new strategies query has been issued.
            super.subscribe();
            S.log("PdfStrategiesSubscription subscribed ",true);
            if(APdfManager.cancelFlag==0){
                return;
            }
        }
        S.log(" subscribe key was not changed - do nothing",true);
    }

    @Override protected void unsubscribe() {
    }

    /**
     *  Shows reset confirmation dialog
     */
    public void showConfirmResetDlg() {
        S.log("PdfStrategiesSubscription.showConfirmResetDlg()");

        confirmResetState.showConfirmMessage();
    }

    /**
     * Confirm reset state class
     **/
    private class ConfirmResetState extends StatefullSubscription.ConfirmationState {
        private ConfirmResetState() {
            // Passes the header and message string ids plus Integer.MAX_VALUE to the base
            // confirmation state.
            super(R.string.MSG_SCN_CFG_RESET_TO_DEFAULT, R.string.MSG_SCN_CFG_RESET_TO_DEFAULT_EX, Integer.MAX_VALUE);
        }


        /**
         * Confirming hands the reset to the activity; cancelling does nothing.
         */
        @Override protected void onOk() {
            S.log("PdfStrategiesSubscription.ConfirmBackState.onOk()");

            final PdfStrategiesActivity activity = (PdfStrategiesActivity)activity();
            activity.resetConfirmed();
        }

        @Override protected void onCancel() {
        }

        public void showConfirmMessage() {
            S.log("PdfStrategiesSubscription.ConfirmBackState.showConfirmMessage()");

            super.showMessage(L.getString(R.string.RESET_CONFIRMATION));
        }

        /**
         * Replaces the base dialog with a suppressible one keyed by the reset-confirm dialog id;
         * only the header and the OK and cancel callbacks are passed on, so the drawable, icon,
         * button ids and discard callback are not used.
         */
        @Override
        protected Dialog createOKCancelDiscardDialog(Activity activ, String headerStr, Drawable drawable, int iconId, int okId, int cancelId, Runnable okCallback, Runnable cancelCallback, Runnable discardCallback) {
            // support for "Never show this dialog again" button
            return new SuppressibleDialogEx(activ, SharedDialogId.PDF_ADJUSTMENTS_RESET_CONFIRM, okCallback, cancelCallback, headerStr);
        }
    }

    /**
     * Long toast state
     */
    public class LongToastState extends StatefullSubscription.ToastState {

        /**
         * Non-null only while the re-show loop runs; onFinish and hide() both set it back to null.
         */
        private CountDownTimer countDownTimer;
        /**
         * Stored by createToast and read in showImpl after super.showImpl() returns, and again in
         * hide().
         */
        private Toast toast;

        protected LongToastState() {
        }

        @Override
        protected void changeState() {
        }

        @Override
        protected Toast createToast() {
            // call base method and store created toast object for later use
            toast = super.createToast();
            return toast;
        }

        @Override
        protected void showImpl() {
            // call base method
            super.showImpl();

            // notify activity about the error
            final PdfStrategiesActivity activity = (PdfStrategiesActivity)activity();
            // The activity is told about the error when the toast first appears.
            activity.onError();

            // create count-down timer and start it
            countDownTimer = new CountDownTimer((toast.getDuration() - 2) * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // call show method on any tick of count-down timer until timer is canceled
                    if (countDownTimer != null) {
                        toast.show();
                    }
                }

                // When the timer expires on its own, the toast state is cleared just as hide()
                // would do.
                public void onFinish() {
                    // clearing reference to count-down timer
                    countDownTimer = null;

                    // clear toast state
                    clearStateSync(LongToastState.this);
                }
            };
            countDownTimer.start();
        }

        @Override
        public void hide() {
            // After the base hide, the timer is stopped and nulled first, then the toast is
            // cancelled and the state cleared, so no tick can re-show it during teardown.
            super.hide();

            // cancel and set null count-down timer
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = null;

            // cancel toast
            if( toast != null)  {
                toast.cancel();
            }

            // clear toast state
            clearStateSync(this);
        }
    }
}
