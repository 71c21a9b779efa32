/*
 * Watches the event dispatch queue in debug mode by posting a probe Runnable through the invoker
 * and timing how long it takes to run. activate creates one instance, but the background thread
 * starts only when the invoker reports debug mode, so activated stays false otherwise. The thread
 * and each probe share one mutex: the probe sets its delivered flag and notifies under it, waking
 * the thread that waits up to DELAY_TIMEOUT. Slow or missing deliveries are logged, and destroy
 * interrupts the thread to end the loop.
 */
package dumper;

import utils.S;

/**
 * This class monitors delivery of events to Event Dispatch Queue.
 * Should be used in Debug  mode only. No-Op in Production.
 */
public class EventQueueMonitor {
    private static EventQueueMonitor INSTANCE;

    //timeouts
    private static final int DELAY_TIMEOUT = 2 * 1000;
    private static final int UPLOAD_TIMEOUT = 5 * 60 * 1000;
    private static final int FREEZE_TIMEOUT = 3 * 2 * 1000;
    private static final byte SAFE_THREADS_COUNT = 15;

    private final IEventQueueInvoker m_invoker;

    private EventQueueMonitor(IEventQueueInvoker invoker) {
        m_invoker = invoker;
        // The dumper is told to dump threads once 15 or more are active, whether or not debug mode
        // is on.
        ThreadsDumper.instance().safeThreadsCount(SAFE_THREADS_COUNT);
        if (invoker.isDebug()) {
            m_thread = new EventQueueMonitorThread(invoker);
            m_thread.start();
            if (S.extLogEnabled()) S.log("EventQueueMonitor started.");
        }
    }

    private EventQueueMonitorThread m_thread;

    private class EventQueueMonitorThread extends ThreadDumpable {
        private EventQueueMonitorThread(IEventQueueInvoker invoker) {
            super("EQM");
        }

        private final Object m_mutex = new Object();
        private long m_lastUploadTime;

        public void runGuarded() {
            synchronized (m_mutex) {
                Timestamp t = null;
                // The loop ends once interrupt clears active(), or when an interrupt breaks out of
                // a wait or sleep.
                while (isAlive() && active()) {
                    //check if Event Queue is OK
                    // A new probe is posted only after the previous one was delivered. An
                    // undelivered probe keeps its original time, so its reported delay grows each
                    // round.
                    if (t == null && m_invoker.hasEventThread()) {
                        t = new Timestamp(System.currentTimeMillis());
                        m_invoker.invokeLater(t);
                    }
                    try {
                        // wait releases the mutex, which lets the probe's run enter its
                        // synchronized block and mark itself delivered.
                        m_mutex.wait(DELAY_TIMEOUT);
                    } catch (InterruptedException e) {
                        break;
                    }
                    if (t != null) {
                        long delay = System.currentTimeMillis() - t.m_timestamp;

                        reportTimestampDelivery(t, delay);

                        //wait rest of the DELAY_TIMEOUT
                        if (delay < DELAY_TIMEOUT) {
                            try {
                                // Pads the round out to DELAY_TIMEOUT: a probe delivered after 300
                                // ms leads to a further 1700 ms sleep before the next probe is
                                // posted.
                                sleep(DELAY_TIMEOUT - delay);
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                        if (t.delivered()) t = null;
                    }
                }
            }
        }

        private void reportTimestampDelivery(Timestamp t, long delay) {
            // Logs only when the probe is still pending or took 500 ms or more. For example, a
            // probe delivered after 700 ms is logged, while one delivered after 200 ms is not.
            if (!t.delivered() || delay >= 500) {
                StringBuffer b = new StringBuffer("....Event ");
                if (!t.delivered()) b.append("NOT");
                b.append(" delivered  in ");
                b.append(delay);
                b.append(" ms....");
                S.log(b.toString(), true);
            }
        }

        private class Timestamp implements Runnable {
            private final long m_timestamp;

            boolean delivered() {
                return m_delivered;
            }

            private boolean m_delivered;

            Timestamp(long timestamp) {
                m_timestamp = timestamp;
            }

            public void run() {
                synchronized (m_mutex) {
                    m_delivered = true;
                    m_mutex.notifyAll();
                }
            }
        }
    }

    private void cleanup() {
        if (m_thread != null && m_thread.isAlive()) {
            try {
                m_thread.interrupt();
            } catch (Throwable e) {
                S.err("Error on EventQueue thread cleanup!", e);
            }
            if (S.extLogEnabled()) S.log("EventQueueMonitor stopped.");
        }
    }

    public static void activate(IEventQueueInvoker invoker) {
        if (INSTANCE == null) {
            INSTANCE = new EventQueueMonitor(invoker);
        } else {
            S.err("Duplicate EventQueueMonitor activation call!");
        }
    }

    public static void destroy() {
        if (INSTANCE == null) {
            S.err("EventQueueMonitor is not activated!");
        } else {
            INSTANCE.cleanup();
        }
    }

    public static boolean activated() {
        // True only after activation in debug mode, since the thread is created only then; destroy
        // does not reset it.
        return INSTANCE != null && INSTANCE.m_thread != null;
    }
}
