/*
 * A single writer thread drains a FIFO queue of messages onto the Connection. Producers call
 * queueMessage, which appends a message and wakes the thread. The thread takes the head of the
 * queue under the queue lock and encodes and writes it outside that lock. After a successful write
 * of a message with a request id and a timeout, it starts Control's timeout timer for that id.
 * flushAndDie lets everything already queued go out before the thread ends, and on exit it
 * notifies threads waiting on the connection.
 */
package connect;

import control.Control;

import dumper.ThreadDumpable;

import java.util.Vector;

import messages.BaseMessage;
import messages.tags.FixTags;

import utils.Log;
import utils.S;
import utils.StringUtils;

public class Sender extends ThreadDumpable {
    private final static boolean LOG_SENDING = false;

    private final Connection m_connection;

    /**
     * Guarded by its own monitor; the sender waits on it while the queue is empty.
     */
    private final Vector m_messages = new Vector();

    /**
     * Once set, this flag is never cleared. Later messages are dropped, and the loop ends as soon
     * as the queue is empty.
     */
    private boolean m_flushAndDie;
    
    public Sender(String dumpThreadName, Connection connection) {
        super(dumpThreadName);
        m_connection = connection;
    }
    
    public void flushAndDie() {
        synchronized (m_messages) {
            m_flushAndDie = true;
            m_messages.notify();
        }
    }

    public void queueMessage(BaseMessage message) {
        // The unsynchronized check skips the lock cheaply. The second check inside the lock
        // catches flushAndDie having run in between.
        if (!m_flushAndDie) {
            synchronized (m_messages) {
                if (!m_flushAndDie) {
                    m_messages.addElement(message);
                    // Wakes the sender if it is blocked in wait on an empty queue.
                    m_messages.notify();
                }
            }
        }
    }

    @Override
    public void runGuarded() {
        if (S.extLogEnabled()) {
            S.log("Sender started");
        }

        while (isAlive() && active()) {
            int msgsNum;

            BaseMessage message;

            synchronized (m_messages) {

                msgsNum = m_messages.size();

                if (S.debugEnabled()) {
                    debug(StringUtils.concatAll("Sender. msgsNum=",
                            Integer.toString(msgsNum)));
                }

                // Exit waits for an empty queue, so messages queued before flushAndDie are still
                // sent.
                if (m_flushAndDie && msgsNum == 0) {
                    S.log("Messages flushed, dying", true);
                    break;
                }

                if (msgsNum > 0) {
                    message = (BaseMessage) m_messages.elementAt(0);

                    if (S.debugEnabled()) {
                        debug(StringUtils.concatAll(
                                "Sender.  msg to send=", message));
                    }

                    // Removal happens under the lock, but sending happens after it is released, so
                    // producers are not blocked during socket writes.
                    m_messages.removeElementAt(0);
                } else {
                    message = null;

                    if (S.debugEnabled()) {
                        debug("Sender.  WAITing...");
                    }

                    try {
                        // wait releases the lock until queueMessage or flushAndDie notifies; the
                        // loop then reads the size again.
                        m_messages.wait();
                    } catch (InterruptedException e) {
                        if (S.extLogEnabled()) {
                            S.log(StringUtils.concatAll(
                                    "Sender interrupted concurrently: ", e.getMessage()));
                        }
                        // An interrupt while waiting ends the thread even if flushAndDie was never
                        // called.
                        break;
                    }
                }
            }

            if (message != null) {

                sendMessage(message);
            }
        }

        // wake up whoever waits on the connection for the sender to finish
        synchronized (m_connection) {
            m_connection.notify();
        }

        if (S.extLogEnabled()) {
            S.log("Sender finished");
        }
    }

    private void sendMessage(BaseMessage message) {

        try {
            String encodedMessage = message.encodeMessage();
            byte[] bytes = encodedMessage.getBytes();

            // The timeout timer is started only when the write reports true.
            if (m_connection.write(bytes, encodedMessage, message.isLoggable())) {
                tryStartTimeout(message);
            }

            if (S.debugEnabled()) {
                debug(StringUtils.concatAll("Sender. bytes sent=",
                        Integer.toString(bytes.length)));
            }
        } catch (Exception e) {
            String details = Log.errorDetails(e);
            S.err(StringUtils.concatAll("Exception while sending message: ", details), e);
            // Any failure to encode or write the message is reported to the connection as a
            // disconnect, with the error details.
            m_connection.onDisconnect(details);
        }
    }

	private void tryStartTimeout(BaseMessage message) {
        String id = FixTags.REQUEST_ID.get(message);

        // Messages without a request id, or with a timeout of Timeouts.NO_TIMEOUT (-1), get no
        // timer.
        if (S.isNotNull(id)
				&& message.timeout() != Timeouts.NO_TIMEOUT) {
            Control.instance().runFixMessageTimer(id, message.timeout());
        }
    }

    private static void debug(String msg) {
    }
}
