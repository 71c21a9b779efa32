// Stand-in for the trading server, which can't be had here: news from the
// articles of stubs/news.txt. Portfolio news (35=Z 6040=P) lists the headlines about the contracts
// the user holds, portfolio and related news (R) also the market-wide ones; while the client
// follows them, headlines that become relevant as positions change are pushed. Details (D) send
// the parts of an article the request's mask asks for.
package branelia.stubs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class News {

    /** headlines in one reply; more are had by asking from the last one's time (9115) */
    private static final int PAGE = 20;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMdd-HH:mm:ss");
    /** 9106 attributes and 9114 bulk attributes (news/NewsAttributes) */
    private static final int HOT = 1;
    private static final int FINAL = 4;
    private static final int HAS_MORE = 1;
    /** 9116 request mask bits */
    private static final long CONTENT = 1;
    private static final long HEADLINE = 2;
    private static final long NEXT_PREVIOUS = 4;
    private static final long TOPICS = 8;
    private static final long TICKERS = 16;
    private static final long PROVIDER = 32;
    private static final long SOURCE = 64;

    static final class Article {
        final String id;
        final String time;
        final String provider;
        final String source;
        final List<String> symbols;
        final boolean hot;
        final String headline;
        final String body;

        Article(String id, String time, String provider, String source, List<String> symbols, boolean hot, String headline, String body) {
            this.id = id;
            this.time = time;
            this.provider = provider;
            this.source = source;
            this.symbols = symbols;
            this.hot = hot;
            this.headline = headline;
            this.body = body;
        }
    }

    private final Session m_session;
    private final Market m_market;
    private final Trading m_trading;
    private final List<String> m_accounts = new ArrayList<>();
    /** newest first */
    private final List<Article> m_articles;
    /** the feed the client follows (P or R, null when none) and the headlines it was sent or can load */
    private String m_feed;
    private final Set<String> m_sent = new HashSet<>();

    News(Session session, Market market, Trading trading, String accounts) {
        m_session = session;
        m_market = market;
        m_trading = trading;
        for (String a : accounts.split(";")) {
            int slash = a.indexOf('/');
            m_accounts.add(slash < 0 ? a : a.substring(0, slash));
        }
        try {
            m_articles = load(Paths.get(System.getProperty("stubs.dir", "stubs")).resolve("news.txt"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<Article> load(Path file) throws IOException {
        List<Article> ret = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cols = line.split("\\|", 8);
            if (cols.length != 8) {
                throw new IOException(file + ": bad line: " + line);
            }
            String time = now.minusMinutes(Long.parseLong(cols[1].trim())).format(TIME);
            List<String> symbols = cols[4].trim().isEmpty() ? List.of() : Arrays.asList(cols[4].trim().split(";"));
            ret.add(new Article(cols[0].trim(), time, cols[2].trim(), cols[3].trim(), symbols, "1".equals(cols[5].trim()), cols[6].trim(), cols[7].trim()));
        }
        ret.sort((a, b) -> b.time.compareTo(a.time));
        return ret;
    }

    boolean handle(Fix.Msg msg) throws IOException {
        if (!"Z".equals(msg.type())) {
            return false;
        }
        String sub = msg.get(6040);
        if (sub == null) {
            // unsubscribe from the portfolio feed
            synchronized (m_sent) {
                m_feed = null;
                m_sent.clear();
            }
            return true;
        }
        switch (sub) {
            case "P":
            case "R": headlines(msg, sub); return true;
            case "D": details(msg); return true;
            default: return false;
        }
    }

    /** The symbols the user holds (an option counts as its underlying). */
    private Set<String> held() {
        Set<String> ret = new HashSet<>();
        for (String account : m_accounts) {
            for (Trading.Position p : m_trading.positions(account)) {
                if (p.quantity != 0) {
                    Market.Contract c = p.contract.isOption() ? p.contract.underlying : p.contract;
                    ret.add(c.symbol);
                }
            }
        }
        return ret;
    }

    private List<Article> feed(String feed) {
        Set<String> held = held();
        List<Article> ret = new ArrayList<>();
        for (Article a : m_articles) {
            boolean about = false;
            for (String s : a.symbols) {
                about |= held.contains(s);
            }
            if (about || ("R".equals(feed) && a.symbols.isEmpty())) {
                ret.add(a);
            }
        }
        return ret;
    }

    /**
     * A page of the feed, newest first. Load more (9115, the time of the last headline the client
     * has) is answered, as every reply with a 320 is taken for the whole list (AbstractStorage), with
     * the headlines down to that time and a page of older ones.
     */
    private void headlines(Fix.Msg msg, String feed) throws IOException {
        String from = msg.get(9115);
        List<Article> page = new ArrayList<>();
        boolean more = false;
        synchronized (m_sent) {
            m_feed = feed;
            int older = 0;
            for (Article a : feed(feed)) {
                // the older ones are had by load more: tick doesn't push them as new
                m_sent.add(a.id);
                if (more) {
                    continue;
                }
                if (from == null || a.time.compareTo(from) < 0) {
                    if (older == PAGE) {
                        more = true;
                        continue;
                    }
                    older++;
                }
                page.add(a);
            }
        }
        Fix.Msg reply = new Fix.Msg("Z").add(320, msg.get(320)).add(6040, feed).add(9114, more ? HAS_MORE : 0);
        for (Article a : page) {
            headline(reply, a);
        }
        m_session.send(reply);
    }

    /** The fields of news/NewsField; each headline starts with 9100. */
    private static Fix.Msg headline(Fix.Msg msg, Article a) {
        return msg.add(9100, a.id).add(9104, a.headline).add(9102, a.time).add(9106, a.hot ? HOT : 0).add(9101, a.time)
                .add(9105, a.source).add(9111, a.provider);
    }

    /** The parts of the article the mask (9116) asks for, all when none; 9106 says it is the final part. */
    private void details(Fix.Msg msg) throws IOException {
        String id = msg.get(9100);
        if (id == null) {
            // the end of the details subscription: nothing to answer
            return;
        }
        Fix.Msg reply = new Fix.Msg("Z").add(320, msg.get(320)).add(6040, "D");
        int index = -1;
        for (int i = 0; i < m_articles.size(); i++) {
            if (m_articles.get(i).id.equals(id)) {
                index = i;
            }
        }
        if (index < 0) {
            m_session.send(reply.add(7000, "0").add(58, "No article " + id));
            return;
        }
        Article a = m_articles.get(index);
        long mask = msg.has(9116) ? Long.parseLong(msg.get(9116)) : -1;
        reply.add(9100, a.id).add(9106, FINAL | (a.hot ? HOT : 0));
        if ((mask & CONTENT) != 0) {
            reply.add(9107, hex(a.body.getBytes(StandardCharsets.UTF_8)));
        }
        if ((mask & NEXT_PREVIOUS) != 0) {
            reply.add(9109, index + 1 < m_articles.size() ? m_articles.get(index + 1).id : null)
                    .add(9110, index > 0 ? m_articles.get(index - 1).id : null);
        }
        if ((mask & PROVIDER) != 0 || (mask & SOURCE) != 0) {
            reply.add(9111, a.provider);
        }
        if ((mask & TOPICS) != 0) {
            reply.add(9112, a.symbols.isEmpty() ? "Markets" : "Companies");
        }
        if ((mask & HEADLINE) != 0) {
            reply.add(9104, a.headline);
        }
        if ((mask & TICKERS) != 0) {
            reply.add(9103, tickers(a));
        }
        m_session.send(reply);
    }

    /** news/NewsTickerData: conid/SYMBOL@EXCHANGE/Company, '|' separated. */
    private String tickers(Article a) {
        StringBuilder sb = new StringBuilder();
        for (String symbol : a.symbols) {
            for (Market.Contract c : m_market.search(symbol)) {
                if (c.symbol.equals(symbol)) {
                    sb.append(sb.length() == 0 ? "" : "|").append(c.conid).append('/').append(c.symbol).append('@')
                            .append(c.exchange()).append('/').append(c.company);
                }
            }
        }
        return sb.toString();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /** Called after each price move: headlines that became relevant (positions changed) go to the followed feed. */
    void tick() throws IOException {
        Fix.Msg push = null;
        synchronized (m_sent) {
            if (m_feed == null) {
                return;
            }
            for (Article a : feed(m_feed)) {
                if (m_sent.add(a.id)) {
                    push = headline(push == null ? new Fix.Msg("Z").add(6040, m_feed) : push, a);
                }
            }
        }
        if (push != null) {
            m_session.send(push);
        }
    }
}
