// Stand-in for the trading server, which can't be had here: a small plain-Java server on
// 127.0.0.1 speaking the client's protocol for login, heartbeat, the probability
// lab and the full client's contracts, market data, charts, orders, trades, portfolio and account,
// with users from stubs/users.txt, underlyings from stubs/underlyings.txt and contracts from
// stubs/contracts.txt; CloudStorage beside it on its own port.
package branelia.stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Start with {@code StubServer PORT} (0 picks a free port), or in-process with {@link #start(int)}.
 * The data files are read from the folder named by the system property stubs.dir, default "stubs";
 * -Dstubs.trace=true logs every frame.
 */
public final class StubServer {

    /** Seconds between two price moves (and PR pushes). */
    private static final int MARKET_TICK = 2;
    private static final boolean TRACE = Boolean.getBoolean("stubs.trace");

    private final ServerSocket m_socket;
    private final Users m_users;
    private final ProbLab m_probLab;
    private final Market m_market;
    private final Trading m_trading;
    private Bulletins m_bulletins;
    private final Set<Session> m_sessions = ConcurrentHashMap.newKeySet();
    /** the session of each logged-in paid user */
    private final Map<String, Session> m_loggedIn = new HashMap<>();
    private final ScheduledExecutorService m_timer;
    private final Thread m_acceptor;
    /** the upload and image hosts' stand-in, on its own port */
    private WebHosts m_web;
    private CloudStorage m_cloud;

    private StubServer(ServerSocket socket, Users users, ProbLab probLab, Market market) {
        m_socket = socket;
        m_users = users;
        m_probLab = probLab;
        m_market = market;
        m_trading = new Trading(market);
        m_timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "stub-timer"));
        m_acceptor = daemon(this::accept, "stub-acceptor");
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: StubServer PORT");
            System.exit(2);
        }
        StubServer server = start(Integer.parseInt(args[0]));
        log("stand-in trading server listening on 127.0.0.1:" + server.port());
        log("stand-in upload and image hosts (https proxy) on 127.0.0.1:" + server.webPort());
        log("stand-in cloud storage on " + server.cloud().server());
        server.m_acceptor.join();
    }

    public static StubServer start(int port) throws IOException {
        Path dir = Paths.get(System.getProperty("stubs.dir", "stubs"));
        Users users = Users.load(dir.resolve("users.txt"));
        ProbLab probLab = ProbLab.load(dir.resolve("underlyings.txt"));
        Market market = Market.load(dir.resolve("contracts.txt"));
        StubServer server = new StubServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), users, probLab, market);
        server.m_cloud = CloudStorage.start();
        server.m_bulletins = Bulletins.load(dir.resolve("bulletins.txt"), market);
        server.m_acceptor.start();
        server.m_web = WebHosts.start(port == 0 ? 0 : port + 1);
        server.m_timer.scheduleAtFixedRate(server::tick, 1, 1, TimeUnit.SECONDS);
        server.m_timer.scheduleAtFixedRate(server::marketTick, MARKET_TICK, MARKET_TICK, TimeUnit.SECONDS);
        return server;
    }

    public int port() {
        return m_socket.getLocalPort();
    }

    /** the port of the upload and image hosts' stand-in: PORT + 1, or a free one with port 0 */
    public int webPort() {
        return m_web.port();
    }

    public void stop() {
        m_timer.shutdownNow();
        m_web.stop();
        m_cloud.stop();
        try {
            m_socket.close();
        } catch (IOException e) {
            // closed anyway
        }
        for (Session session : m_sessions) {
            session.close();
        }
    }

    private void accept() {
        while (!m_socket.isClosed()) {
            try {
                Socket socket = m_socket.accept();
                socket.setTcpNoDelay(true);
                Session session = new Session(this, socket);
                m_sessions.add(session);
                daemon(session, "stub-session-" + socket.getPort()).start();
            } catch (IOException e) {
                if (!m_socket.isClosed()) {
                    log("accept failed: " + e.getMessage());
                }
            }
        }
    }

    private void tick() {
        long now = System.currentTimeMillis();
        for (Session session : m_sessions) {
            session.tick(now);
        }
    }

    private void marketTick() {
        m_probLab.move(MARKET_TICK);
        m_market.move(MARKET_TICK);
        m_trading.matchAll();
        for (Session session : m_sessions) {
            session.pushMarketUpdate();
        }
    }

    Users users() {
        return m_users;
    }

    ProbLab probLab() {
        return m_probLab;
    }

    Market market() {
        return m_market;
    }

    Trading trading() {
        return m_trading;
    }

    CloudStorage cloud() {
        return m_cloud;
    }

    Bulletins bulletins() {
        return m_bulletins;
    }

    /**
     * Makes session the one of the user. Returns the session already logged in when the new login
     * competes with it (neither forced nor the same client id); that one is closed otherwise.
     */
    synchronized Session register(String name, Session session, String clientId, boolean force) {
        Session other = m_loggedIn.get(name);
        if (other != null && other != session) {
            boolean sameClient = clientId != null && clientId.equals(other.clientId());
            if (!force && !sameClient) {
                return other;
            }
            other.takenOver(!sameClient);
        }
        m_loggedIn.put(name, session);
        return null;
    }

    synchronized void unregister(String name, Session session) {
        m_loggedIn.remove(name, session);
    }

    void remove(Session session) {
        m_sessions.remove(session);
    }

    static void log(String msg) {
        System.out.println("[stub] " + msg);
    }

    /** Every frame in and out, with -Dstubs.trace=true. */
    static void trace(String msg) {
        if (TRACE) {
            log(msg);
        }
    }

    static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }
}
