/*
 * Collapses update requests into at most one run of a task per pace interval on its own thread.
 * restart() sets a flag, and every m_paceInMs the loop reads and clears that flag, running the
 * task only if it was set. Many restart calls within one interval therefore lead to a single run.
 */
package utils;

import dumper.ThreadDumpable;

public class UIPacer extends ThreadDumpable {

	private final Object m_scheduleMutex = new Object();
	private final Runnable m_runnable;
	private final long m_paceInMs;
	private boolean m_isUpdated;

	private final Runnable m_actionProxy = new Runnable() {
		@Override
		public void run() {
			boolean isUpdated;
			// The flag is read and cleared under the mutex, but the runnable is called outside the
			// lock, so restart callers never wait on the task. A restart that arrives during a run
			// sets the flag again and causes one more run on the next tick.
			synchronized (m_scheduleMutex) {
				isUpdated = m_isUpdated;
				m_isUpdated = false;
			}
			if (isUpdated) {
				m_runnable.run();
			}
		}
	};

	private UIPacer(String name, final Runnable runnable, int paceInMs) {
		super(name);
		m_runnable = runnable;
		m_paceInMs = paceInMs;
	}

	public static UIPacer create(String name, int paceInMs, final Runnable runnable) {
		UIPacer p = new UIPacer(name, runnable, paceInMs);
		p.start();
		return p;
	}

	/**
	 * The loop stops through the InterruptedException raised in its sleep.
	 */
	public void destroy() {
		interrupt();
	}

	@Override
	public void runGuarded() {
		// The first pass runs at once but does nothing until restart has been called, because the
		// flag starts false.
		while (isAlive() && active()) {
			try {
				m_actionProxy.run();
			} catch (Throwable t) {
				S.err(StringUtils.concatAll("Error execution UIPacer ", getName(), " : ", Log.errorDetails(t)), t);
			}
			try {
				Thread.sleep(m_paceInMs);
			} catch (InterruptedException e) {
				if (S.extLogEnabled())
					S.log(StringUtils.concatAll("UIpacer ", this.getName(), " interrupted"));
				break;
			}
		}
	}

	public void restart() {
		synchronized (m_scheduleMutex) {
			m_isUpdated = true;
		}
	}

	public boolean isRunning() {
		return isAlive();
	}
}
