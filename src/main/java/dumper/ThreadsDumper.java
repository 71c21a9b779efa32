/*
 * Keeps weak references to each thread registered at start, and writes their name, liveness and
 * priority to the log as a warning. Registering triggers a dump when Thread.activeCount reaches
 * the threshold, which stays at Byte.MAX_VALUE until safeThreadsCount is called. Weak references
 * let finished threads be collected, and cleared entries are pruned once the list grows past 25.
 */
package dumper;

import java.lang.ref.WeakReference;
import java.util.Vector;

import utils.S;

/**
 * This class will help in analyzing Threads problems.
 */
public class ThreadsDumper {
    private final static ThreadsDumper INSTANCE = new ThreadsDumper();
    private final Object m_mutex = new Object();
    private final Vector m_threads = new Vector();
    private byte m_safeThreadsCount = Byte.MAX_VALUE;
    private final static byte CAPACITY_FOR_CLEANUP = 25;

    private ThreadsDumper() {
    }

    /**
     * Static access to singleton.
     */
    public static ThreadsDumper instance() {
        return INSTANCE;
    }

    /**
     * Sets the thread count at which registering a thread triggers a dump.
     */
    void safeThreadsCount(byte safeThreadsCount) {
        m_safeThreadsCount = safeThreadsCount;
    }

    /**
     * Registers thread.
     */
    public void register(Thread t) {
        synchronized (m_mutex) {
            m_threads.addElement(new WeakReference(t));
            // Counts active threads in the caller's thread group, not only registered ones. For
            // example, with a threshold of 15, registering while 15 threads are active triggers a
            // dump.
            if (Thread.activeCount() >= m_safeThreadsCount) {
                dump();
            }
            if (m_threads.size() > CAPACITY_FOR_CLEANUP) {
                for (int i = 0; i < m_threads.size(); i++) {
                    WeakReference wr = (WeakReference) m_threads.elementAt(i);
                    if (wr.get() == null) {
                        m_threads.removeElementAt(i);
                        // Steps back so that the element shifted into the removed slot is checked
                        // too.
                        i--;
                    }
                }

            }
        }
    }

    /**
     * Dumps registered threads to the log.
     */
    public void dump() {
        WeakReference[] wrs = null;
        synchronized (m_mutex) {
            wrs = new WeakReference[m_threads.size()];
            // Copies under the lock so that building the log text does not block register.
            m_threads.copyInto(wrs);
        }
        StringBuffer b = new StringBuffer("....Threads dump(");
        b.append(Thread.activeCount());
        b.append(")....:\n");
        for (int i = 0; i < wrs.length; i++) {
            Thread t = (Thread) wrs[i].get();
            if (t != null) {
                dumpThread(t, b);
            }
        }
        S.warning(b.toString());
    }

    private void dumpThread(Thread t, StringBuffer b) {
        b.append(t.getName());
        b.append(" ");
        b.append(t.isAlive() ? "alive" : "dead");
        b.append(" ");
        b.append(t.getPriority());
        b.append("\n");
    }
}
