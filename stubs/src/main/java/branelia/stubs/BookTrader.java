// Stand-in for the trading server, which can't be had here: the book trader's price ladder
// (35=y; alrafen/AlraFenDataStorage, alrafen/DataRow). Rows of prices one tick
// apart around the contract's price, with sizes on the bid side at and below the bid and on the ask
// side at and above the ask, the row of the last price in focus, and the account's working orders
// of the contract at their prices (buys in the bid orders, sells in the ask orders, an order with
// a target or stop attached marked as parent, the side's status colour telling the order type as
// AlraFenBaseRow.SizeInfo reads it). After each
// price move the rows that changed are pushed; when the price nears the ladder's edge it is
// centred again and sent whole. Orders from the ladder come in as the usual 35=d and 35=s.
package branelia.stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class BookTrader {

    /** Rows of the ladder (AlraFenDataStorage.INITIAL_ROWS_COUNT). */
    private static final int ROWS = 21;
    /** The ladder is centred again when the last price comes this near its top or bottom row. */
    private static final int EDGE = 3;
    /** Column colours (DataRow.parseHexColor): bid blue, ask red. */
    private static final String BID_COLOR = "#1E4E8C";
    private static final String ASK_COLOR = "#8C1E1E";
    /** Status colours of a side holding orders (AlraFenBaseRow.SizeInfo.getOrderTypeString): limit, stop, stop limit. */
    private static final String LIMIT_COLOR = "#00F000";
    private static final String STOP_COLOR = "#E60014";
    private static final String STOP_LIMIT_COLOR = "#81D27D";

    private final Session m_session;
    private final Market m_market;
    private final Trading m_trading;

    private String m_account;
    private Market.Contract m_contract;
    /** the price of the top row */
    private double m_top;
    /** the values last sent for each row */
    private final Map<Integer, List<String[]>> m_sent = new HashMap<>();

    BookTrader(Session session, Market market, Trading trading) {
        m_session = session;
        m_market = market;
        m_trading = trading;
    }

    /** 6008 (and 1) subscribes; a request without them unsubscribes, and the client waits for no reply to it. */
    boolean handle(Fix.Msg msg) throws IOException {
        Fix.Msg reply = new Fix.Msg("y").add(320, msg.get(320));
        synchronized (this) {
            m_sent.clear();
            m_contract = null;
            if (!msg.has(6008)) {
                return true;
            }
            Market.Contract c = m_market.find(msg.get(6008));
            String account = Desk.account(msg.get(1));
            if (c == null || account == null) {
                reply.add(7000, "0").add(58, c == null ? "Unknown contract " + msg.get(6008) : "No account given");
            } else {
                m_contract = c;
                m_account = account;
                snapshot(reply.add(7000, "1"));
            }
            // sent under the lock, so no push of a tick gets ahead of the snapshot it follows
            m_session.send(reply);
        }
        return true;
    }

    /** The whole ladder centred on the price: row count, colours, tool id and every row. */
    private void snapshot(Fix.Msg msg) {
        Market.Contract c = m_contract;
        m_top = Market.round(c.price(), c.tick) + (ROWS / 2) * c.tick;
        m_sent.clear();
        msg.add(7520, ROWS).add(7529, ASK_COLOR).add(7530, BID_COLOR).add(7253, "BookTrader." + c.conid);
        rows(msg, true);
    }

    /** Adds the rows (each whole, as DataRow takes a row's message for all its values): all, or those that changed. */
    private boolean rows(Fix.Msg msg, boolean all) {
        Market.Contract c = m_contract;
        double bid = c.bid();
        double ask = c.ask();
        double last = c.price();
        Map<Long, List<Trading.Order>> buys = new HashMap<>();
        Map<Long, List<Trading.Order>> sells = new HashMap<>();
        List<Long> parents = new ArrayList<>();
        for (Trading.Order o : m_trading.orders(m_account)) {
            Double price;
            synchronized (m_trading) {
                if (o.working() && o.parentId != null) {
                    parents.add(o.parentId);
                }
                price = o.type.startsWith("STOP") || o.limit == null ? o.stop : o.limit;
                if (!o.working() || o.contract != c || price == null) {
                    continue;
                }
            }
            (o.buy() ? buys : sells).computeIfAbsent(Math.round(price / c.tick), k -> new ArrayList<>()).add(o);
        }
        boolean any = false;
        for (int i = 0; i < ROWS; i++) {
            double price = Market.round(m_top - i * c.tick, c.tick);
            long level = Math.round(price / c.tick);
            List<String[]> row = new ArrayList<>();
            row.add(new String[] {"7522", Math.abs(price - last) < c.tick / 2 ? "1" : "0"});
            row.add(new String[] {"7523", c.format(price)});
            if (price <= bid + c.tick / 2) {
                row.add(new String[] {"7525", Long.toString(depth(c, price, Math.round((bid - price) / c.tick)))});
            }
            if (price >= ask - c.tick / 2) {
                row.add(new String[] {"7527", Long.toString(depth(c, price, Math.round((price - ask) / c.tick)))});
            }
            if (buys.containsKey(level)) {
                row.add(new String[] {"7255", ids(buys.get(level), parents)});
                row.add(new String[] {"7526", typeColor(buys.get(level).get(0)) + "/" + BID_COLOR});
            }
            if (sells.containsKey(level)) {
                row.add(new String[] {"7256", ids(sells.get(level), parents)});
                row.add(new String[] {"7528", typeColor(sells.get(level).get(0)) + "/" + ASK_COLOR});
            }
            List<String[]> sent = m_sent.get(i);
            if (all || sent == null || !same(sent, row)) {
                msg.add(7521, i);
                for (String[] f : row) {
                    msg.add(Integer.parseInt(f[0]), f[1]);
                }
                m_sent.put(i, row);
                any = true;
            }
        }
        return any;
    }

    /** The orders' ids; an order with working orders attached is marked "/P" (DataRow.isParentOrder), so a tap elsewhere on its side moves it. */
    private static String ids(List<Trading.Order> orders, List<Long> parents) {
        StringBuilder sb = new StringBuilder();
        for (Trading.Order o : orders) {
            sb.append(sb.length() == 0 ? "" : ";").append(o.id).append(parents.contains(o.id) ? "/P" : "");
        }
        return sb.toString();
    }

    private static String typeColor(Trading.Order o) {
        switch (o.type) {
            case "STOP": return STOP_COLOR;
            case "STOP_LIMIT": return STOP_LIMIT_COLOR;
            default: return LIMIT_COLOR;
        }
    }

    private static boolean same(List<String[]> a, List<String[]> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i)[0].equals(b.get(i)[0]) || !a.get(i)[1].equals(b.get(i)[1])) {
                return false;
            }
        }
        return true;
    }

    /** Size resting at a price k ticks away from the top of the book: more further away, varying with the price. */
    private static long depth(Market.Contract c, double price, long k) {
        long h = Double.doubleToLongBits(price) ^ Double.doubleToLongBits(c.price());
        return 100 * (1 + k + Math.floorMod(h ^ (h >>> 27), 10));
    }

    /** After each price move: the ladder centred again near its edge, else the rows that changed. */
    synchronized void tick() throws IOException {
        Market.Contract c = m_contract;
        if (c == null) {
            return;
        }
        Fix.Msg push = new Fix.Msg("y");
        long fromTop = Math.round((m_top - c.price()) / c.tick);
        if (fromTop < EDGE || fromTop > ROWS - 1 - EDGE) {
            snapshot(push);
        } else if (!rows(push, false)) {
            return;
        }
        m_session.send(push);
    }
}
