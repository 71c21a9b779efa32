// Stand-in for the trading server, which can't be had here: the exchange and system bulletins of
// stubs/bulletins.txt (35=u 6040=B, read by notify/NotifyBulletinMessage: 7145 title, 7118 type, 58
// text, 6004 exchange, 6119 id), sent after the login of a client that takes them, and the trading
// halts they announce: a halted contract's price stands still and its quotes say so (9909).
package branelia.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class Bulletins {

    /** Client capability (login 6542) of a client that takes bulletins (branelia/app/Client). */
    private static final long CAPABILITY_BULLETINS = 1L << 17;
    /** Sent once the client has processed its login, as the notices are. */
    private static final long DELAY_MS = 1000;
    private static final ScheduledExecutorService s_timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-bulletins");
        t.setDaemon(true);
        return t;
    });

    private final List<Fix.Msg> m_bulletins = new ArrayList<>();

    /** Reads the bulletins and halts the contracts they name; no file, no bulletins. */
    static Bulletins load(Path file, Market market) throws IOException {
        Bulletins ret = new Bulletins();
        if (!Files.exists(file)) {
            return ret;
        }
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cols = line.split("\\|", 6);
            if (cols.length != 6) {
                throw new IOException(file + ":" + (i + 1) + ": id | type | exchange | halts | title | text expected");
            }
            Integer.parseInt(cols[0].trim());
            for (String symbol : cols[3].trim().split(";")) {
                if (!symbol.equals("-")) {
                    List<Market.Contract> found = market.search(symbol);
                    if (found.isEmpty() || !found.get(0).symbol.equals(symbol)) {
                        throw new IOException(file + ":" + (i + 1) + ": no contract " + symbol);
                    }
                    found.get(0).halted = true;
                }
            }
            ret.m_bulletins.add(new Fix.Msg("u").add(6040, "B").add(7145, cols[4].trim()).add(7118, cols[1].trim())
                    .add(58, cols[5].trim()).add(6004, cols[2].trim()).add(6119, cols[0].trim()));
        }
        return ret;
    }

    /** The bulletins, a second after the login, to a client whose capabilities (6542) take them. */
    void sendTo(Session session, String capabilities) {
        long caps;
        try {
            caps = capabilities == null ? 0 : Long.parseLong(capabilities);
        } catch (NumberFormatException e) {
            caps = 0;
        }
        if ((caps & CAPABILITY_BULLETINS) == 0 || m_bulletins.isEmpty()) {
            return;
        }
        s_timer.schedule(() -> {
            try {
                for (Fix.Msg bulletin : m_bulletins) {
                    session.send(bulletin);
                }
            } catch (IOException e) {
                session.close();
            }
        }, DELAY_MS, TimeUnit.MILLISECONDS);
    }
}
