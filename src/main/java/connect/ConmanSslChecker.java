/*
 * Asks a server over a plain socket whether it supports SSL and reports the answer to a callback.
 * The single shared instance keeps at most one check thread in m_connection, guarded by m_lock;
 * starting a new check ends any running one first. The worker thread opens the socket, sends a
 * fixed request and reads until end of stream. It then stops its timeout and hands the text to
 * processMessage, which parses it and calls the callback. A ten-second timer, an exception or a
 * newer check ends the thread early through cleanUpConnection.
 */
package connect;

import dumper.ThreadDumpable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import persistent.AbstractConfigMap;

import utils.S;
import utils.Timer;

public class ConmanSslChecker {

	/**
	 * Created eagerly, so instance() always returns the same object and needs no locking.
	 */
	private static ConmanSslChecker s_instance = new ConmanSslChecker();
	private final Object m_lock = new Object();
	/**
	 * The check now running, or null; read and replaced only under m_lock.
	 */
	private SslCheckThread m_connection;

	private ConmanSslChecker() {
	}

	public static ConmanSslChecker instance() {
		return s_instance;
	}

	/**
	 * Returns at once, since the network work runs on the started SslCheckThread. The callback
	 * later gets onSslStatus, or onDone if this check is cancelled while still active.
	 */
	public void checkConmanSslStatus(ConnectionParams connectionParams, IConmanSslCallback callback) {
		S.debug("checkConmanSslStatus() connectionParams=" + connectionParams);
		int port = connectionParams.port();
		// the check is done over the plain (non-SSL) port
		if (port == ConnectionLogic.SSL_SERVER_PORT) {
			port = ConnectionLogic.SERVER_PORT;
		}
		// Empty name and useSsl false, so the probe always uses a plain socket whatever the caller
		// passed.
		ConnectionParams nonSSLParams = new ConnectionParams("", connectionParams.host(), port, false);
		S.debug(" nonSSLParams=" + nonSSLParams);
		SslCheckThread connection;

		synchronized (m_lock) {
			// Stops and releases the previous check before the new one takes the slot, with onDone
			// so its caller is not left waiting.
			cleanUpConnection(m_connection, true);
			connection = new SslCheckThread(nonSSLParams, callback);
			m_connection = connection;
		}

		logMsg("Connect and request SSL support");
		connection.start();
	}

	/**
	 * Only an active thread is interrupted and, when notifyDone is set, told onDone. The slot is
	 * cleared only if it still holds this caller, so a finished old thread cannot clear a newer
	 * check.
	 */
	private void cleanUpConnection(SslCheckThread caller, boolean notifyDone) {
		if (caller != null && caller.active()) {
			caller.destroyCheckThread();
			if (notifyDone && caller.callback() != null) {
				caller.callback().onDone();
			}
		}
		synchronized (m_lock) {
			if (m_connection == caller) {
				m_connection = null;
			}
		}
	}

	private void processMessage(String msg, SslCheckThread caller) {

		// Parses the reply as newline-separated entries whose values are trimmed.
		AbstractConfigMap data = new AbstractConfigMap() {
			@Override
			protected IParser getParser() {
				return STRING_TRIM_PARSER;
			}

			@Override
			protected String fieldSeparator() {
				return "\n";
			}
		};
		data.decode(msg);
		Object value = data.get(SSL);
		// fromBoolean never gets null here, so this path gives only ON or OFF: an "ssl" value of
		// "1" means ON, and a missing or other value means OFF.
		SslStatus status = SslStatus.fromBoolean(ON.equals(value) ? Boolean.TRUE : Boolean.FALSE);

		IConmanSslCallback callback = caller.callback();
		if (callback != null) {
			callback.onSslStatus(status);
		}

		// notifyDone is false because onSslStatus already served as the final answer.
		cleanUpConnection(caller, false);
		logMsg("SSL status:" + status + " :" + msg);
	}

	private final static boolean DEBUG = true;
	public static final String LOG_PREFIX = "ConmanSslChecker: ";

	private static final String ON = "1";
	private static final String OFF = "0";

	private static void logMsg(String msg) {
		S.log(LOG_PREFIX + msg, DEBUG);
	}

	private static void logMsg(String msg, Throwable e) {
		S.err(msg, e);
	}

	private static final String SSL = "ssl";

	public static class SslStatus {

		public final static SslStatus ON = new SslStatus("ON");
		public final static SslStatus OFF = new SslStatus("OFF");
		public final static SslStatus UNKNOWN = new SslStatus("UNKNOWN");

