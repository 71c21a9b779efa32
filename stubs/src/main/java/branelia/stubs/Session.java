// Stand-in for the trading server, which can't be had here: one client connection, speaking what
// the client's connect/, login/, auth2/, links/ and pdf/ code speaks; what the full client asks
// beyond that goes to Desk.
package branelia.stubs;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

final class Session implements Runnable {

    /** The SSL capability probe of connect/ConmanSslChecker: 4 raw bytes, answered with key=value lines. */
    private static final byte[] SSL_PROBE = "MMMM".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] SSL_ANSWER = "ssl=0\n".getBytes(StandardCharsets.US_ASCII);
    /** A connection that stays without a login this long is closed. */
    private static final long LOGIN_TIMEOUT_MS = 120_000;
    private static final String DEFAULT_FARM = "iserver";

    private final StubServer m_server;
    private final Socket m_socket;
    private final Object m_writeLock = new Object();
    private OutputStream m_out;
    private volatile boolean m_closed;
    private volatile long m_lastReceived = System.currentTimeMillis();

    // login state
    private volatile Users.User m_user;
    private volatile String m_clientId;
    private String m_farm = DEFAULT_FARM;
    private Fix.Msg m_pendingLogin;
    private Users.User m_pendingUser;
    private String m_pendingName;
    private String m_authName;
    private byte[] m_challenge;
    private int m_challengeTag;
    /** the password passed and the second-factor code is awaited */
    private boolean m_codePending;
    /** the protocol-1 step of an account with express login, while it runs */
    private KeyLogin m_keyLogin;
    /** the session key that this session's login agreed or proved (KeyLogin); null after the MD5 challenge */
    private volatile byte[] m_sessionKey;

    // server heartbeat
    private String m_pingId;
    private long m_pingSent;
    private int m_pingCount;

    private final ProbLab.Lab m_lab = new ProbLab.Lab();
    private volatile Desk m_desk;

    Session(StubServer server, Socket socket) {
        m_server = server;
        m_socket = socket;
    }

    @Override
    public void run() {
        try {
            InputStream in = new BufferedInputStream(m_socket.getInputStream());
            m_out = m_socket.getOutputStream();
            in.mark(SSL_PROBE.length);
            byte[] first = in.readNBytes(SSL_PROBE.length);
            if (Arrays.equals(first, SSL_PROBE)) {
                // the probe reads until the server closes
                m_out.write(SSL_ANSWER);
                m_out.flush();
                return;
            }
            in.reset();
            for (Fix.Msg msg = Fix.read(in); msg != null && !m_closed; msg = Fix.read(in)) {
                m_lastReceived = System.currentTimeMillis();
                StubServer.trace("<- " + msg);
                handle(msg);
            }
        } catch (IOException e) {
            if (!m_closed) {
                StubServer.log("connection " + m_socket.getRemoteSocketAddress() + " ended: " + e.getMessage());
            }
        } finally {
            close();
        }
    }

    private void handle(Fix.Msg msg) throws IOException {
        switch (msg.type()) {
            case "A":
                onLoginMessage(msg);
                break;
            case "B":
                if (m_user != null) {
                    send(Links.instance().reply(msg));
                }
                break;
            case "u":
                onNotify(msg);
                break;
            case "E":
                if (m_user != null) {
                    send(KeyLogin.accessKey(m_user, msg, m_sessionKey));
                }
                break;
            case "N":
                if (m_user != null) {
                    send(m_server.cloud().sign(msg, m_user.name()));
                }
                break;
            case "PU":
            case "PM":
            case "PC":
            case "PS":
            case "PD":
            case "PP":
                Users.User user = m_user;
                if (user != null) {
                    Fix.Msg reply = m_server.probLab().handle(m_lab, msg, user.hasFeature(ProbLab.FEATURE));
                    if (reply != null) {
                        send(reply);
                    }
                    if ("PU".equals(msg.type()) && m_lab.symbol() != null) {
                        send(m_server.probLab().marketUpdate(m_lab.symbol(), availability()));
                    }
                }
                break;
            default:
                Desk desk = m_desk;
                if (desk == null || !desk.handle(msg)) {
                    StubServer.log("not served by the stand-in: " + msg);
                }
                break;
        }
    }

    // login -----------------------------------------------------------------------

    private void onLoginMessage(Fix.Msg msg) throws IOException {
        if ("2".equals(msg.get(7500))) {
            // logout: the client closes the socket itself
            logout();
        } else if (msg.has(320)) {
            startLogin(msg);
        } else if (msg.has(7006) && !msg.has(7008)) {
            onAuthMessage(msg.get(7006));
        }
    }

    private void startLogin(Fix.Msg msg) throws IOException {
        m_pendingLogin = msg;
        m_challenge = null;
        m_codePending = false;
        m_keyLogin = null;
        m_sessionKey = null;
        if (msg.has(6145)) {
            m_farm = msg.get(6145);
        }
        // free users send no name (login/LoginMessage: an empty 7001 is left out)
        String name = msg.get(7001);
        Users.User user = name == null ? m_server.users().free() : m_server.users().find(name);
        if (user != null && !user.paid()) {
            completeLogin(user);
        } else if (name == null) {
            refuse("Free access is not available");
        } else if (user != null && user.express() != null) {
            // an account with express login logs in with protocol 1, which agrees a session key: the
            // password step, or with the stored key (7013=1) the soft-token step (KeyLogin)
            boolean withKey = "1".equals(msg.get(7013));
            if (withKey && user.expressToken() == null) {
                refuse("Express login is not active for " + name);
                return;
            }
            m_pendingUser = user;
            m_pendingName = name;
            m_keyLogin = new KeyLogin(user, withKey);
            send(new Fix.Msg("A").add(6145, m_farm).add(7003, m_keyLogin.authParams()));
        } else {
            // a paid or unknown user proves the password with the legacy MD5 challenge
            m_pendingUser = user;
            m_pendingName = name;
            send(new Fix.Msg("A").add(6145, m_farm).add(7003, "6;0"));
        }
    }

    /** Tag 7006: hex of int len(M) | M, M = int classId | int payload length | payload. */
    private void onAuthMessage(String hex) throws IOException {
        if (m_pendingLogin == null) {
            return;
        }
        ByteBuffer buf;
        int classId;
        try {
            byte[] bytes = Users.fromHex(hex);
            buf = ByteBuffer.wrap(bytes);
            if (buf.getInt() != bytes.length - 4) {
                throw new IOException("auth message length mismatch");
            }
            if (m_codePending) {
                onCodeMessage(buf);
                return;
            }
            if (m_keyLogin != null) {
                onKeyLoginMessage(buf);
                return;
            }
            classId = buf.getInt();
            if (buf.getInt() != buf.remaining()) {
                throw new IOException("auth payload length mismatch");
            }
        } catch (IllegalArgumentException | java.nio.BufferUnderflowException e) {
            throw new IOException("bad auth message " + hex);
        }
        if (classId == Users.AUTH_REQ) {
            // int 3 | int 0 | int ulen | "S" + login
            buf.getInt();
            buf.getInt();
            byte[] user = new byte[buf.getInt()];
            buf.get(user);
            m_authName = new String(user, StandardCharsets.UTF_8);
            m_challenge = Users.newChallenge();
            m_challengeTag = Users.newTag();
            send(new Fix.Msg("A").add(7006, Users.toHex(Users.challengePacket(m_challengeTag, m_challenge))));
        } else if (classId == Users.AUTH_CHALLENGE_ANSWER && m_challenge != null) {
            // int 3 | int tag | int 16 | MD5(challenge XOR MD5(password))
            buf.getInt();
            int tag = buf.getInt();
            byte[] answer = new byte[buf.getInt()];
            buf.get(answer);
            boolean passed = m_pendingUser != null && tag == m_challengeTag && ("S" + m_pendingName).equals(m_authName)
                    && m_pendingUser.checkAnswer(m_challenge, answer);
            m_challenge = null;
            send(new Fix.Msg("A").add(7006, Users.toHex(Users.authResult(tag, passed, "S" + m_pendingName))));
            if (passed && m_pendingUser.secondFactor()) {
                // the password is right; the code entry form opens on protocol 1 with token protocol 4
                m_codePending = true;
                send(new Fix.Msg("A").add(7003, Users.SECOND_FACTOR_PARAMS));
            } else if (passed) {
                completeLogin(m_pendingUser);
            } else {
                // the client takes AUTH_RES != 0 as a wrong password and gives up the login
                StubServer.log("wrong password for " + m_pendingName);
                m_pendingLogin = null;
            }
        } else {
            throw new IOException("unexpected auth message class " + classId);
        }
    }

    /**
     * XDR after the length: int 1 | int 774 | int progress | int 1 (TOKEN) | user | code | result
     * (auth2/AuthenticationMessageSWTK.toByteArray). Answered with the SWTK result and, when the code
     * is right, the session FINISH and the login reply.
     */
    private void onCodeMessage(ByteBuffer buf) throws IOException {
        String user;
        String code;
        try {
            buf.getInt();
            int classId = buf.getInt();
            buf.getInt();
            int msgId = buf.getInt();
            if (classId != Users.SWTK_CLASS || msgId != Users.SWTK_TOKEN) {
                throw new IOException("unexpected second-factor message " + classId + "/" + msgId);
            }
            user = Users.xdrString(buf);
            code = Users.xdrString(buf);
        } catch (IllegalArgumentException | java.nio.BufferUnderflowException e) {
            throw new IOException("bad second-factor message: " + e);
        }
        m_codePending = false;
        boolean passed = m_pendingName.equalsIgnoreCase(user) && m_pendingUser.checkCode(code, System.currentTimeMillis());
        send(new Fix.Msg("A").add(7006, Users.toHex(Users.tokenResult(user, passed))));
        if (passed) {
            send(new Fix.Msg("A").add(7006, Users.toHex(Users.sessionFinish(user, true))));
            completeLogin(m_pendingUser);
        } else {
            // the client reports "Incorrect security code" and gives up the login
            StubServer.log("wrong second-factor code for " + m_pendingName);
            m_pendingLogin = null;
        }
    }

    /** A message of the protocol-1 step (KeyLogin); the login completes once it has a key. */
    private void onKeyLoginMessage(ByteBuffer buf) throws IOException {
        KeyLogin step = m_keyLogin;
        for (byte[] reply : step.answer(buf)) {
            send(new Fix.Msg("A").add(7006, Users.toHex(reply)));
        }
        if (step.key() != null) {
            m_keyLogin = null;
            m_sessionKey = step.key();
            completeLogin(m_pendingUser);
        } else if (step.failed()) {
            // the client takes a failed RESULT as a wrong password (or a wrong key) and gives up the login
            StubServer.log("protocol-1 login failed for " + m_pendingName);
            m_keyLogin = null;
            m_pendingLogin = null;
        }
    }

    private void completeLogin(Users.User user) throws IOException {
        String loginId = m_pendingLogin.get(320);
        String clientId = m_pendingLogin.get(7999);
        boolean force = "1".equals(m_pendingLogin.get(7500));
        // FullAccessLoginActivity logs in again with 7013=2 to leave a read-only session (login/LoginMessage)
        boolean switchToReadWrite = "2".equals(m_pendingLogin.get(7013));
        // an express login (7013=1, with the stored key) is a read-only session
        boolean express = "1".equals(m_pendingLogin.get(7013));
        String version = m_pendingLogin.get(6035);
        String capabilities = m_pendingLogin.get(6542);
        m_pendingLogin = null;
        if (user.paid()) {
            // one session a paid user: a second login competes (7501), unless it forces (7500=1)
            // or is the same client logging in again after a drop
            Session other = m_server.register(user.name(), this, clientId, force);
            if (other != null) {
                send(new Fix.Msg("A").add(320, loginId).add(7501, "1").add(58, "User " + user.name() + " is logged in from another session"));
                return;
            }
        }
        m_user = user;
        m_clientId = clientId;
        Desk old = m_desk;
        if (old != null) {
            old.close();
        }
        m_desk = new Desk(this, m_server.market(), m_server.trading(), user.accounts(), user.paid());
        String features = express ? Long.toString(Long.parseLong(user.features(false)) | Users.READ_ONLY) : user.features(switchToReadWrite);
        Fix.Msg reply = upgrade(new Fix.Msg("A").add(320, loginId).add(7000, "1").add(7005, user.accounts()).add(108, user.heartbeat())
                .add(7098, user.timeout()).add(7007, features).add(6145, m_farm).add(6510, Desk.CHART_CAPABILITIES)
                .add(7012, user.express()), user.upgrade(), version);
        send(user.hasFeature(CloudStorage.FEATURE) ? m_server.cloud().loginTags(reply) : reply);
        StubServer.log("logged in: " + user + (express || user.hasFeature(Users.READ_ONLY) && !switchToReadWrite ? " (read-only)" : ""));
        Notices.sendTo(this, user.name());
        m_server.bulletins().sendTo(this, capabilities);
    }

    /**
     * The upgrade a user's record names (7140, login/IUpgradeType), the text about the version the
     * client sent (6035, 7141) and where the upgrade is had (7142): this stand-in's own address, as
     * no store is rebuilt.
     */
    private Fix.Msg upgrade(Fix.Msg reply, String type, String version) {
        if (type == null) {
            return reply;
        }
        String text = "f".equals(type) ? "Version " + version + " of the app is no longer supported. Please upgrade to go on."
                : "A newer version of the app than " + version + " is available.";
        return reply.add(7140, type).add(7141, text)
                .add(7142, "http://" + m_socket.getLocalAddress().getHostAddress() + ":" + m_socket.getLocalPort() + "/upgrade");
    }

    private void refuse(String text) throws IOException {
        send(new Fix.Msg("A").add(320, m_pendingLogin.get(320)).add(7000, "0").add(58, text));
        m_pendingLogin = null;
    }

    private void logout() {
        Users.User user = m_user;
        if (user != null) {
            m_server.unregister(user.name(), this);
            m_user = null;
            m_lab.clear();
            Desk desk = m_desk;
            m_desk = null;
            if (desk != null) {
                desk.close();
            }
            StubServer.log("logged out: " + user);
        }
    }

    String clientId() {
        return m_clientId;
    }

    /**
     * Another login took this user over. A client that is told (Dispatcher routes 7501 without 320
     * to onCompetition) logs out and closes the connection itself, as Control does on it: closing
     * it here as well would race that logout with an end of stream. The session is no longer
     * logged in either way; an untold one (the same client again) is closed.
     */
    void takenOver(boolean tell) {
        m_user = null;
        Desk desk = m_desk;
        m_desk = null;
        if (desk != null) {
            desk.close();
        }
        if (tell) {
            try {
                send(new Fix.Msg("A").add(7501, "1").add(58, "Logged in from another session"));
                return;
            } catch (IOException e) {
                // gone already
            }
        }
        close();
    }

    // heartbeat and notifications ----------------------------------------

    private void onNotify(Fix.Msg msg) throws IOException {
        String sub = msg.get(6040);
        String id = msg.get(320);
        if (sub == null || sub.isEmpty()) {
            return;
        }
        switch (sub.charAt(0)) {
            case 'H':
                if (id != null) {
                    send(new Fix.Msg("u").add(6040, "h").add(320, id));
                }
                break;
            case 'B':
                // a bulletin read (notify/NotifyBulletinMessage): no reply
                break;
            case 'h':
                synchronized (this) {
                    if (id != null && id.equals(m_pingId)) {
                        m_pingId = null;
                    }
                }
                break;
            default:
                StubServer.log("not served by the stand-in: " + msg);
                break;
        }
    }

    /** Called every second: pings an idle logged-in client, drops it when the pong is late, closes idle logins. */
    void tick(long now) {
        Users.User user = m_user;
        if (user == null) {
            if (now - m_lastReceived > LOGIN_TIMEOUT_MS) {
                StubServer.log("closing a connection without login");
                close();
            }
            return;
        }
        String ping = null;
        synchronized (this) {
            if (m_pingId != null) {
                if (now - m_pingSent > user.timeout() * 1000L) {
                    StubServer.log("no heartbeat answer from " + user.name() + ", dropping the connection");
                    m_pingId = null;
                    close();
                }
            } else if (now - m_lastReceived >= user.heartbeat() * 1000L) {
                m_pingId = ping = "hb" + (++m_pingCount);
                m_pingSent = now;
            }
        }
        if (ping != null) {
            try {
                send(new Fix.Msg("u").add(6040, "H").add(320, ping));
            } catch (IOException e) {
                close();
            }
        }
    }

    /** The PR push for the lab's underlying, if the client follows one, and the full client's quote pushes. */
    void pushMarketUpdate() {
        Desk desk = m_desk;
        if (desk != null && m_user != null) {
            desk.tick();
        }
        String symbol = m_lab.symbol();
        if (symbol != null && m_user != null) {
            try {
                send(m_server.probLab().marketUpdate(symbol, availability()));
            } catch (IOException e) {
                close();
            }
        }
    }

    private String availability() {
        Users.User user = m_user;
        return user != null && user.paid() ? "R" : "D";
    }

    // ---------------------------------------------------------------------------------------------

    void send(Fix.Msg msg) throws IOException {
        byte[] bytes = msg.encode();
        StubServer.trace("-> " + msg);
        synchronized (m_writeLock) {
            if (m_closed) {
                throw new IOException("connection closed");
            }
            m_out.write(bytes);
            m_out.flush();
        }
    }

    void close() {
        synchronized (m_writeLock) {
            if (m_closed) {
                return;
            }
            m_closed = true;
        }
        Users.User user = m_user;
        if (user != null) {
            m_server.unregister(user.name(), this);
        }
        Desk desk = m_desk;
        if (desk != null) {
            desk.close();
        }
        m_server.remove(this);
        try {
            m_socket.close();
        } catch (IOException e) {
            // already gone
        }
    }
}
