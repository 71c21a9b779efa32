/*
 * Wraps one socket per connection for the shared connection layer. initFactory registers a factory
 * that builds a wrapper from ConnectionParams. openSocket creates and connects the socket, and the
 * stream and address accessors read from it until close clears it. A wrapper offers exactly one
 * network configuration, so the base class's config iteration runs once. When getting the input
 * stream fails on a host name check, the certificate is passed to SslHandshakeManager.
 */
package branelia.shared.app;

import connect.BaseConnectionWrapper;
import connect.Connection;
import connect.ConnectionLogic;
import connect.ConnectionParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import utils.S;

public class AConnectionWrapper extends BaseConnectionWrapper {

    /**
     * Address under which an Android emulator reaches its host machine; getRemoteHostName returns
     * it unchanged instead of doing a reverse lookup.
     */
    public static final String EMULATOR_HOST_MACHINE_IP = "10.0.2.2";

    public static void initFactory() {
        setFactory(new IConnectionFactory() {
            @Override public BaseConnectionWrapper instance(final ConnectionParams connectionParams)
                            throws IOException {
                return new AConnectionWrapper(connectionParams);
            }
        });
    }

    /**
     * 0xffff is 65535 bytes; openSocket raises a smaller receive buffer to this size and leaves a
     * larger one alone.
     */
    private static final int SOCKET_BUFFER_LEN = 0xffff;

    private Socket m_socket;
    private boolean m_hasMoreNetConfigs = true;
    private final ConnectionParams m_connectionParams;

    private AConnectionWrapper(final ConnectionParams connectionParams) {
        m_connectionParams = connectionParams;
    }

    @Override public InputStream getInputStream() throws IOException {
        try {
            // Returns null before openSocket succeeds or after close.
            return m_socket != null ? m_socket.getInputStream() : null;
        } catch (final IOException ex) {
            if (ex instanceof SSLException) {
                final Throwable inner = ((SSLException)ex).getCause();
                S.err("got SSLException, cause=" + (inner != null ? inner.getClass() + "  " + inner.getMessage() : null),
                        inner);
                // Only a host name verification failure that carries its certificate goes to
                // SslHandshakeManager. If the manager reports that the problem was sent to the
                // user, FinishConnectionException wraps the original error. Otherwise the
                // SSLException is rethrown as is.
                if (inner instanceof HostnameVerifier.HostnameVerificationException) {
                    final X509Certificate cert = ((HostnameVerifier.HostnameVerificationException)inner).certificate();
                    final boolean sentToUser = SslHandshakeManager.certificateProblem(m_connectionParams.host(),
                            cert, inner.getMessage());
                    if (sentToUser) {
                        throw new Connection.FinishConnectionException(ex);
                    }
                }
            }
            throw ex;
        }
    }

    @Override public OutputStream getOutputStream() throws IOException {
        return m_socket.getOutputStream();
    }

    @Override public String getLocalAddress() {
        return m_socket != null ? m_socket.getLocalAddress().getHostAddress() : null;
    }

    @Override public String getRemoteAddress() {
        return m_socket != null ? m_socket.getInetAddress().getHostAddress() : null;
    }

    @Override public String getRemoteHostName() {
        return m_socket != null
            ? (m_connectionParams.host().equals(EMULATOR_HOST_MACHINE_IP)
                    ? EMULATOR_HOST_MACHINE_IP
                    : m_socket.getInetAddress().getHostName())
            : null;
    }

    @Override public void close() throws IOException {
        if (m_socket != null) {
            m_socket.close();
            // Clearing the field makes close safe to repeat and makes the address accessors return
            // null afterwards.
            m_socket = null;
        }
    }

    @Override public IOException getException(final int attempt, final IOException ex) {
        return ex;
    }

    @Override public void openSocket() throws IOException {
        Socket socket = null;
        try {
            if (S.extLogEnabled()) {
                S.log("AConnectionWrapper: opening socket");
            }
            socket = AConnectionLogic.createSslOrPlainSocket(m_connectionParams);
            // The port may be changed from the configured one when SSL is used, and the connect
            // timeout comes from the shared ConnectionLogic instance.
            final int port = ConnectionLogic.correctPortForSslIfNeeded(m_connectionParams);
            final SocketAddress socketAddress = new InetSocketAddress(m_connectionParams.host(), port);
            socket.connect(socketAddress, (int) ConnectionLogic.instance().socketOpenTimeout());
            if (S.extLogEnabled()) {
                S.log("AConnectionWrapper: socket opened: " + socket);
            }
            // Enabling TCP_NODELAY turns off Nagle's algorithm, so small writes go out without
            // waiting to be batched.
            boolean noDelay = socket.getTcpNoDelay();
            int rcvBufferSize = socket.getReceiveBufferSize();
            if (rcvBufferSize < SOCKET_BUFFER_LEN) {
                socket.setReceiveBufferSize(SOCKET_BUFFER_LEN);
            }
            if (!noDelay) {
                socket.setTcpNoDelay(true);
            }
            // The field is set only after connect and option tuning all succeed, so a failed open
            // leaves m_socket as it was.
            m_socket = socket;
        } catch (final IOException ex) {
            // A socket that was created but failed to connect or be tuned is closed before the
            // error propagates.
            if (socket != null) {
                socket.close();
            }
            throw ex;
        }
    }

    @Override public boolean processStreamReaderIOException(final IOException ex) { return false; }
    @Override public Object currentConfig() { return null; }
    @Override public void saveOkConnection() { /* ignored */ }
    /**
     * A single configuration: hasNextConfig is true until the first nextConfig call, which returns
     * null as the config object.
     */
    @Override public boolean hasNextConfig() { return m_hasMoreNetConfigs; }
    @Override public Object nextConfig() { m_hasMoreNetConfigs = false; return null; }
    @Override public int configCount() { return 1; }

    /**
     * Returns the first peer certificate when it is X.509. It returns null for a plain socket, no
     * socket, an unverified peer or an empty chain.
     */
    public X509Certificate getCertificate() {
        if (m_socket instanceof SSLSocket) {
            final SSLSocket sslSocket = (SSLSocket)m_socket;
            final SSLSession session = sslSocket.getSession();
            try {
                final Certificate[] certs = session.getPeerCertificates();
                if (certs != null && certs.length > 0) {
                    final Certificate cert = certs[0];
                    if (cert instanceof X509Certificate) {
                        return (X509Certificate)cert;
                    }
                }
            } catch (final SSLPeerUnverifiedException ex) {
                // no verified peer certificate available
            }
        }
        return null;
    }
}
