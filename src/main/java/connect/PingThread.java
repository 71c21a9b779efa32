/*
 * Keeps the connection alive by watching the last time Control received a message. Whenever
 * nothing has arrived for a full sleep period, it sends a heartbeat request and arms a pong timer.
 * The heartbeat response cancels that timer. If the timer fires first, it interrupts this thread
 * and disconnects Control with "ping missed". m_pongTimer is shared between this thread, the timer
 * and the response callback, and each change to it is made under m_pongLock.
 */
package connect;

import command.ICommand;

import control.Control;

import dumper.ThreadDumpable;

import messages.MessageProxy;

import utils.S;
import utils.StringUtils;
import utils.Timer;

public class PingThread extends ThreadDumpable {

    /**
     * This is the idle interval that triggers a ping, and also the full sleep taken after each
     * ping.
     */
    private final long m_sleepTime; // time to sleep total
    /**
     * Milliseconds to wait for a heartbeat response before the connection is dropped.
     */
    private final long m_heartbeatTimeout;
    private Timer m_pongTimer;
    private final Object m_pongLock = new Object();
    
    public PingThread(long sleepTime, long heartbeatTimeout,
            String dumpThreadName) {
        super(dumpThreadName);
        m_sleepTime = sleepTime;
        m_heartbeatTimeout = heartbeatTimeout;
    }

    public void destroy() {
        S.warning("destroying PingThread"); 
        if (isAlive()) {
            interrupt();
        } else {
            S.warning(" pingThread is not alive");
        }

        if (m_pongTimer != null && m_pongTimer.isAlive()) {
            m_pongTimer.interrupt();
            S.warning(" interrupted pongTimer");
        }
    }

    /**
     * wait and ping proper time
     */
    @Override
    public void runGuarded() {
        
        if (S.extLogEnabled()) {
            S.log("PingThread Started");
        }

        // Each sleep is aimed to end one full period after the last received message. Example:
        // with m_sleepTime 30000 and the last message received 12000 ms ago, delta is 12000, so
        // the next sleep is 18000. A delta of 30000 or more sends a ping and sleeps the full
        // 30000.
        long sleepTime = m_sleepTime; // time to sleep for next ping
        while (isAlive() && active()) {
            // An interrupt, coming from destroy or from the expired pong timer, ends the loop
            // here.
            if (!sleepUnlessInterrupted(sleepTime))
                break;

            long currentTime = System.currentTimeMillis();
            long lastMsgReceiveTime = Control.instance().lastMsgReceiveTime();
            long delta = currentTime - lastMsgReceiveTime;

            if (delta >= m_sleepTime) {
            	
                S.warning(StringUtils.concatAll(
                        "PingThread  last message was received ", Long
                                .toString(delta), "ms ago, - sending ping"));

                // The timer is stored under the lock before sendPing runs, so the response
                // callback, which needs the same lock, always finds it set.
                synchronized (m_pongLock) {
                m_pongTimer = Timer.runLater("pong waiter",
                        m_heartbeatTimeout, new Runnable() {
                            public void run() {
                                // Inside the Runnable, isAlive resolves to this PingThread, so an
                                // expired timer acts only while the ping thread is still running.
                                if (isAlive()) {
                                    synchronized (m_pongLock) {
                                        m_pongTimer = null;
                                    }
                                    S.err(StringUtils
                                            .concatAll(
                                                    "no ping response received from server in ",
                                                    Long
                                                            .toString(m_heartbeatTimeout),
                                                    " ms. Dropping connection..."));
                                    // Interrupting first stops the ping loop, so no further ping
                                    // goes out on the connection being dropped.
                                    PingThread.this.interrupt();
                                    Control.instance().disconnect(
                                            "ping missed", true);
                                } else {
                                    S.warning("pongTimer is not alive");
                                }
                            }
                        });
                }

                sendPing();

                sleepTime = m_sleepTime;
            } else {
                sleepTime = m_sleepTime - delta;
            }

        }

        if (S.extLogEnabled()) {
            S.log("PingThread Terminated");
        }
    }

    private void sendPing() {
        HeartbeatMessage message = HeartbeatMessage.createRequest();
        Control.instance().sendMessage(message, new ICommand() {
            public void process(MessageProxy msg) {
                S.warning(StringUtils.concatAll(
                        "heartbeat response: ", msg));

                // The reply cancels whichever timer is current; each ping replaces m_pongTimer
                // with a new one.
                synchronized (m_pongLock) {
                    if (m_pongTimer != null) {
                        m_pongTimer.interrupt();
                        m_pongTimer = null;
                    } else {
                        S.err("timer is not set yet");
                    }
                }
            }
        });
    }
    
    /** @return true if still running */
    public boolean sleepUnlessInterrupted(long ms) {
        try {
            sleep(ms);
            return true;
        } catch (InterruptedException e) {
            if (S.extLogEnabled()) {
                S.log("PingThread Interrupted");
            }
            // Catching InterruptedException clears the interrupt flag, so the flag is set again
            // here; the caller then leaves the loop on the false return.
            interrupt();
            return false;
        }
    }
}
