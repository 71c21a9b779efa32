/*
 * Thread base class that registers itself with ThreadsDumper when started. It routes run through
 * runGuarded, logging any Throwable and passing it to processError instead of letting it escape.
 * Subclasses override runGuarded, which by default runs the Runnable given at construction.
 * interrupt also clears the active flag that loops can poll.
 */
package dumper;

import utils.Log;
import utils.S;

/**
 * This class can be used as superclass to add Threads Dumper support.
 */

public class ThreadDumpable extends Thread {
    private volatile boolean m_active;
    private Runnable m_target;

    public boolean active() {
        return m_active;
    }

    public ThreadDumpable() {
        super();
    }

    public ThreadDumpable(Runnable target, String name) {
        super(target, name);
        m_target = target;
    }

    public ThreadDumpable(String name) {
        super(name);
    }

    public void start() {
        ThreadsDumper.instance().register(this);
        // Set before super.start so that active() is already true when runGuarded begins.
        m_active = true;
        super.start();
    }

    public final void run() {
        try {
            runGuarded();
        } catch (Throwable t) {
            S.err("Uncaught error: " + Log.errorDetails(t), t);
            processError(t);
        }
    }

    public void runGuarded() {
        if (m_target != null) {
            m_target.run();
        }
    }

    protected void processError(Throwable t) {
    }

    public String toString() {
        return "ThreadDumpable[" + "name=" + getName() + ", " + "target=" + m_target + "]";
    }

    public void interrupt() {
        m_active = false;
        super.interrupt();
    }
}
