/*
 * Runs a task on its own named thread, first after an initial delay and then every period
 * milliseconds until it is interrupted or active() turns false. A period of 0, as runLater uses,
 * makes it run only once.
 */
package utils;

import dumper.ThreadDumpable;

public class Timer extends ThreadDumpable {

	private final long m_delay;
	private final long m_period;
	private final Runnable m_task;

	public static Timer shedule(String name, final long delay, final long period, final Runnable task) {
		Timer timer = new Timer(name, delay, period, task);
		timer.start();
		return timer;
	}

	public static Timer runLater(String name, long delay, Runnable task) {
		Timer  timer = new Timer(name, delay, 0, task);
		timer.start();
		return timer;
	}


	public Timer(String name, long delay, long period, Runnable task) {
		super(name);
		m_delay = delay;
		m_period = period;
		m_task = task;
	}

	@Override
	public void runGuarded() {
		try {
			// An interrupt during the initial delay ends the thread before the task has ever run.
			Thread.sleep(m_delay);
		} catch (InterruptedException e) {
			if (S.extLogEnabled())
				S.log(StringUtils.concatAll("Timer ", this.getName(), " interrupted"));
			return;
		}

		while (isAlive() && active()) {
			try {
				m_task.run();
			} catch (Throwable t) {
				// Task failures are logged and do not stop later runs.
				S.err(StringUtils.concatAll("Error execution timer ", getName(), " task: ", Log.errorDetails(t)), t);
			}
			if (m_period == 0)
				break;
			try {
				Thread.sleep(m_period);
			} catch (InterruptedException e) {
				if (S.extLogEnabled())
					S.log(StringUtils.concatAll("Timer ", this.getName(), " interrupted"));
				break;
			}
		}
	}

	/**
	 * This does not cut off a task that is running; the loop ends through the InterruptedException
	 * caught at a sleep.
	 */
	public void stopTimer() {
		if (isAlive()) {
			interrupt();
		}
	}
}
