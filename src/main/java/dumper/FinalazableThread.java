package dumper;

import utils.SynchronizedBitmask;

/**
 * Thread supports finalize at the end of the run.
 */
public abstract class FinalazableThread extends ThreadDumpable {
    private volatile SynchronizedBitmask m_doneTracker;
    private volatile long m_threadFinalizeBit;
    private final Object m_doneLock = new Object();
    private boolean m_done;

    public FinalazableThread(String name) {
        super(name);
    }

    /**
     * onDone runs even when runGuardedInt throws, so the tracker bit is set on every exit.
     */
    public final void runGuarded() {
        try {
            runGuardedInt();
        } finally {
            synchronized (m_doneLock) {
                m_done = true;
            }
            onDone();
        }
    }

    private void onDone() {
        SynchronizedBitmask doneTracker = null;
        // The tracker is read under the lock, but setState is called outside it.
        synchronized (m_doneLock) {
            doneTracker = m_doneTracker;
        }
        if (doneTracker != null) {
            doneTracker.setState(m_threadFinalizeBit);
        }
    }

    public void registerDestroyTracker(SynchronizedBitmask bitmask, long finalizeBit) {
        boolean done;
        synchronized (m_doneLock) {
            // attach
            m_doneTracker = bitmask;
            m_threadFinalizeBit = finalizeBit;
            done = m_done;
        }
        // A thread whose run has ended, or that is not alive, whether finished or never started, gets its bit set at once,
        // since its own onDone may have run before a tracker was attached.
        if (done || !isAlive()) {
            onDone();
        }
    }

    protected abstract void runGuardedInt();
}
