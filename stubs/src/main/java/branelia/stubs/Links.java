// Stand-in for the trading server, which can't be had here: the link lists the client asks for with
// 35=B 7258=<kind> (links/LinksRequestMessage, privatelabel/PrivateLabelInfoRequestMessage),
// read from stubs/links.txt.
package branelia.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

final class Links {

    /** The private label's list (privatelabel/PrivateLabelInfoCommand) also holds phone numbers. */
    private static final String PRIVATE_LABEL = "PrivateLabel";
    private static final String PHONE_PREFIX = "tel:";

    private static Links s_loaded;
    private static Path s_loadedFrom;

    private static final class Link {
        final String kind;
        final String title;
        final String address;
        final String flags;

        Link(String kind, String title, String address, String flags) {
            this.kind = kind;
            this.title = title;
            this.address = address;
            this.flags = flags;
        }
    }

    private final List<Link> m_links = new ArrayList<>();

    /** links.txt of the folder named by the system property stubs.dir (default "stubs"), as StubServer reads its files. */
    static synchronized Links instance() throws IOException {
        Path file = Paths.get(System.getProperty("stubs.dir", "stubs")).resolve("links.txt");
        if (s_loaded == null || !file.equals(s_loadedFrom)) {
            s_loaded = load(file);
            s_loadedFrom = file;
        }
        return s_loaded;
    }

    /** One link a line: kind | title | address | flags, the flags (A action, E external) optional. */
    static Links load(Path file) throws IOException {
        Links links = new Links();
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cols = line.split("\\|", -1);
            if (cols.length != 3 && cols.length != 4) {
                throw new IOException(file + ":" + (i + 1) + ": kind | title | address [| flags] expected");
            }
            String kind = cols[0].trim();
            String title = cols[1].trim();
            String address = cols[2].trim();
            if (kind.isEmpty() || title.isEmpty() || address.isEmpty()) {
                throw new IOException(file + ":" + (i + 1) + ": kind, title and address must not be empty");
            }
            links.m_links.add(new Link(kind, title, address, cols.length == 4 ? cols[3].trim() : ""));
        }
        return links;
    }

    /**
     * The links of the kind asked in 7258, in file order: 58 title, 7259 url, 7261 flags, which
     * links/LinksRequestCommand matches by position; in the private label's list a tel: address goes
     * as 6057 phone number. A kind without links gets an empty list.
     */
    Fix.Msg reply(Fix.Msg request) {
        String kind = request.get(7258);
        Fix.Msg reply = new Fix.Msg("B").add(320, request.get(320));
        for (Link link : m_links) {
            if (!link.kind.equals(kind)) {
                continue;
            }
            reply.add(58, link.title);
            if (PRIVATE_LABEL.equals(kind) && link.address.startsWith(PHONE_PREFIX)) {
                reply.add(6057, link.address.substring(PHONE_PREFIX.length()));
            } else {
                reply.add(7259, link.address);
            }
            reply.add(7261, link.flags);
        }
        return reply;
    }
}
