/*
 * Tracks how long authentication has been running, leaving out paused spans, and can force a
 * disconnect once the auth timeout from ConnectionLogic elapses. activate and authParams start the
 * countdown with a ranked owner, and the connection thread outranks the unsolicited path. The
 * deactivate variants stop it only for the current owner, or always through deactivate(). pause
 * and resume bracket idle spans, and elapsed time is wall time since activation minus idle time. A
 * disconnect timer is scheduled only while the unsolicited path owns the monitor; otherwise expiry
 * shows only through isTimeout.
 */
package connect;

import control.Control;

import utils.S;
import utils.StringUtils;
import utils.Timer;

public class AuthTimeoutMonitor {
    private static final boolean DEBUG = true;
    private static final String STR_NONE = "";
    private static final String STR_UNSOLICITED = "Unsolicited";
    private static final String STR_CONNECTION_THREAD = "ConnectionThread";
    /**
     * Activation points are ranked by value, so a connection-thread activation (2) is never
     * replaced by an unsolicited one (1).
     */
    private static final int ACTIVATION_POINT_NONE = 0;
    private static final int ACTIVATION_POINT_UNSOLICITED = 1;
    private static final int ACTIVATION_POINT_CONN_THREAD = 2;

    /**
     * Zero means not paused; otherwise it holds the time the current pause began.
     */
    private long m_idleStartTime;
    private long m_activationTime;
    /**
     * Total of finished pause spans since activation, in the same milliseconds as
     * currentTimeMillis.
     */
    private long m_idleTime;
    private long m_authTimeout;
    private boolean m_authParamsReceived;
    private int m_activationPoint = ACTIVATION_POINT_NONE;
    private Timer m_timer;

    public synchronized void activate() {
        activateInternal(ACTIVATION_POINT_CONN_THREAD, false);
    }

    /**
     * The first call after an activation is not forced, but setting the flag here makes each later
     * call restart the countdown even when a stronger owner holds the monitor.
     */
    public synchronized void authParams() {
        activateInternal(ACTIVATION_POINT_UNSOLICITED, m_authParamsReceived);
        m_authParamsReceived = true;
    }

    /**
     * Restarts the countdown from now; a configured timeout of zero or less disables the monitor
     * and leaves all earlier state untouched.
     */
    private void activateInternal(int activationPoint, boolean forceReactivate) {
        int timeout = ConnectionLogic.instance().getAuthTimeout();
        if (timeout <= 0) {
            if (DEBUG) {
                S.log("AuthTimeoutMonitor: activate skipped, no timeout specified", true);
            }
            return;
        }

        // Example: with the connection thread owning (2), an unforced unsolicited call (1) is
        // skipped because 1 <= 2, while a forced one restarts the clock.
        if (!forceReactivate && activationPoint <= m_activationPoint) {
            if (DEBUG) {
                S.log("AuthTimeoutMonitor: activate skipped, already activated", true);
            }
            return;
        }

        cancelTimer();
        m_activationTime = System.currentTimeMillis();
        m_idleStartTime = 0;
        m_idleTime = 0;

        // The owner only moves up, so a forced restart from a weaker originator keeps the stronger
        // owner, and then no timer is scheduled.
        if (activationPoint > m_activationPoint) {
            m_activationPoint = activationPoint;
        }
        m_authTimeout = timeout;
        // Clearing the flag keeps the next authParams call unforced; authParams itself sets it
        // again right after this returns.
        m_authParamsReceived = false;

        scheduleTimer(m_authTimeout);

        if (DEBUG) {
            S.log(StringUtils.concatAll("AuthTimeoutMonitor: activate with timeout=",
                    Integer.toString(timeout),
                    " (incoming: ",
                    originatorName(activationPoint),
                    ", result: ",
                    originatorName(m_activationPoint),
                    ")"), true);
        }
    }

