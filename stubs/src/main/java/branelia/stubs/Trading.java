// Stand-in for the trading server, which can't be had here: its accounts, working orders,
// executions and positions. Orders fill against the prices of Market:
// market orders at once at the bid/ask, limit orders when the ask (buy) or bid (sell) crosses the
// limit, stop orders once the last price reaches the stop; a combo's order fills as its legs.
package branelia.stubs;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Trading {

    static final String PENDING = "PendingSubmit";
    static final String SUBMITTED = "Submitted";
    static final String FILLED = "Filled";
    static final String CANCELLED = "Cancelled";
    /** Cash every account starts with. */
    static final double START_CASH = 1_000_000;
    /** Commission a share (or contract), at least the minimum an execution. */
    private static final double COMMISSION = 0.005;
    private static final double MIN_COMMISSION = 1.0;
    /** Share of the gross position value held as maintenance margin. */
    private static final double MARGIN = 0.25;
    /**
     * Order types served (orders/OrderTypeToken keys), as the order rules (7113) offer them, each
     * with its flags after '/' (orders/OrderType): "d" takes a display size.
     */
    static final String ORDER_TYPES = "LIMIT/d;MARKET;STOP;STOP_LIMIT/d;MARKETONCLOSE;LIMITONCLOSE/d";
    static final String TIFS = "DAY;GTC;IOC";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMdd-HH:mm:ss", Locale.US);

    /** What a session wants to hear about. */
    interface Listener {
        void orderChanged(Order order);

        void executed(Execution execution, Position position);
    }

    static final class Order {
        final long id;
        final String account;
        final Market.Contract contract;
        final char side;
        final long time = System.currentTimeMillis();
        int size;
        String type;
        String tif;
        Double limit;
        Double stop;
        String status = PENDING;
        int filled;
        double avgPrice;
        /** the order this one is attached to (a target or stop sent with it), or null */
        Long parentId;
        /** the size shown to the market (7103; 0 hides the order), or null for all of it */
        Integer displaySize;

        Order(long id, String account, Market.Contract contract, char side) {
            this.id = id;
            this.account = account;
            this.contract = contract;
            this.side = side;
        }

        boolean working() {
            return !FILLED.equals(status) && !CANCELLED.equals(status);
        }

        boolean buy() {
            return side == 'B';
        }

        /** The price the order works at: the stop of a stop order, else the limit (0 for a market order). */
        double price() {
            Double p = type.startsWith("STOP") || limit == null ? stop : limit;
            return p == null ? 0 : p;
        }

        /** "BUY 100 IBM LIMIT 185.00 DAY" */
        String description() {
            String price = limit != null ? " " + contract.format(limit) : stop != null ? " " + contract.format(stop) : "";
            return (buy() ? "BUY " : "SELL ") + size + " " + contract + " " + type + price + " " + tif;
        }
    }

    static final class Execution {
        final String id;
        final long orderId;
        final String account;
        final Market.Contract contract;
        final char side;
        final int size;
        final double price;
        final double commission;
        final double realized;
        final String time = LocalDateTime.now(ZoneOffset.UTC).format(TIME);

        Execution(String id, Order order, Market.Contract contract, char side, int size, double price, double commission, double realized) {
            this.id = id;
            this.orderId = order.id;
            this.account = order.account;
            this.contract = contract;
            this.side = side;
            this.size = size;
            this.price = price;
            this.commission = commission;
            this.realized = realized;
        }

        double netAmount() {
            return (side == 'B' ? -1 : 1) * size * price * multiplier(contract) - commission;
        }
    }

    static final class Position {
        final Market.Contract contract;
        int quantity;
        double avgCost;

        Position(Market.Contract contract) {
            this.contract = contract;
        }

        double marketValue() {
            return quantity * contract.price() * multiplier(contract);
        }

        double unrealized() {
            return quantity * (contract.price() - avgCost) * multiplier(contract);
        }
    }

    static final class Account {
        final String id;
        double cash = START_CASH;
        double realized;
        double commissions;
        final Map<Integer, Position> positions = new LinkedHashMap<>();
        final Map<Long, Order> orders = new LinkedHashMap<>();
        final List<Execution> executions = new ArrayList<>();

        Account(String id) {
            this.id = id;
        }

        double unrealized() {
            double ret = 0;
            for (Position p : positions.values()) {
                ret += p.unrealized();
            }
            return ret;
        }

        double grossPositionValue() {
            double ret = 0;
            for (Position p : positions.values()) {
                ret += Math.abs(p.marketValue());
            }
            return ret;
        }

        double netLiquidation() {
            double ret = cash;
            for (Position p : positions.values()) {
                ret += p.marketValue();
            }
            return ret;
        }

        double maintMargin() {
            return grossPositionValue() * MARGIN;
        }

        double excessLiquidity() {
            return netLiquidation() - maintMargin();
        }

        double buyingPower() {
            return excessLiquidity() * 4;
        }
    }

    private final Market m_market;
    private final Map<String, Account> m_accounts = new LinkedHashMap<>();
    private final Set<Listener> m_listeners = ConcurrentHashMap.newKeySet();
    private long m_nextOrderId = 1001;
    private int m_nextExecId = 1;

    Trading(Market market) {
        m_market = market;
    }

    /**
     * The account id of tag 1 among the user's accounts ("id/alias;..."): the order ticket sends
     * "id/alias" (account/Account.getName), the book trader's order entry the alias its account
     * spinner shows (Account.name), others the id.
     */
    static String accountId(String accounts, String value) {
        int slash = value.indexOf('/');
        if (slash >= 0) {
            return value.substring(0, slash);
        }
        for (String a : accounts.split(";")) {
            int i = a.indexOf('/');
            if (i >= 0 && a.substring(i + 1).equals(value)) {
                return a.substring(0, i);
            }
        }
        return value;
    }

    static int multiplier(Market.Contract c) {
        return c.isOption() ? 100 : 1;
    }

    static String time(long millis) {
        return LocalDateTime.ofEpochSecond(millis / 1000, 0, ZoneOffset.UTC).format(TIME);
    }

    void listen(Listener l) {
        m_listeners.add(l);
    }

    void unlisten(Listener l) {
        m_listeners.remove(l);
    }

    synchronized Account account(String id) {
        return m_accounts.computeIfAbsent(id, Account::new);
    }

    synchronized Order order(long id) {
        for (Account a : m_accounts.values()) {
            Order o = a.orders.get(id);
            if (o != null) {
                return o;
            }
        }
        return null;
    }

    /** A new order: checked, then working or filled at once. Returns the error text, or null. */
    String place(Order order, int size, String type, String tif, Double limit, Double stop) {
        String err = check(order.contract, size, type, limit, stop);
        if (err != null) {
            return err;
        }
        synchronized (this) {
            order.size = size;
            order.type = type;
            order.tif = tif;
            order.limit = limit;
            order.stop = stop;
            order.status = SUBMITTED;
            account(order.account).orders.put(order.id, order);
        }
        changed(order);
        match(order);
        return null;
    }

    synchronized long nextOrderId() {
        return m_nextOrderId++;
    }

    /** Changes a working order. Returns the error text, or null. */
    String modify(Order order, Integer size, String type, Double limit, Double stop, String tif) {
        synchronized (this) {
            if (!order.working()) {
                return "Order " + order.id + " is " + order.status + " and can't be modified";
            }
        }
        int newSize = size != null ? size : order.size;
        String newType = type != null ? type : order.type;
        Double newLimit = limit != null ? limit : order.limit;
        Double newStop = stop != null ? stop : order.stop;
        String err = check(order.contract, newSize, newType, newLimit, newStop);
        if (err != null) {
            return err;
        }
        if (newSize <= order.filled) {
            return "The size can't be less than the filled " + order.filled;
        }
        synchronized (this) {
            order.size = newSize;
            order.type = newType;
            order.limit = newLimit;
            order.stop = newStop;
            if (tif != null) {
                order.tif = tif;
            }
        }
        changed(order);
        match(order);
        return null;
    }

    /** Moves the working orders attached to the parent by the parent's move (a limit's limit, a stop's stop). */
    void moveChildren(Order parent, double by) {
        List<Order> children = new ArrayList<>();
        synchronized (this) {
            for (Order o : account(parent.account).orders.values()) {
                if (o.working() && Long.valueOf(parent.id).equals(o.parentId)) {
                    children.add(o);
                }
            }
        }
        for (Order o : children) {
            synchronized (this) {
                double tick = o.contract.tick;
                if (o.limit != null) {
                    o.limit = Market.round(o.limit + by, tick);
                }
                if (o.stop != null) {
                    o.stop = Market.round(o.stop + by, tick);
                }
            }
            changed(o);
            match(o);
        }
    }

    /** Returns the error text, or null. */
    String cancel(Order order) {
        synchronized (this) {
            if (!order.working()) {
                return "Order " + order.id + " is already " + order.status;
            }
            order.status = CANCELLED;
        }
        changed(order);
        return null;
    }

    private String check(Market.Contract c, int size, String type, Double limit, Double stop) {
        if (size <= 0) {
            return "The order size must be positive";
        }
        if (!(";" + ORDER_TYPES + ";").replaceAll("/[^;]*", "").contains(";" + type + ";")) {
            return "Order type " + type + " is not supported";
        }
        boolean needsLimit = type.startsWith("LIMIT") || "STOP_LIMIT".equals(type);
        boolean needsStop = type.startsWith("STOP");
        if (needsLimit && (limit == null || limit <= 0)) {
            return "A limit price is needed for a " + type + " order";
        }
        if (needsStop && (stop == null || stop <= 0)) {
            return "A stop price is needed for a " + type + " order";
        }
        if (limit != null && Math.abs(Market.round(limit, c.tick) - limit) > 1e-9) {
            return "The limit price " + limit + " does not fit the price increment " + c.format(c.tick);
        }
        return null;
    }

    /** Called after every price move: fills what the new prices reach. */
    void matchAll() {
        List<Order> working = new ArrayList<>();
        synchronized (this) {
            for (Account a : m_accounts.values()) {
                for (Order o : a.orders.values()) {
                    if (o.working()) {
                        working.add(o);
                    }
                }
            }
        }
        for (Order o : working) {
            match(o);
        }
    }

    private void match(Order order) {
        Market.Contract c = order.contract;
        double ask = c.ask();
        double bid = c.bid();
        double last = c.price();
        Double fillPrice = null;
        synchronized (this) {
            if (!order.working()) {
                return;
            }
            String type = order.type;
            if (type.startsWith("STOP")) {
                boolean triggered = order.buy() ? last >= order.stop : last <= order.stop;
                if (!triggered) {
                    return;
                }
                type = "STOP_LIMIT".equals(type) ? "LIMIT" : "MARKET";
            }
            if (type.startsWith("MARKET")) {
                fillPrice = order.buy() ? ask : bid;
            } else if (order.buy() && ask <= order.limit) {
                fillPrice = ask;
            } else if (!order.buy() && bid >= order.limit) {
                fillPrice = bid;
            }
            if (fillPrice == null) {
                return;
            }
        }
        fill(order, order.size - order.filled, fillPrice);
    }

    /** A combo's fill is its legs' (each at its side of the market), booked under the combo's order. */
    private void fill(Order order, int size, double price) {
        List<Execution> execs = new ArrayList<>();
        List<Position> positions = new ArrayList<>();
        synchronized (this) {
            if (order.contract instanceof OptionChain.Combo) {
                for (OptionChain.Leg l : ((OptionChain.Combo) order.contract).legs) {
                    boolean buy = order.buy() == l.ratio > 0;
                    book(order, l.contract, buy ? 'B' : 'S', size * Math.abs(l.ratio), buy ? l.contract.ask() : l.contract.bid(), execs, positions);
                }
            } else {
                book(order, order.contract, order.side, size, price, execs, positions);
            }
            order.avgPrice = (order.avgPrice * order.filled + price * size) / (order.filled + size);
            order.filled += size;
            if (order.filled >= order.size) {
                order.status = FILLED;
            }
        }
        for (Execution e : execs) {
            e.contract.trade(e.price, e.size);
        }
        changed(order);
        for (int i = 0; i < execs.size(); i++) {
            for (Listener l : m_listeners) {
                l.executed(execs.get(i), positions.get(i));
            }
        }
    }

    /** One execution of the order: position, cash and realized P&L of the contract. */
    private void book(Order order, Market.Contract contract, char side, int size, double price, List<Execution> execs, List<Position> positions) {
        Account acct = account(order.account);
        int signed = side == 'B' ? size : -size;
        int mult = multiplier(contract);
        Position pos = acct.positions.computeIfAbsent(contract.conid, k -> new Position(contract));
        double realized = 0;
        if (pos.quantity != 0 && Integer.signum(pos.quantity) != Integer.signum(signed)) {
            // closing (part of) the position realizes the difference to its average cost
            int closing = Math.min(Math.abs(pos.quantity), size);
            realized = closing * (price - pos.avgCost) * Integer.signum(pos.quantity) * mult;
            int left = pos.quantity + signed;
            if (Integer.signum(left) != Integer.signum(pos.quantity) && left != 0) {
                pos.avgCost = price;
            }
            pos.quantity = left;
        } else {
            pos.avgCost = (pos.avgCost * Math.abs(pos.quantity) + price * size) / (Math.abs(pos.quantity) + size);
            pos.quantity += signed;
        }
        double commission = Math.max(MIN_COMMISSION, COMMISSION * size);
        acct.cash -= signed * price * mult + commission;
        acct.realized += realized - commission;
        acct.commissions += commission;
        Execution exec = new Execution(String.format(Locale.US, "0000e0d5.%08x.01.01", m_nextExecId++), order, contract, side, size, price,
                commission, realized);
        acct.executions.add(exec);
        if (pos.quantity == 0) {
            acct.positions.remove(contract.conid);
        }
        execs.add(exec);
        positions.add(pos);
    }

    private void changed(Order order) {
        for (Listener l : m_listeners) {
            l.orderChanged(order);
        }
    }

    synchronized List<Order> orders(String account) {
        return new ArrayList<>(account(account).orders.values());
    }

    synchronized List<Execution> executions(String account) {
        return new ArrayList<>(account(account).executions);
    }

    synchronized Execution execution(String id) {
        for (Account a : m_accounts.values()) {
            for (Execution e : a.executions) {
                if (e.id.equals(id)) {
                    return e;
                }
            }
        }
        return null;
    }

    synchronized List<Position> positions(String account) {
        return new ArrayList<>(account(account).positions.values());
    }

    synchronized Position position(String account, int conid) {
        return account(account).positions.get(conid);
    }

    Market market() {
        return m_market;
    }
}
