// Stand-in for the trading server, which can't be had here: the viewport portfolio the phone's
// portfolio screen follows (35=O normal, X forex, P both). The positions of
// Trading are sorted as the client asks (6040=S subscribe, T change sorting, F full sync), the rows
// of the live range around the viewport (zalbevio/ZalbeVio.Storage) are sent with their row index
// in 6119, a move (M) sends the rows that became live, a search (J) the index of the first match;
// after each price move the live rows' changed values are pushed (P), a position that appeared or
// went away is pushed as an insert (A) or a removal (D) under the next generation id (9906), and any
// other change of the order as a new full snapshot (F).
package branelia.stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Portfolio {

    private final Session m_session;
    private final Trading m_trading;
    private final String m_availability;

    /** the subscription: portfolio kind (message type), account, mask, viewport, sorting */
    private String m_type;
    private String m_account;
    private long m_mask;
    private int m_start;
    private int m_height;
    private char m_sort = 'S';
    private boolean m_reverse;
    /** generation id (0..9), one step on each insert or removal */
    private int m_gen;
    /** the conidEx of each row, in the order the client holds them */
    private List<String> m_rows = new ArrayList<>();
    /** the values last sent for each live row */
    private final Map<String, Map<Integer, String>> m_sent = new HashMap<>();

    Portfolio(Session session, Trading trading, String availability) {
        m_session = session;
        m_trading = trading;
        m_availability = availability;
    }

    boolean handle(Fix.Msg msg) throws IOException {
        String sub = msg.get(6040) == null ? "S" : msg.get(6040);
        Fix.Msg reply;
        synchronized (this) {
            switch (sub) {
                case "S":
                    m_type = msg.type();
                    m_account = Desk.account(msg.get(1));
                    m_sent.clear();
                    m_rows = new ArrayList<>();
                    if (m_account == null) {
                        // unsubscribe: the request carries no account
                        reply = new Fix.Msg(msg.type()).add(320, msg.get(320)).add(6040, "S").add(9901, 0).add(9905, 0);
                        break;
                    }
                    m_mask = msg.has(7091) ? Long.parseLong(msg.get(7091)) : -1;
                    m_height = msg.has(9902) ? Integer.parseInt(msg.get(9902)) : 0;
                    m_start = msg.has(9901) ? Integer.parseInt(msg.get(9901)) : 0;
                    sorting(msg);
                    m_gen = 0;
                    reply = snapshot(msg.type(), msg.get(320), "S", positions());
                    break;
                case "F":
                case "T":
                    if (m_account == null) {
                        return true;
                    }
                    if (msg.has(9901)) {
                        m_start = Integer.parseInt(msg.get(9901));
                    }
                    sorting(msg);
                    m_sent.clear();
                    reply = snapshot(msg.type(), msg.get(320), sub, positions());
                    break;
                case "M":
                    if (m_account == null) {
                        return true;
                    }
                    List<Trading.Position> rows = changes();
                    m_start = Integer.parseInt(msg.get(9901));
                    reply = new Fix.Msg(msg.type()).add(320, msg.get(320)).add(6040, "M").add(9901, m_start).add(9906, m_gen);
                    liveRows(reply, rows, true);
                    break;
                case "J":
                    if (m_account == null) {
                        return true;
                    }
                    List<Trading.Position> all = changes();
                    reply = new Fix.Msg(msg.type()).add(320, msg.get(320)).add(6040, "J").add(9906, m_gen);
                    String text = msg.get(55) == null ? "" : msg.get(55).trim().toUpperCase(Locale.US);
                    for (int i = 0; i < all.size() && !text.isEmpty(); i++) {
                        if (all.get(i).contract.symbol.startsWith(text)) {
                            reply.add(9901, i);
                            break;
                        }
                    }
                    break;
                default:
                    reply = new Fix.Msg(msg.type()).add(320, msg.get(320)).add(7000, "0").add(58, "Portfolio request " + sub + " is not served");
                    break;
            }
            // sent under the lock, so no push of a tick gets between the reply and what it was computed from
            m_session.send(reply);
        }
        return true;
    }

    private void sorting(Fix.Msg msg) {
        if (msg.has(9903)) {
            m_sort = msg.get(9903).charAt(0);
        }
        if (msg.has(9904)) {
            m_reverse = msg.get(9904).startsWith("1");
        }
    }

    /** The followed account's positions of the followed kind, in the asked order. */
    private List<Trading.Position> positions() {
        List<Trading.Position> ret = new ArrayList<>();
        for (Trading.Position p : m_trading.positions(m_account)) {
            boolean forex = "CASH".equals(p.contract.secType);
            if ("P".equals(m_type) || forex == "X".equals(m_type)) {
                ret.add(p);
            }
        }
        Comparator<Trading.Position> bySymbol = Comparator.comparing(p -> p.contract.toString());
        Comparator<Trading.Position> order;
        switch (m_sort) {
            case 'A': order = Comparator.<Trading.Position, String>comparing(p -> p.contract.secType).thenComparing(bySymbol); break;
            case 'P': order = Comparator.<Trading.Position>comparingDouble(p -> -p.unrealized()).thenComparing(bySymbol); break;
            default: order = bySymbol; break;
        }
        ret.sort(m_reverse ? order.reversed() : order);
        return ret;
    }

    /** The rows the client keeps live for the viewport (ZalbeVio.Storage.liveStart/liveEnd); all rows without a height. */
    private int liveStart(int size) {
        return m_height <= 0 ? 0 : Math.max(0, (m_start < size ? m_start : size - 1) - m_height);
    }

    private int liveEnd(int size) {
        return m_height <= 0 ? size - 1 : Math.min(m_start - 1 + m_height * 2, size - 1);
    }

    /** A whole window: the live rows from the first one's index on, with the list size and generation. */
    private Fix.Msg snapshot(String type, String requestId, String sub, List<Trading.Position> all) {
        m_start = Math.max(0, Math.min(m_start, all.size() - 1));
        Fix.Msg msg = new Fix.Msg(type).add(320, requestId).add(6040, sub).add(9901, m_start).add(9905, all.size()).add(9906, m_gen);
        m_rows = keys(all);
        m_sent.clear();
        liveRows(msg, all, true);
        return msg;
    }

    /** Adds the live rows (all their values when full, else what changed); forgets rows no longer live. Returns whether any was added. */
    private boolean liveRows(Fix.Msg msg, List<Trading.Position> all, boolean full) {
        int from = liveStart(all.size());
        int to = liveEnd(all.size());
        Map<String, Map<Integer, String>> live = new HashMap<>();
        boolean any = false;
        for (int i = from; i <= to; i++) {
            Trading.Position p = all.get(i);
            String key = key(p);
            Map<Integer, String> now = values(p);
            Map<Integer, String> sent = full ? null : m_sent.get(key);
            boolean first = true;
            for (Map.Entry<Integer, String> v : now.entrySet()) {
                if (sent == null || !v.getValue().equals(sent.get(v.getKey()))) {
                    if (first) {
                        msg.add(6119, i);
                        first = false;
                        any = true;
                    }
                    msg.add(v.getKey(), v.getValue());
                }
            }
            live.put(key, now);
        }
        m_sent.clear();
        m_sent.putAll(live);
        return any;
    }

    private static String key(Trading.Position p) {
        return p.contract.conid + "@" + p.contract.exchange();
    }

    private static List<String> keys(List<Trading.Position> all) {
        List<String> ret = new ArrayList<>();
        for (Trading.Position p : all) {
            ret.add(key(p));
        }
        return ret;
    }

    /** Contract and position values of a row (portfolio/Position tags), the quote ones as the mask asks. */
    private Map<Integer, String> values(Trading.Position p) {
        Market.Contract c = p.contract;
        Map<Integer, String> v = new LinkedHashMap<>();
        double change;
        synchronized (m_trading) {
            change = Market.round(c.price() - c.close(), c.tick);
            v.put(7094, key(p));
            v.put(55, c.symbol);
            v.put(7219, c.description1());
            if (c.description2() != null) {
                v.put(7220, c.description2());
            }
            v.put(7051, c.company);
            v.put(6070, c.secType);
            v.put(7221, c.listing);
            v.put(72, Integer.toString(p.quantity));
            v.put(76, Integer.toString(p.quantity));
            v.put(73, money(p.marketValue()));
            v.put(74, c.format(p.avgCost));
            v.put(75, money(p.unrealized()));
            v.put(77, money(p.unrealized()));
            v.put(7292, money(p.avgCost * p.quantity * Trading.multiplier(c)));
        }
        v.put(31, c.format(c.price()));
        v.put(82, (change > 0 ? "+" : "") + c.format(change));
        v.put(83, String.format(Locale.US, "%+.2f%%", 100 * change / c.close()));
        long m = m_mask;
        if ((m & (1L << 23)) != 0) {
            v.put(6510, Desk.CHART_CAPABILITIES);
        }
        if ((m & 16) != 0) {
            v.put(84, c.format(c.bid()));
        }
        if ((m & 64) != 0) {
            v.put(86, c.format(c.ask()));
        }
        if ((m & 128) != 0) {
            v.put(87, Long.toString(c.volume()));
        }
        if ((m & 256) != 0) {
            v.put(70, c.format(c.high()));
        }
        if ((m & 512) != 0) {
            v.put(71, c.format(c.low()));
        }
        if ((m & (1L << 43)) != 0) {
            v.put(7295, c.format(c.open()));
        }
        if ((m & (1L << 44)) != 0) {
            v.put(7296, c.format(c.close()));
        }
        v.put(6509, m_availability);
        return v;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%,.2f", value);
    }

    /** After each price move: what changed in the followed list, then in its live rows, as pushes without 320. */
    synchronized void tick() throws IOException {
        if (m_account == null) {
            return;
        }
        List<Trading.Position> all = changes();
        m_start = Math.max(0, Math.min(m_start, all.size() - 1));
        Fix.Msg update = new Fix.Msg(m_type).add(6040, "P").add(9906, m_gen);
        if (liveRows(update, all, false)) {
            m_session.send(update);
        }
    }

    /**
     * Brings the client's list up to the positions as they are: a position that appeared is pushed
     * as an insert (A), one that went away as a removal (D), each under the next generation id;
     * any other change of the rows or their order as a new full snapshot (F). Returns the rows.
     */
    private List<Trading.Position> changes() throws IOException {
        List<Trading.Position> all = positions();
        List<String> now = keys(all);
        if (now.equals(m_rows)) {
            return all;
        }
        int added = now.size() == m_rows.size() + 1 ? changedAt(m_rows, now) : -1;
        int removed = now.size() == m_rows.size() - 1 ? changedAt(now, m_rows) : -1;
        if (added >= 0) {
            m_gen = (m_gen + 1) % 10;
            m_rows = now;
            Fix.Msg push = new Fix.Msg(m_type).add(6040, "A").add(9906, m_gen).add(6119, added);
            for (Map.Entry<Integer, String> v : values(all.get(added)).entrySet()) {
                push.add(v.getKey(), v.getValue());
            }
            m_session.send(push);
        } else if (removed >= 0) {
            m_gen = (m_gen + 1) % 10;
            m_rows = now;
            m_session.send(new Fix.Msg(m_type).add(6040, "D").add(9906, m_gen).add(6119, removed));
        } else {
            m_session.send(snapshot(m_type, null, "F", all));
        }
        return all;
    }

    /** The index where longer holds one row more than shorter, the rest in the same order; -1 when it differs otherwise. */
    private static int changedAt(List<String> shorter, List<String> longer) {
        for (int i = 0; i < longer.size(); i++) {
            List<String> without = new ArrayList<>(longer);
            without.remove(i);
            if (without.equals(shorter)) {
                return i;
            }
        }
        return -1;
    }
}
