/*
 * A reader thread pulls bytes from the connection's input stream into the Connection's Data
 * object. When bytes are available it reads up to 16 KB at a time; otherwise it does a blocking
 * one-byte read. The callback is told once, at the first data received. End of stream after a
 * logout is only logged. Otherwise it stops the dispatcher and disconnects with "EOF". An
 * IOException is first offered to the connection's own handler, while other exceptions disconnect
 * directly. However reading ends, runGuardedInt stops the dispatcher.
 */
package connect;

import control.Control;

import dumper.FinalazableThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import utils.Log;
import utils.S;
import utils.StringUtils;
import utils.TimeUtilities;

public class StreamReader extends FinalazableThread {

    private static final String EOF = "EOF";
    /**
     * Caps the size of a single read.
     */
    private static final int BUFFER_LEN = 16 * 1024;
    private static final boolean LOG_READING = false;
    private final byte[] m_buffer = new byte[BUFFER_LEN];
    private final Connection m_connection;
    private final InputStream m_stream;
    private Connection.IStreamReaderCallback m_callback;
    /**
     * This flag is set once, after the first successful read, so dataReceived fires at most once
     * per reader.
     */
    private volatile boolean m_dataReceiveNotified;

    public StreamReader(String dumpThreadName, Connection connection,
            InputStream stream, Connection.IStreamReaderCallback callback) {
        super(dumpThreadName);
        m_connection = connection;
        m_stream = stream;
        m_callback = callback;
    }

    @Override
    public void runGuardedInt() {
        try {
            executeInt();
        } finally {
            // The finally block stops the dispatcher whether executeInt returns or throws.
            Control.instance().joinAndStopDispatcher();
        }
    }

    public void executeInt() {
        S.log("StreamReader.started", true);

        long begin = System.currentTimeMillis();
        try {
            for (;;) {

                if (!isAlive() || !active()) {
                    break;
                }

                int available = m_stream.available();

                int bytesToRead;

                if (available > 0) {
                    // Example: with 40000 bytes available, this pass reads 16384, and the rest is
                    // read on later passes.
                    bytesToRead = Math.min(available, BUFFER_LEN);
                } else {
                    Thread.yield(); // avoid reading with all length method
                    // With nothing reported available, a one-byte read blocks until data or end of
                    // stream instead of spinning.
                    bytesToRead = 1;
                }

                long start = System.currentTimeMillis();

                int readed = m_stream.read(m_buffer, 0, bytesToRead);

                long readTime = System.currentTimeMillis() - start;

                if (readed > 0) {
                    if (!m_dataReceiveNotified) {
                        // A reader that is being shut down does not fire the callback.
                        if (isAlive() && active()) {
                            if (S.extLogEnabled()) {
                                S.log(StringUtils.concatAll(
                                        "StreamReader: readed = ",
                                        Integer.toString(readed)
                                                + "; available = ",
                                        Integer.toString(available),
                                        "; notifying callback"));
                            }
                            m_callback.dataReceived();
                            m_dataReceiveNotified = true;
                        }
                    }

                    Data data = m_connection.data();
                    // After a one-byte read, if more bytes are already waiting, the byte is handed
                    // over with putByte and the loop continues without yielding. Otherwise the
                    // read count goes to putBytes and the thread yields.
                    if (bytesToRead == 1) {
                        if (m_stream.available() > 0) {
                            data.putByte(m_buffer);
                        } else {
                            data.putBytes(m_buffer, readed);
                            Thread.yield();
                        }
                    } else {
                        data.putBytes(m_buffer, readed);
                        Thread.yield();
                    }

                } else if (readed < 0) {
                    // End of stream is acted on only while active. Otherwise the loop continues
                    // and its top check ends it.
                    if (isAlive() && active()) {
                        if (Control.instance().logoutSent()) {
                            S.log("StreamReader got EOF after logout", true);
                        } else {
                            S.warning("   got EOF");
                            Control.instance().joinAndStopDispatcher();
                            m_connection.onDisconnect(EOF);
                        }
                        break;
                    }
                }
            }
        } catch (InterruptedIOException ie) {
            if (S.extLogEnabled()) {
                S.debug(StringUtils.concatAll(
                        "StreamReader.interrupted: ", ie.getMessage()));
            }
        } catch (IOException ioe) {
            // Errors are reported only while the reader is still alive and active.
            if (isAlive() && active()) {

                String message = Log.errorDetails(ioe);

                S.err(StringUtils.concatAll(
                        "StreamReader.read error: ", message));

                long workTime = System.currentTimeMillis() - begin;
                S.log(StringUtils.concatAll("StreamReader  uptime was: ", Long.toString(workTime), "ms = ", TimeUtilities.msToStr(workTime)),
						true);

                // A false result from the connection's handler means the error was not dealt with
                // there, so it becomes a disconnect.
                if (!m_connection.processStreamReaderIOException(ioe)) {
                    m_connection.onDisconnect(message);
                }
            }
        } catch (Exception e) {
            if (isAlive() && active()) {
                String message = Log.errorDetails(e);
                S.err(StringUtils.concatAll("StreamReader.error: ",
                        message));
                m_connection.onDisconnect(message);
            }
        }

        S.log("StreamReader.finished", true);
    }

    private static void debug(String msg) {
    }
}
