/*
 * Runs the activate/deactivate and delete flows for an alert, pairing each request with state
 * objects created on one shared StatefullSubscription. Activation starts its own progress state,
 * sends the request, and on reply either starts a finish-activity state or clears that progress
 * state. Deletion first asks for confirmation through DeleteConfirmationState, then shows the
 * hourglass, sends the request and clears the hourglass on success. Failures are logged and
 * reported through the shared message state.
 */
package branelia.shared.activity.alerts;

import alerts.ActivateAlert;
import alerts.DeleteAlert;
import alerts.IAlertRequestResponseListener;

import android.app.Activity;

import branelia.shared.R;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.i18n.L;

import utils.S;
import utils.StringUtils;

public class BaseAlertsSubscriptionLogic  {

	public StatefullSubscription.CloseActivityHourglass subscriptionState() { return m_subscriptionState;}
	public StatefullSubscription.SyncMessageState messageState()  { return m_messageState;}
	public DeleteConfirmationState confirmDeleteState() { return m_confirmDeleteState;} 
	public StatefullSubscription.CloseActivityHourglass hourglassState() { return m_hourglassState;} 
	
	protected StatefullSubscription<?> baseStateFullSubscription() {
		return m_baseStateFullSubscription;
	}

	
	private final StatefullSubscription<?> m_baseStateFullSubscription;
	private StatefullSubscription.SyncMessageState m_messageState;
	private StatefullSubscription.CloseActivityHourglass m_hourglassState;
	
	/**
	 * Kept apart from m_hourglassState so that activation progress and delete progress are started
	 * and cleared independently.
	 */
	private StatefullSubscription.CloseActivityHourglass m_alertActivateState;
	private StatefullSubscription.CloseActivityHourglass m_subscriptionState;
	
	private DeleteConfirmationState m_confirmDeleteState;
	private StatefullSubscription.FinishActivityState m_finishActivityState;

	private final ActivateAlert m_alertActivateRequest;
	private final DeleteAlert m_deleteAlertRequest;
	
	/**
	 * A second FinishActivityState used only when an activation asks to close; deletion uses
	 * m_finishActivityState instead.
	 */
	private StatefullSubscription.BaseState m_closeActivity;

	/**
	 * Every state except DeleteConfirmationState is built with the subscription's inner-class
	 * syntax, so each one reports through the subscription passed here; it must not be null, since
	 * it is dereferenced at once.
	 */
	public BaseAlertsSubscriptionLogic(StatefullSubscription<?> baseStateFullSubscription) {
		m_baseStateFullSubscription = baseStateFullSubscription;
		m_messageState = m_baseStateFullSubscription.new SyncMessageState();
		m_hourglassState = m_baseStateFullSubscription.new CloseActivityHourglass();
		m_alertActivateState = m_baseStateFullSubscription.new CloseActivityHourglass();
		m_subscriptionState = m_baseStateFullSubscription.new CloseActivityHourglass();
		
		m_confirmDeleteState = new DeleteConfirmationState();
		m_finishActivityState = m_baseStateFullSubscription.new FinishActivityState();

		m_alertActivateRequest = new ActivateAlert();
		m_deleteAlertRequest = new DeleteAlert();

		m_closeActivity = m_baseStateFullSubscription.new FinishActivityState();
	}

	
	/**
	 * With closeOnDone true, the activity ends either way: success starts m_closeActivity, and
	 * failure shows the error with FINISH_ACTIVITY_TASK as its close action. With closeOnDone
	 * false, success clears the activation state and failure shows only the message.
	 */
	public void activateDeactivateAlert(final Long alertId, final boolean setActive, final boolean closeOnDone) {
		m_alertActivateState.startAction();
		m_alertActivateRequest.request(alertId, setActive, new IAlertRequestResponseListener() {
			@Override
			public void ok() {
				if (S.extLogEnabled()) {
					S.log(StringUtils.concatAll("[alertId=", alertId, "] Alert status set to active=", String.valueOf(setActive)));
				}
				if (closeOnDone) {
					m_closeActivity.startAction();
				} else {
					processActivatedDeactivated();
				}
			}

			@Override
			public void fail() {
				S.err(StringUtils.concatAll("[alertId=", alertId, ";active=", String.valueOf(setActive), "]failed:", 
						m_alertActivateRequest.failureReason()));
				String err = L.getString(R.string.ACTIVATION_DEACTIVATION_FAILED);
				if (closeOnDone) {
					m_messageState.showMessage(err, m_baseStateFullSubscription.FINISH_ACTIVITY_TASK);
				} else {
					showMessage(err);
				}				
			}
		});
	}

	public void processActivatedDeactivated() {
		clearStateSync(m_alertActivateState);
	}
	
	public Activity activity() {
		return m_baseStateFullSubscription.activity();
	}

	public void tryToRunInUI(Runnable r) {
		m_baseStateFullSubscription.tryToRunInUI(r);
	}


	protected void clearStateSync(StatefullSubscription.AbstractState state) {
		m_baseStateFullSubscription.clearStateSync(state);
	}
	
	/**
	 * confirmDelete stores the id and flag before prompting, and onOk reads them later, so it must
	 * be called before the user can confirm. Cancelling leaves the stored values in place.
	 */
	public class DeleteConfirmationState extends StatefullSubscription.ConfirmationState  {
		private Long m_alertId;
		private boolean m_closeOnDone;

		public DeleteConfirmationState() {
			// ConfirmationState is an inner class of the subscription
			BaseAlertsSubscriptionLogic.this.m_baseStateFullSubscription.super();
		}
		
		public void confirmDelete(Long alertId, boolean closeOnDone) {
			m_alertId = alertId;
			m_closeOnDone = closeOnDone;
			showMessage(L.getString(R.string.DELETE_ALERT));
		}

		@Override
		protected void onOk() {
			deleteAlert(m_alertId, m_closeOnDone);
		}

		@Override
		protected void onCancel() {
		}
	}

	/**
	 * Reached only from DeleteConfirmationState.onOk after the user confirms. On success the
	 * hourglass is cleared, and the finish state starts only when closeOnDone is true. On failure
	 * the message is built from the request's failureReason.
	 */
	private void deleteAlert(final Long alertId, final boolean closeOnDone) {
		showHourglass();
		m_deleteAlertRequest.request(alertId, new IAlertRequestResponseListener() {
			@Override
			public void ok() {
				if (S.extLogEnabled()) {
					S.log(StringUtils.concatAll("[alertId=", alertId, "] deleted successfully"));
				}
				clearStateSync(m_hourglassState);
				if (closeOnDone) {
					m_finishActivityState.startAction();
				}
			}

			@Override
			public void fail() {
				S.err(StringUtils.concatAll("[alertId=", alertId, "] Delete failed:", 
						m_deleteAlertRequest.failureReason()));
				showMessage(StringUtils.concatAll("Delete failed:", 
						m_deleteAlertRequest.failureReason()));
			}
		});
	}

	public void showMessage(String msg) {
		showMessage(msg, null);
	}
	
	/**
	 * A null onClose selects the one-argument form, so the message state falls back to its own
	 * close behaviour.
	 */
	public void showMessage(String msg, Runnable onClose) {
		if (onClose == null) {
			m_messageState.showMessage(msg);
		} else {
			m_messageState.showMessage(msg, onClose);
		}
	}
	
	public void showHourglass() {
		m_hourglassState.startAction();
	}

	protected void finish() {
		activity().finish();
	}

}