		final private String m_status;

		SslStatus(String status) {
			m_status = status;
		}

		@Override
		public final String toString() {
			return m_status;
		}

		static SslStatus fromBoolean(Boolean on) {
			return on == null ? UNKNOWN : on.booleanValue() ? ON : OFF;
		}

		/**
		 * UNKNOWN counts as enabled, so a failed probe does not turn SSL off.
		 */
		public boolean sslEnabled() {
			return this == ON || this == UNKNOWN;
		}

		/**
		 * Reverses toString; null or any other text gives UNKNOWN.
		 */
		public static SslStatus decode(String status) {
			return ON.m_status.equals(status) ? ON : OFF.m_status.equals(status) ? OFF : UNKNOWN;
		}
	}

	public static interface IConmanSslCallback {
		void onDone();

		void onSslStatus(SslStatus sslStatus);
	}

	/**
	 * Ten seconds, in milliseconds.
	 */
	private static final int TIMEOUT = 1000 * 10;

	private class SslCheckThread extends ThreadDumpable {

		private static final String REQUEST = "MMMM";

		private Timer m_disconnectSnoozer;
		private final ConnectionParams m_params;
		private final IConmanSslCallback m_callBack;

		IConmanSslCallback callback() {
			return m_callBack;
		}

		SslCheckThread(ConnectionParams params, IConmanSslCallback callBack) {
			super("SslCheckThread");
			m_params = params;
			m_callBack = callBack;
		}

		public void destroyCheckThread() {
			try {
				interrupt();
				stopTimer();
			} catch (Exception e) {
				logMsg("Failed to interrupt!", e);
			}
		}

		@Override
		public void runGuarded() {
			if (active()) {
				// If the exchange has not finished within TIMEOUT, the timer ends the check and
				// the callback gets onDone rather than a status.
				m_disconnectSnoozer = Timer.runLater("ConmanSslChecker disconnect", TIMEOUT, new Runnable() {

					@Override
					public void run() {
						if (active()) {
							logMsg("Disconnecting by timeout!");
							cleanUpConnection(SslCheckThread.this, true);
						}
					}

				});
				Data data;
				BaseConnectionWrapper socket = null;
				OutputStream out = null;
				InputStream in = null;
				byte[] buffer = new byte[1024];
				try {
					// Each step checks active() again, so once the check is ended the thread skips
					// the rest of the exchange.
					if (active()) {
						socket = BaseConnectionWrapper.instance(m_params);
						logMsg("Connecting to " + m_params);
						socket.openSocket();
						if (active()) {
							out = socket.getOutputStream();
							// Encoded with the platform default charset.
							byte[] array = REQUEST.getBytes();
							out.write(array, 0, array.length);
							out.flush();
							if (active()) {
								in = socket.getInputStream();
								// Starts with 1024 bytes; putBytes grows it as chunks arrive.
								data = new Data(new byte[1024], 0);
								// read until the server closes the stream
								for (int lenght = 0; lenght > -1;) {
									if (active()) {
										lenght = in.read(buffer, 0, buffer.length);
										if (lenght > -1) {
											data.putBytes(buffer, lenght);
										}
										continue;
									} else {
										return;
									}
								}
								if (active()) {
									// The timer is stopped before parsing so a late timeout cannot
									// report onDone after a status.
									stopTimer();
									if (active()) {
										int lenght = data.lenght();
										logMsg("readed " + lenght + " bytes");
										// The buffer may be larger than the received data, so only
										// the first lenght bytes are decoded.
										String msg = new String(data.data(), 0, lenght);
										processMessage(msg, this);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					logMsg("Exception during SSL check: " + e, e);
					// A failure on a check that is still active reports UNKNOWN; a check that has
					// already ended reports nothing.
					if (active() && m_callBack != null) {
						m_callBack.onSslStatus(SslStatus.UNKNOWN);
					}
					cleanUpConnection(this, false);
				} finally {
					// Streams and socket are closed on every exit, including the early return when
					// the check stops during reading.
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							logMsg("inputStreamCloseFailed", e);
						}
					}
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							logMsg("outputStreamCloseFailed", e);
						}
					}
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e) {
							logMsg("SocketCloseFailed", e);
						}
					}
				}
			}
		}

		protected void stopTimer() {
			Timer timer = m_disconnectSnoozer;
			m_disconnectSnoozer = null;
			if (timer != null) {
				timer.stopTimer();
			}
		}

	}
}
