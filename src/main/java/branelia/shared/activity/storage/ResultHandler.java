/*
 * Calls exactly one of doneGuarded or notDoneGuarded per instance: the constructor arms a one-shot
 * timeout, and done(), notDone() or the timeout itself acts only when TimerTask.cancel succeeds or
 * the task runs first. On timeout notDoneGuarded runs on the timer thread.
 */
package branelia.shared.activity.storage;

import java.util.Timer;
import java.util.TimerTask;

import utils.S;

public abstract class ResultHandler {
	private static final int OPERATION_TIMEOUT_MS = 10000;
	/**
	 * One timer thread is shared by every handler, so all timeouts run on it one at a time.
	 */
	private static final Timer s_timer = new Timer("WlistExportTimer");
	
	private volatile TimerTask m_task;

	public ResultHandler() {
		TimerTask task = new TimerTask() {
			@Override public void run() {
				S.warning("Result operation timed out, handler canceled");
				ResultHandler.this.notDoneGuarded();
				m_task = null;
			}
		};
		s_timer.schedule(task, OPERATION_TIMEOUT_MS);
		m_task = task;
	}
	
	public final void done() {
		if ( cancelTimer() ) {
			doneGuarded();
		}
	}
	
	public final void notDone() {
		if (cancelTimer() ) {
			notDoneGuarded();
		}
	}
	
	private boolean cancelTimer() {
		TimerTask task = m_task;
		// cancel() returns false once the task has run or been cancelled, which stops a second
		// callback.
		boolean canceled = task != null && task.cancel();
		if (canceled) {
			m_task = null;
		}
		return canceled;
	}
	
	public abstract void doneGuarded();
	
	public abstract void notDoneGuarded();
}
