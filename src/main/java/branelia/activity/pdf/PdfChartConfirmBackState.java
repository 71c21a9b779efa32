/*
 * Asks the user to confirm leaving the chart when their adjustments would be lost. Yes calls the
 * activity's backConfirmed and No does nothing. showConfirmMessage is the entry point, called by
 * the subscription. The overridden factory builds a suppressible dialog that gets the ok and
 * cancel callbacks but not the discard one.
 */
package branelia.activity.pdf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;

import branelia.R;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.msg.SuppressibleDialogEx;

import utils.S;

/** Confirmation dialog shown before going back while the chart has user changes */
final class PdfChartConfirmBackState extends StatefullSubscription.ConfirmationState {
	final PdfChartSubscription subscription;
	PdfChartConfirmBackState(PdfChartSubscription subscription) {
		// This is a qualified superclass call: ConfirmationState is an inner class of
		// StatefullSubscription, so the given subscription becomes its enclosing instance. Yes and
		// No label the buttons.
		subscription.super( R.string.YES, R.string.NO, Integer.MAX_VALUE);
		this.subscription = subscription;
	}
	@Override
	protected Dialog createOKCancelDiscardDialog( Activity activity, String msg, Drawable icon, int style, int okLabel, int cancelLabel, Runnable onOk, Runnable onCancel, Runnable onDiscard) {
		return new SuppressibleDialogEx( activity, SharedDialogId.PDF_ADJUSTMENTS_RESET_CONFIRM, onOk, onCancel, msg);
	}
	/**
	 * Declining leaves the user on the chart with nothing to undo.
	 */
	@Override protected void onCancel() { }
	@Override protected void onOk() {
		S.log( "PdfChartSubscription.ConfirmBackState.onOk()");
		((PdfChartActivity)subscription.activity()).backConfirmed();
	}
	public void showConfirmMessage() {
		S.log( "PdfChartSubscription.ConfirmBackState.showConfirmMessage()");
		showMessage( L.getString( R.string.ALL_USR_ADJ_WILL_BE_LOST));
	}
}
