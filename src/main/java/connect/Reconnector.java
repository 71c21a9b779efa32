/*
 * Schedules reconnection after disconnects with a randomized delay that grows with the number of
 * consecutive attempts. Subclasses supply the actual reconnect action. At most one timer is
 * pending at a time. A successful connection resets the attempt count, so the delay grows again
 * from its smallest range. The listener, when set, is told when a reconnect is scheduled, started
 * and completed.
 */
package connect;

import java.util.Random;

import utils.S;
import utils.StringUtils;
import utils.Timer;

public abstract class Reconnector {

    private static final long RANDOM_JITTER_MS = 5 * 1000;
    private static final long BASE_DELAY_MS = 5 * 1000;
    private static final long ATTEMPT_STEP_MS = 5 * 1000;

    private IReconnectListener m_reconnectListener;

    public static interface IReconnectListener {
        void reconnecing();

        void reconnectSheduled(long pause);

        void reconnected();
    }

    private Timer m_timer;
    /**
     * Counts disconnects since the last onConnected; it drives the growth of the delay.
     */
    private long m_attempt = 0;

    protected abstract void reconnect();

    public void reconnectListener(IReconnectListener listener) {
        m_reconnectListener = listener;
    }

    public void destroy() {
        if (m_timer != null) {
            m_timer.interrupt();
            m_timer = null;
        }
    }

    public void onConnected() {
        m_attempt = 0;

        if (m_reconnectListener != null) {
            m_reconnectListener.reconnected();
        }
    }

    public void onDisconnected(final ConnectionParams connectionParams, String cause) {
        // While a reconnect is pending, further disconnect reports neither raise the attempt count
        // nor start a second timer.
        if (m_timer == null) {

            if (S.extLogEnabled()) {
                S.log(StringUtils.concatAll(
                        "Reconnector: Disconnect detected :", cause));
            }

            m_attempt++;

            Random random = new Random();
            // The delay is a jitter in [0, 5000) plus 5000 plus a random share of attempt times
            // 5000. Example: at attempt 3 with both random draws at 0.5, it is 2500 + 5000 + 7500
            // = 15000 ms. Attempt n always falls between 5000 and 10000 + 5000n ms.
            long reconnectTime = (long) (RANDOM_JITTER_MS * random
                    .nextDouble())
                    + BASE_DELAY_MS
                    + (long) (m_attempt * ATTEMPT_STEP_MS * random
                            .nextDouble());

            if (S.extLogEnabled()) {
                S.log(StringUtils.concatAll(" reconnect will be performed in "
                        + Long.toString(reconnectTime), " ms"));
            }

            if (m_reconnectListener != null) {
                m_reconnectListener.reconnectSheduled(reconnectTime);
            }

            m_timer = Timer.runLater("Reconnector " + m_attempt, reconnectTime,
                    new Runnable() {
                        public void run() {
                            if (Thread.currentThread().isAlive()) {
                                // The timer field is cleared before reconnect runs, so a
                                // disconnect reported during or after this attempt can schedule
                                // the next one.
                                m_timer = null;

                                if (S.extLogEnabled()) {
                                    S.log("timer: relogin "
                                            + Thread.currentThread().getName());
                                }
                                if (m_reconnectListener != null) {
                                    m_reconnectListener.reconnecing();
                                }
                                Reconnector.this.reconnect();
                            }
                        }
                    });
        }
    }

    public void log(String msg) {
    }
}