    /**
     * The timeout is relative to now; nothing is scheduled unless the unsolicited path owns the
     * monitor.
     */
    private void scheduleTimer(long timeout) {
        if (m_activationPoint == ACTIVATION_POINT_UNSOLICITED) {
            // This point is reached only after authParams() was called.
            S.log("AuthTimeoutMonitor: schedule disconnect fuse in " + timeout);
            m_timer = Timer.runLater("AuthTimeout", timeout, new Runnable() {
                @Override public void run() {
                    Control.instance().connection().onDisconnect(CommunicationFailure.AUTH_TIMEOUT_MSG);
                }
            });
        }
    }

    public void deactivate() {
        deactivate(ACTIVATION_POINT_NONE);
    }

    public void deactivateUnsolicited() {
        deactivate(ACTIVATION_POINT_UNSOLICITED);
    }

    public void deactivateConnThread() {
        deactivate(ACTIVATION_POINT_CONN_THREAD);
    }

    /**
     * A specific originator clears state only if it is the current owner, so the unsolicited path
     * cannot stop a connection-thread countdown.
     */
    private synchronized void deactivate(int originator) {
        if (originator != ACTIVATION_POINT_NONE && m_activationPoint != originator) {
            if (DEBUG) {
                S.log("AuthTimeoutMonitor: deactivate skipped", true);
            }
            return;
        }

        m_activationTime = 0;
        m_idleStartTime = 0;
        m_idleTime = 0;
        m_activationPoint = ACTIVATION_POINT_NONE;
        cancelTimer();

        if (DEBUG) {
            S.log("AuthTimeoutMonitor: deactivate " + originatorName(originator), true);
        }
    }

    private String originatorName(int originator) {
        return originator == ACTIVATION_POINT_CONN_THREAD ? STR_CONNECTION_THREAD
                : originator == ACTIVATION_POINT_UNSOLICITED ? STR_UNSOLICITED : STR_NONE;
    }

    /**
     * Repeated pauses keep the first start time, so an idle span is counted once; the timer is
     * cancelled and the remaining time is only logged.
     */
    public synchronized void pause() {
        if (m_idleStartTime == 0) {
            m_idleStartTime = System.currentTimeMillis();
        }

        cancelTimer();
        long remaining = m_authTimeout >= totalTime() ? m_authTimeout - totalTime() : 0;

        if (DEBUG) {
            S.log("AuthTimeoutMonitor: pause (remaining " + remaining + ")", true);
        }
    }

    /**
     * Does nothing unless paused; the paused span is added to idle time and the timer is
     * rescheduled for what is left, e.g. timeout 30000 with 10000 already active gives 20000.
     */
    public synchronized void resume() {
        if (m_idleStartTime != 0) {
            m_idleTime += System.currentTimeMillis() - m_idleStartTime;
            m_idleStartTime = 0;
            long remaining = m_authTimeout >= totalTime() ? m_authTimeout - totalTime() : 0;
            scheduleTimer(remaining);
            if (DEBUG) {
                S.log("AuthTimeoutMonitor: resume (idle " + m_idleTime + ", remaining " + remaining + ")", true);
            }
        }
    }

    /**
     * False when never activated or after deactivate, since the activation time is zero then.
     */
    public synchronized boolean isTimeout() {
        return m_activationTime > 0 && totalTime() > m_authTimeout;
    }

    private synchronized void cancelTimer() {
        if (m_timer != null) {
            S.log("AuthTimeoutMonitor: cancel scheduled disconnect fuse");
            m_timer.stopTimer();
            m_timer = null;
        }
    }

    /**
     * Elapsed active time: now minus activation time minus finished idle spans and any pause still
     * in progress.
     */
    private synchronized long totalTime() {
        long currentTime = System.currentTimeMillis();
        long idleTime = m_idleTime + (m_idleStartTime > 0 ? currentTime - m_idleStartTime : 0);
        return currentTime - m_activationTime - idleTime;
    }
}
