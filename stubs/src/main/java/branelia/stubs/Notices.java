// Stand-in for the trading server, which can't be had here: the server notices (35=u 6040=M, the
// client's notify/AsyncNotifyMessage: 58 text, 7132 id, 7145 title) a user gets after logging in,
// read from stubs/notices.txt.
package branelia.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class Notices {

    /** The client takes notices once its login is processed, which follows the login reply on its worker thread. */
    private static final long DELAY_MS = 1000;
    private static final ScheduledExecutorService s_timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-notices");
        t.setDaemon(true);
        return t;
    });

    private Notices() {
    }

    /** Sends the notices of the user, one a line of notices.txt: user | id | title | text, a second after the login. */
    static void sendTo(Session session, String user) throws IOException {
        List<Fix.Msg> notices = read(user);
        if (!notices.isEmpty()) {
            s_timer.schedule(() -> {
                try {
                    for (Fix.Msg notice : notices) {
                        session.send(notice);
                    }
                } catch (IOException e) {
                    session.close();
                }
            }, DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    private static List<Fix.Msg> read(String user) throws IOException {
        List<Fix.Msg> notices = new ArrayList<>();
        Path file = Paths.get(System.getProperty("stubs.dir", "stubs")).resolve("notices.txt");
        if (!Files.exists(file)) {
            return notices;
        }
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cols = line.split("\\|", -1);
            if (cols.length != 4) {
                throw new IOException(file + ":" + (i + 1) + ": user | id | title | text expected");
            }
            if (cols[0].trim().equals(user)) {
                notices.add(new Fix.Msg("u").add(6040, "M").add(58, cols[3].trim()).add(7132, cols[1].trim()).add(7145, cols[2].trim()));
            }
        }
        return notices;
    }
}
