// Stand-in for the trading server, which can't be had here: what one logged-in client of the full
// app asks for beyond login - contracts, market data, charts, orders, trades, portfolio and account
// - answered from Market and Trading in the formats the client's parsers read, with the client's
// subscriptions kept here and fed as prices and orders change.
package branelia.stubs;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Desk implements Trading.Listener {

    /**
     * Chart capabilities (chart/CapabilityRecords), sent at login (6510) and with contract details:
     * #T time periods key=name:bar sizes, #S source prices key=name:period keys:indicators, #P per
     * sec type default source:periods:bar sizes:indicators, #R outside regular hours, #I indicators.
     * The bar sizes are those the client has captions for (ChartSettingsDialog.BarSize).
     */
    static final String CHART_CAPABILITIES = "#T|1=1d:1min,5min,15min,30min,1h,l|2=1w:30min,1h,1d,l|3=2w:1h,1d,l|4=1m:1d,l"
            + "|5=3m:1d,l|6=6m:1d,l|7=1y:1d,l|8=2y:l|9=5y:l|#S|P=Price:1,2,3,4,5,6,7,8,9:v|#P|STK=P:*:*:*"
            + "|IND=P:*:*:|OPT=P:1d,1w,2w,1m,3m:*:*|#R|1|#I|v=Volume";

    /** Account values the client asks for as market data of pseudo-contracts -N@ACCOUNT (account/AccountDataMktWrapper). */
    private static final Map<Integer, String> ACCOUNT_VALUES = new LinkedHashMap<>();
    static {
        ACCOUNT_VALUES.put(-20, "Net Liquidation");
        ACCOUNT_VALUES.put(-10, "Net Liquidation Change");
        ACCOUNT_VALUES.put(-11, "Buying Power");
        ACCOUNT_VALUES.put(-12, "Total Cash");
        ACCOUNT_VALUES.put(-13, "Realized P&L");
        ACCOUNT_VALUES.put(-25, "Realized P&L");
        ACCOUNT_VALUES.put(-14, "Unrealized P&L");
        ACCOUNT_VALUES.put(-24, "Unrealized P&L");
        ACCOUNT_VALUES.put(-21, "Maintenance Margin");
        ACCOUNT_VALUES.put(-22, "Excess Liquidity");
        ACCOUNT_VALUES.put(-23, "SMA");
        ACCOUNT_VALUES.put(-26, "Daily P&L");
    }
    /** Trading minutes a day (7143) and bars a chart holds at most. */
    private static final int TRADING_DAY_MINUTES = 390;
    private static final int MAX_BARS = 500;

    private final Session m_session;
    private final Market m_market;
    private final Trading m_trading;
    private final String m_availability;
    private final Scanners m_scanners;
    private final Alerts m_alerts;
    private final News m_news;
    private final Portfolio m_viewportPortfolio;
    private final OptionChain m_optionChain;
    private final BookTrader m_bookTrader;
    private volatile String m_account;
    private final String m_accounts;

    /** market data subscriptions by the client's server id (6119) */
    private final Map<String, Quote> m_quotes = new LinkedHashMap<>();
    private String m_ordersId;
    private String m_ordersAccount;
    private boolean m_allOrders;
    /** the contract (7094, without its exchange) and the symbol (55) the live orders are limited to, or null */
    private String m_ordersContract;
    private String m_ordersSymbol;
    private String m_tradesAccount;
    private String m_portfolioAccount;
    private String m_portfolioType;
    /** order ids whose status the client follows (35=m 6040=S) */
    private final List<Long> m_statusFollowed = new ArrayList<>();

    private static final class Quote {
        final String conidEx;
        final long mask;
        final Map<Integer, String> sent = new HashMap<>();

        Quote(String conidEx, long mask) {
            this.conidEx = conidEx;
            this.mask = mask;
        }
    }

    Desk(Session session, Market market, Trading trading, String accounts, boolean paid) {
        m_session = session;
        m_market = market;
        m_trading = trading;
        m_availability = paid ? "R" : "D";
        m_account = firstAccount(accounts);
        m_accounts = accounts;
        m_scanners = new Scanners(session, market, m_availability);
        m_alerts = new Alerts(session, market, trading, accounts);
        m_news = new News(session, market, trading, accounts);
        m_viewportPortfolio = new Portfolio(session, trading, m_availability);
        m_optionChain = new OptionChain(session, market, m_availability);
        m_bookTrader = new BookTrader(session, market, trading);
        trading.listen(this);
    }

    static String firstAccount(String accounts) {
        return account(accounts.split(";")[0]);
    }

    /** The account id of tag 1: the order ticket sends the account's display name "id/alias" (account/Account.getName). */
    static String account(String value) {
        if (value == null) {
            return null;
        }
        int slash = value.indexOf('/');
        return slash < 0 ? value : value.substring(0, slash);
    }

    void close() {
        m_trading.unlisten(this);
    }

    /** Serves the message; false when it is none of the types served here. */
    boolean handle(Fix.Msg msg) throws IOException {
        switch (msg.type()) {
            case "e": symbolSearch(msg); return true;
            case "g": contractDetails(msg); return true;
            case "h": massContracts(msg); return true;
            case "f": strikes(msg); return true;
            case "i":
            case "I": marketData(msg); return true;
            case "w": history(msg); return true;
            case "b": setAccount(msg); return true;
            case "n": accountData(msg); return true;
            case "c": orderRules(msg); return true;
            case "d": submit(msg); return true;
            case "s": cancel(msg); return true;
            case "m": orderStatus(msg); return true;
            case "l": liveOrders(msg); return true;
            case "j": trades(msg); return true;
            case "k": tradeDetails(msg); return true;
            case "o":
            case "x": portfolio(msg); return true;
            case "p":
            case "v": return m_scanners.handle(msg);
            case "t": return m_alerts.handle(msg);
            case "Z": return m_news.handle(msg);
            case "O": case "X": case "P": return m_viewportPortfolio.handle(msg);
            case "C": return m_optionChain.handle(msg);
            case "y": return m_bookTrader.handle(msg);
            case "S": Studies.customStrings(m_session, msg); return true;
            default: return false;
        }
    }

    // contracts -----------------------------------------------------------------

    /** Type menu: a group per underlying (7004 company, 6457 conid), a section per sec type (6070...). */
    private void symbolSearch(Fix.Msg msg) throws IOException {
        String text = msg.get(55) == null ? "" : msg.get(55);
        List<Market.Contract> found = m_market.search(text);
        Fix.Msg reply = new Fix.Msg("e").add(320, msg.get(320));
        if (found.isEmpty()) {
            m_session.send(reply.add(7000, "0").add(58, "No contracts match \"" + text + "\""));
            return;
        }
        reply.add(7217, "0");
        String months = String.join(";", m_market.months());
        for (Market.Contract c : found) {
            reply.add(7004, c.company + " (" + c.listing + ")").add(6457, c.conid);
            reply.add(6070, c.secType).add(6004, c.exchanges).add(6008, c.conid);
            reply.add(6070, "OPT").add(6072, months).add(6004, "SMART");
        }
        m_session.send(reply);
    }

    private void contractDetails(Fix.Msg msg) throws IOException {
        Market.Contract c = m_market.find(msg.get(7094));
        Fix.Msg reply = new Fix.Msg("g").add(320, msg.get(320));
        if (OptionChain.isCombo(msg.get(7094))) {
            m_session.send(m_optionChain.details(reply, msg.get(7094)));
            return;
        }
        if (c == null) {
            m_session.send(reply.add(7000, "0").add(58, "Unknown contract " + msg.get(7094)));
            return;
        }
        m_session.send(reply.add(7000, "1").add(55, c.symbol).add(7051, c.company).add(58, c.description1())
                .add(7221, c.listing).add(6070, c.secType).add(7219, c.description1()).add(7220, c.description2())
                .add(6510, CHART_CAPABILITIES));
    }

    /** Contracts of a sec type on an underlying, narrowed by month (6072), strike (202) and right (201). */
    private void massContracts(Fix.Msg msg) throws IOException {
        Market.Contract under = m_market.find(msg.get(7094));
        String secType = msg.get(6070);
        Fix.Msg reply = new Fix.Msg("h").add(320, msg.get(320));
        List<Market.Contract> found = new ArrayList<>();
        if (under != null && under.secType.equals(secType)) {
            found.add(under);
        } else if (under != null && "OPT".equals(secType) && !under.isOption()) {
            List<String> months = msg.has(6072) ? List.of(msg.get(6072)) : m_market.months();
            List<String> strikes = msg.has(202) ? List.of(msg.get(202)) : m_market.strikes(under);
            String right = msg.get(201);
            for (String month : months) {
                for (String strike : strikes) {
                    for (boolean call : new boolean[] {true, false}) {
                        if (right == null || Character.toUpperCase(right.charAt(0)) == (call ? 'C' : 'P')) {
                            Market.Contract opt = m_market.option(under, month, strike, call);
                            if (opt != null) {
                                found.add(opt);
                            }
                        }
                    }
                }
            }
        }
        if (found.isEmpty()) {
            m_session.send(reply.add(58, "No " + secType + " contracts found for " + msg.get(7094)));
            return;
        }
        reply.add(55, under.symbol).add(7051, under.company).add(7221, under.listing);
        for (Market.Contract c : found) {
            reply.add(6008, c.conid).add(6070, c.secType).add(7219, c.description1()).add(7220, c.description2())
                    .add(7221, c.listing).add(6509, m_availability).add(55, c.symbol);
        }
        m_session.send(reply);
    }

    private void strikes(Fix.Msg msg) throws IOException {
        Market.Contract under = m_market.find(msg.get(7094));
        Fix.Msg reply = new Fix.Msg("f").add(320, msg.get(320));
        if (under == null || under.isOption() || Market.expiry(String.valueOf(msg.get(6072))) == null) {
            m_session.send(reply.add(7000, "0").add(58, "No strikes for " + msg.get(7094) + " " + msg.get(6072)));
            return;
        }
        String strikes = String.join(";", m_market.strikes(under));
        m_session.send(reply.add(7000, "1").add(7093, strikes).add(7092, strikes));
    }

    // market data ---------------------------------------------------------------

    /** 35=i replaces the whole subscription list, 35=I changes one entry; a mask of 0 drops the entry. */
    private void marketData(Fix.Msg msg) throws IOException {
        if (msg.has(1)) {
            m_account = account(msg.get(1));
        }
        List<String> added = new ArrayList<>();
        synchronized (m_quotes) {
            if ("i".equals(msg.type())) {
                m_quotes.clear();
            }
            String conidEx = null;
            String serverId = null;
            for (String[] f : msg.fields()) {
                switch (f[0]) {
                    case "7094": conidEx = f[1]; break;
                    case "6119": serverId = f[1]; break;
                    case "7091":
                        long mask = Long.parseLong(f[1]);
                        if (serverId != null) {
                            Quote old = m_quotes.get(serverId);
                            String key = conidEx != null ? conidEx : old != null ? old.conidEx : null;
                            if (mask == 0 || key == null) {
                                m_quotes.remove(serverId);
                            } else {
                                m_quotes.put(serverId, new Quote(key, mask));
                                added.add(serverId);
                            }
                        }
                        conidEx = null;
                        serverId = null;
                        break;
                    default:
                        break;
                }
            }
        }
        pushQuotes(added);
    }

    /** The changed fields of the given subscriptions (all of them when null) as one push without 320. */
    private void pushQuotes(List<String> ids) throws IOException {
        Fix.Msg push = new Fix.Msg("i");
        boolean any = false;
        synchronized (m_quotes) {
            for (Map.Entry<String, Quote> e : m_quotes.entrySet()) {
                if (ids != null && !ids.contains(e.getKey())) {
                    continue;
                }
                Quote q = e.getValue();
                Map<Integer, String> now = quoteValues(q);
                boolean first = true;
                for (Map.Entry<Integer, String> v : now.entrySet()) {
                    if (!v.getValue().equals(q.sent.get(v.getKey()))) {
                        if (first) {
                            push.add(6119, e.getKey());
                            first = false;
                            any = true;
                        }
                        push.add(v.getKey(), v.getValue());
                        q.sent.put(v.getKey(), v.getValue());
                    }
                }
            }
        }
        if (any) {
            m_session.send(push);
        }
    }

    /** The values the mask asks for (mktdata/MktDataField bits), as the client shows them. */
    private Map<Integer, String> quoteValues(Quote q) {
        Map<Integer, String> v = new LinkedHashMap<>();
        long m = q.mask;
        if (q.conidEx.endsWith("@ACCOUNT")) {
            int id;
            try {
                id = Integer.parseInt(q.conidEx.substring(0, q.conidEx.indexOf('@')));
            } catch (NumberFormatException e) {
                return v;
            }
            String label = ACCOUNT_VALUES.get(id);
            if (label != null) {
                v.put(7219, label);
                v.put(31, String.format(Locale.US, "%,.2f", accountValue(id)));
            }
            return v;
        }
        if (OptionChain.isCombo(q.conidEx)) {
            return m_optionChain.quote(q.conidEx, m);
        }
        Market.Contract c = m_market.find(q.conidEx);
        if (c == null) {
            v.put(6509, "N");
            return v;
        }
        double last = c.price();
        double change = Market.round(last - c.close(), c.tick);
        put(v, m, 1L << 14, 55, c.symbol);
        put(v, m, 1L << 15, 7219, c.description1());
        put(v, m, 1L << 16, 7220, c.description2());
        put(v, m, 1L << 17, 7051, c.company);
        put(v, m, 1L << 18, 6070, c.secType);
        put(v, m, 1L << 19, 7221, c.listing);
        put(v, m, 1L << 23, 6510, CHART_CAPABILITIES);
        put(v, m, 1L << 50, 6078, OptionChain.comboTypes(c));
        put(v, m, 1L << 48, 9909, c.halted ? "1" : "0");
        put(v, m, 1, 31, c.format(last));
        put(v, m, 2, 82, (change > 0 ? "+" : "") + c.format(change));
        put(v, m, 4, 83, String.format(Locale.US, "%+.2f%%", 100 * change / c.close()));
        put(v, m, 8, 88, Long.toString(sizeAt(c, 1)));
        put(v, m, 16, 84, c.format(c.bid()));
        put(v, m, 32, 85, Long.toString(sizeAt(c, 2)));
        put(v, m, 64, 86, c.format(c.ask()));
        put(v, m, 128, 87, Long.toString(c.volume()));
        put(v, m, 256, 70, c.format(c.high()));
        put(v, m, 512, 71, c.format(c.low()));
        put(v, m, 1L << 43, 7295, c.format(c.open()));
        put(v, m, 1L << 44, 7296, c.format(c.close()));
        Trading.Position p = m_trading.position(m_account, c.conid);
        int qty = p == null ? 0 : p.quantity;
        put(v, m, 1024, 72, Integer.toString(qty));
        put(v, m, 1L << 45, 76, Integer.toString(qty));
        if (p != null) {
            put(v, m, 2048, 73, money(p.marketValue()));
            put(v, m, 4096, 74, c.format(p.avgCost));
            put(v, m, 8192, 75, money(p.unrealized()));
            put(v, m, 1L << 47, 77, money(p.unrealized()));
            put(v, m, 1L << 40, 7292, money(p.avgCost * p.quantity * Trading.multiplier(c)));
        }
        v.put(6509, m_availability);
        return v;
    }

    private static void put(Map<Integer, String> v, long mask, long bit, int tag, String value) {
        if ((mask & bit) != 0 && value != null) {
            v.put(tag, value);
        }
    }

    /** Bid/ask sizes move with the price: a few hundred shares, different on each side. */
    private static long sizeAt(Market.Contract c, int side) {
        long h = Double.doubleToLongBits(c.price()) * (side == 1 ? 31 : 17);
        return 100 * (1 + Math.floorMod(h ^ (h >>> 29), 20));
    }

    private double accountValue(int id) {
        Trading.Account a = m_trading.account(m_account);
        synchronized (m_trading) {
            switch (id) {
                case -20: return a.netLiquidation();
                case -10:
                case -26: return a.netLiquidation() - Trading.START_CASH;
                case -11: return a.buyingPower();
                case -12: return a.cash;
                case -13:
                case -25: return a.realized;
                case -14:
                case -24: return a.unrealized();
                case -21: return a.maintMargin();
                case -22: return a.excessLiquidity();
                case -23: return Math.max(0, a.excessLiquidity());
                default: return 0;
            }
        }
    }

    /** Called after each price move. */
    void tick() {
        try {
            pushQuotes(null);
            pushPortfolio(null);
            m_scanners.tick();
            m_alerts.tick();
            m_news.tick();
            m_viewportPortfolio.tick();
            m_bookTrader.tick();
        } catch (IOException e) {
            m_session.close();
        }
    }

    // charts ------------------------------------------------------------------

    /**
     * Bars of the contract's price path in the fields of the data format (7133): %o %c %h %l (for
     * %b) and %c prices times the price factor, %v volume, %t minutes from the start time.
     */
    private void history(Fix.Msg msg) throws IOException {
        Market.Contract c = m_market.find(msg.get(7094));
        Fix.Msg reply = new Fix.Msg("w").add(320, msg.get(320));
        String format = msg.get(7133);
        if (c == null || format == null || format.indexOf('%') < 0) {
            m_session.send(reply.add(7000, "0").add(58, "No chart data for " + msg.get(7094)));
            return;
        }
        String howToShow = msg.get(9920);
        String period = msg.get(7131);
        if (period == null) {
            period = periodForBarSize(howToShow);
        }
        long barSeconds = howToShow == null || "l".equals(howToShow) ? lineBar(period) : seconds(howToShow);
        long periodSeconds = seconds(period);
        int count = (int) Math.max(2, Math.min(MAX_BARS, periodSeconds / barSeconds));
        if (msg.has(9902)) {
            count = Math.max(2, Math.min(count, Integer.parseInt(msg.get(9902))));
        }
        double[][] bars = m_market.bars(c, barSeconds, count);
        int factor = (int) Math.round(Math.pow(10, Market.decimals(c.tick)));
        int from = format.indexOf('%');
        int to = format.indexOf('#', from);
        String[] types = format.substring(from, to < 0 ? format.length() : to).split("/");
        StringBuilder points = new StringBuilder();
        double high = 0;
        double low = Double.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            double[] b = bars[i];
            high = Math.max(high, b[2]);
            low = Math.min(low, b[3]);
            StringBuilder rec = new StringBuilder();
            for (String t : types) {
                long[] values;
                switch (t) {
                    case "%b": values = new long[] {scale(b[0], factor), scale(b[1], factor), scale(b[2], factor), scale(b[3], factor)}; break;
                    case "%o": values = new long[] {scale(b[0], factor)}; break;
                    case "%c": values = new long[] {scale(b[1], factor)}; break;
                    case "%h": values = new long[] {scale(b[2], factor)}; break;
                    case "%l": values = new long[] {scale(b[3], factor)}; break;
                    case "%v": values = new long[] {(long) b[4]}; break;
                    case "%t": values = new long[] {i * barSeconds / 60}; break;
                    default: values = new long[] {0}; break;
                }
                for (long value : values) {
                    rec.append(rec.length() == 0 ? "" : "/").append(value);
                }
            }
            points.append(rec).append(';');
        }
        long start = System.currentTimeMillis() / 1000 - (count - 1) * barSeconds;
        reply.add(55, c.symbol).add(7127, factor).add(7146, 1)
                .add(7116, LocalDateTime.ofEpochSecond(start, 0, ZoneOffset.UTC).format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd-HH:mm:ss")))
                .add(70, c.format(high)).add(71, c.format(low)).add(7131, period).add(7136, barSeconds).add(6509, m_availability)
                .add(7143, TRADING_DAY_MINUTES).add(7213, 1).add(7214, c.decimals()).add(7130, points);
        Studies.lines(msg, reply, bars, factor);
        m_session.send(reply);
    }

    private static long scale(double price, int factor) {
        return Math.round(price * factor);
    }

    /** Seconds of "5min", "1h", "1d", "2w", "3m", "1y" in calendar time. */
    private static long seconds(String span) {
        if (span == null) {
            return 24 * 3600;
        }
        String unit = span.replaceAll("^[0-9]+", "");
        long n = span.length() == unit.length() ? 1 : Long.parseLong(span.substring(0, span.length() - unit.length()));
        switch (unit) {
            case "s": return n;
            case "min": return n * 60;
            case "h": return n * 3600;
            case "d": return n * 24 * 3600;
            case "w": return n * 7 * 24 * 3600;
            case "m": return n * 30 * 24 * 3600;
            case "y": return n * 365 * 24 * 3600;
            default: return 24 * 3600;
        }
    }

    /** The period a bar size is shown over (history/TimePeriod's switch map). */
    private static String periodForBarSize(String barSize) {
        if (barSize == null) {
            return "1d";
        }
        switch (barSize) {
            case "1min": return "2h";
            case "5min":
            case "15min": return "1d";
            case "30min":
            case "1h": return "1w";
            case "1d": return "1m";
            default: return "1y";
        }
    }

    /** The bar length behind a line chart over the period. */
    private static long lineBar(String period) {
        long s = seconds(period);
        return s <= 24 * 3600 ? 300 : s <= 14 * 24 * 3600 ? 3600 : s <= 365 * 24 * 3600 ? 24 * 3600 : 7 * 24 * 3600;
    }

    // account ------------------------------------------------------------------

    private void setAccount(Fix.Msg msg) throws IOException {
        String account = account(msg.get(1));
        Fix.Msg reply = new Fix.Msg("b").add(320, msg.get(320));
        if (account == null) {
            m_session.send(reply.add(7000, "0").add(58, "No account given"));
            return;
        }
        m_account = account;
        m_session.send(reply.add(7000, "1"));
    }

    /** 6040 = B balances, F funds, M margins, K market value: one column of name/value rows. */
    private void accountData(Fix.Msg msg) throws IOException {
        String type = msg.get(6040) == null ? "B" : msg.get(6040);
        Trading.Account a = m_trading.account(msg.has(1) ? account(msg.get(1)) : m_account);
        Fix.Msg reply = new Fix.Msg("n").add(320, msg.get(320)).add(7118, type).add(7121, a.id);
        Map<String, Double> rows = new LinkedHashMap<>();
        synchronized (m_trading) {
            switch (type) {
                case "F":
                    rows.put("Available Funds", a.excessLiquidity());
                    rows.put("Excess Liquidity", a.excessLiquidity());
                    rows.put("Buying Power", a.buyingPower());
                    break;
                case "M":
                    rows.put("Maintenance Margin", a.maintMargin());
                    rows.put("Initial Margin", a.maintMargin() * 1.2);
                    break;
                case "K":
                    rows.put("Stock", a.grossPositionValue());
                    rows.put("Unrealized P&L", a.unrealized());
                    rows.put("Realized P&L", a.realized);
                    break;
                default:
                    rows.put("Net Liquidation", a.netLiquidation());
                    rows.put("Total Cash", a.cash);
                    rows.put("Gross Position Value", a.grossPositionValue());
                    rows.put("Commissions", a.commissions);
                    break;
            }
        }
        for (Map.Entry<String, Double> r : rows.entrySet()) {
            reply.add(7100, r.getKey()).add(7101, money(r.getValue()));
        }
        m_session.send(reply);
    }

    private static String money(double value) {
        return String.format(Locale.US, "%,.2f", value);
    }

    // orders -------------------------------------------------------------------

    /** The contract an order names: a combo key's combo (priced from its legs), else the contract of Market. */
    private Market.Contract orderContract(String key) {
        return OptionChain.isCombo(key) ? m_optionChain.contract(key) : m_market.find(key);
    }

    private void orderRules(Fix.Msg msg) throws IOException {
        Market.Contract c = orderContract(msg.get(7094));
        Fix.Msg reply = new Fix.Msg("c").add(320, msg.get(320));
        if (c == null) {
            m_session.send(reply.add(7000, "0").add(58, "Unknown contract " + msg.get(7094)));
            return;
        }
        // the default limit price takes the other side of the market with a 0.1% cushion, so the
        // order fills as it stands even when the price moves a little before it is sent
        boolean buy = !"S".equals(msg.get(54));
        double limit = Market.round(buy ? c.ask() * 1.001 : c.bid() * 0.999, c.tick);
        m_session.send(reply.add(7104, c.format(limit)).add(7213, 1).add(7214, c.decimals()).add(7122, 1)
                .add(151, c.isOption() || c instanceof OptionChain.Combo ? 1 : 100).add(7113, Trading.ORDER_TYPES).add(7110, Trading.TIFS)
                .add(7215, "0").add(7216, c.format(c.tick)));
    }

    /** A new order (no 11) or a change of a working one (11); each group starts at 7094. */
    private void submit(Fix.Msg msg) throws IOException {
        String id = msg.get(320);
        Fix.Msg reply = new Fix.Msg("d").add(320, id);
        Map<Integer, String> group = new HashMap<>();
        List<Map<Integer, String>> groups = new ArrayList<>();
        for (String[] f : msg.fields()) {
            int tag = Integer.parseInt(f[0]);
            if (tag == 7094) {
                group = new HashMap<>();
                groups.add(group);
            }
            group.putIfAbsent(tag, f[1]);
        }
        if (groups.isEmpty()) {
            // the answer to a question (11, 7021): no question is asked, so there is nothing to answer
            m_session.send(reply.add(7000, "0").add(58, "No order in the request"));
            return;
        }
        Map<Integer, String> g = groups.get(0);
        Long parentId = null;
        String err;
        Trading.Order order;
        try {
            if (g.containsKey(11) && !"0".equals(g.get(11))) {
                order = m_trading.order(Long.parseLong(g.get(11)));
                double before = order == null ? 0 : order.price();
                err = order == null ? "Unknown order " + g.get(11)
                        : m_trading.modify(order, integer(g.get(151)), g.get(7113), decimal(g.get(7104)), decimal(g.get(7105)), g.get(7110));
                if (err == null) {
                    order.displaySize = integer(g.get(7103));
                }
                if (err == null && "1".equals(g.get(7257))) {
                    // 7257: the attached orders follow the parent's move (AlraFenModifyOrderSubscriptionLogic)
                    m_trading.moveChildren(order, order.price() - before);
                }
            } else {
                Market.Contract c = orderContract(g.get(7094));
                String side = g.get(54);
                if (c == null || side == null) {
                    err = c == null ? "Unknown contract " + g.get(7094) : "No side given";
                    order = null;
                } else {
                    String account = g.containsKey(1) ? Trading.accountId(m_accounts, g.get(1)) : m_account;
                    order = new Trading.Order(m_trading.nextOrderId(), account, c, side.charAt(0));
                    order.displaySize = integer(g.get(7103));
                    Integer size = integer(g.get(151));
                    err = m_trading.place(order, size == null ? 0 : size, g.getOrDefault(7113, "LIMIT"), g.getOrDefault(7110, "DAY"),
                            decimal(g.get(7104)), decimal(g.get(7105)));
                    // attached orders (target/stop) go in as orders of their own
                    for (int i = 1; err == null && i < groups.size(); i++) {
                        Map<Integer, String> child = groups.get(i);
                        Trading.Order o = new Trading.Order(m_trading.nextOrderId(), account, c, child.getOrDefault(54, "S").charAt(0));
                        o.parentId = order.id;
                        Integer childSize = integer(child.get(151));
                        m_trading.place(o, childSize == null ? order.size : childSize, child.getOrDefault(7113, "LIMIT"),
                                child.getOrDefault(7110, order.tif), decimal(child.get(7104)), decimal(child.get(7105)));
                    }
                }
            }
        } catch (NumberFormatException e) {
            err = "Bad number in the order: " + e.getMessage();
            order = null;
        }
        if (err != null) {
            m_session.send(reply.add(7000, "0").add(58, err));
            return;
        }
        m_session.send(reply.add(7000, "1").add(11, order.id).add(7229, parentId).add(7108, order.status));
    }

    private static Integer integer(String s) {
        return s == null ? null : Integer.valueOf(s);
    }

    private static Double decimal(String s) {
        return s == null ? null : Double.valueOf(s);
    }

    /** 11 = order id, or -1 (or no 11, as the orders list's cancel all sends) with 6008 (and 1) for every working order of the contract. */
    private void cancel(Fix.Msg msg) throws IOException {
        Fix.Msg reply = new Fix.Msg("s").add(320, msg.get(320));
        long id;
        try {
            id = !msg.has(11) && msg.has(6008) ? -1 : Long.parseLong(String.valueOf(msg.get(11)));
        } catch (NumberFormatException e) {
            m_session.send(reply.add(7000, "0").add(58, "No order id given"));
            return;
        }
        if (id == -1) {
            String account = msg.has(1) ? account(msg.get(1)) : m_account;
            int n = 0;
            for (Trading.Order o : m_trading.orders(account)) {
                if (o.working() && String.valueOf(o.contract.conid).equals(msg.get(6008)) && m_trading.cancel(o) == null) {
                    n++;
                }
            }
            m_session.send(reply.add(7000, "1").add(11, id).add(58, n + " orders cancelled"));
            return;
        }
        Trading.Order order = m_trading.order(id);
        String err = order == null ? "Unknown order " + id : m_trading.cancel(order);
        if (err != null) {
            m_session.send(reply.add(7000, "0").add(58, err).add(7097, id));
        } else {
            m_session.send(reply.add(7000, "1").add(11, id).add(58, "Order " + id + " cancelled"));
        }
    }

    /** 6040 = S follows the order (later states pushed without 320), Q asks once. */
    private void orderStatus(Fix.Msg msg) throws IOException {
        Fix.Msg reply = new Fix.Msg("m").add(320, msg.get(320));
        if (!msg.has(11)) {
            // no order: stop following
            synchronized (m_statusFollowed) {
                m_statusFollowed.clear();
            }
            m_session.send(reply.add(7000, "1"));
            return;
        }
        Trading.Order order;
        try {
            order = m_trading.order(Long.parseLong(String.valueOf(msg.get(11))));
        } catch (NumberFormatException e) {
            order = null;
        }
        if (order == null) {
            m_session.send(reply.add(7000, "0").add(58, "Unknown order " + msg.get(11)));
            return;
        }
        if ("S".equals(msg.get(6040))) {
            synchronized (m_statusFollowed) {
                m_statusFollowed.clear();
                m_statusFollowed.add(order.id);
            }
        }
        m_session.send(statusFields(reply, order));
    }

    private Fix.Msg statusFields(Fix.Msg msg, Trading.Order o) {
        Market.Contract c = o.contract;
        synchronized (m_trading) {
            msg.add(6040, "C").add(11, o.id).add(7094, c.conidEx()).add(55, c.symbol).add(54, o.side)
                    .add(7219, c.description1()).add(7220, c.description2()).add(7221, c.listing).add(7051, c.company)
                    .add(151, o.size).add(7103, o.displaySize).add(1, accountName(o.account)).add(7113, o.type)
                    .add(7104, o.limit == null ? null : c.format(o.limit)).add(7105, o.stop == null ? null : c.format(o.stop))
                    .add(14, o.filled).add(7108, o.status).add(7110, o.tif).add(6070, c.secType)
                    .add(6241, o.working() ? "1" : "0").add(7096, o.working() ? "0" : "1");
        }
        return msg;
    }

    /** The account's name as the client shows and matches it (account/Account.name, OrderParamItemAccount.getObject): its alias, else its id. */
    private String accountName(String id) {
        for (String a : m_accounts.split(";")) {
            if (a.startsWith(id + "/")) {
                return a.substring(id.length() + 1);
            }
        }
        return id;
    }

    /** Account (1) subscribes, none unsubscribes; 7108=ALL also shows orders that are done; a contract (7094) or symbol (55) limits them. */
    private void liveOrders(Fix.Msg msg) throws IOException {
        String account = account(msg.get(1));
        List<Trading.Order> orders;
        synchronized (this) {
            m_ordersAccount = account;
            m_ordersId = msg.get(320);
            m_allOrders = "ALL".equals(msg.get(7108));
            m_ordersContract = msg.get(7094) == null ? null : contractKey(msg.get(7094));
            m_ordersSymbol = msg.get(55);
            if (account == null) {
                return;
            }
            orders = m_trading.orders(account);
        }
        Fix.Msg reply = new Fix.Msg("l").add(320, msg.get(320));
        for (Trading.Order o : orders) {
            if ((m_allOrders || o.working()) && asked(o)) {
                orderFields(reply, o);
            }
        }
        m_session.send(reply);
    }

    /** Whether the order is of the contract and symbol that the live-orders subscription asked for. */
    private synchronized boolean asked(Trading.Order o) {
        return (m_ordersContract == null || m_ordersContract.equals(contractKey(o.contract.conidEx())))
                && (m_ordersSymbol == null || m_ordersSymbol.equals(o.contract.symbol));
    }

    /** A conidex without its exchange: "8314@SMART" and "8314" are one contract. */
    private static String contractKey(String conidEx) {
        return conidEx.replaceFirst("@[^;]*", "");
    }

    private Fix.Msg orderFields(Fix.Msg msg, Trading.Order o) {
        Market.Contract c = o.contract;
        synchronized (m_trading) {
            String price = o.limit != null ? " " + c.format(o.limit) : o.stop != null ? " " + c.format(o.stop) : "";
            msg.add(11, o.id).add(54, o.side).add(151, o.size).add(55, c.symbol).add(7094, c.conidEx())
                    .add(7219, c.description1()).add(7220, c.description2()).add(7221, c.listing).add(7051, c.company)
                    .add(7225, c.description4()).add(6070, c.secType).add(7099, o.description()).add(7157, o.type + price)
                    .add(7109, Trading.time(o.time).replace("-", "").replace(":", "")).add(7113, o.type).add(14, o.filled)
                    .add(74, o.filled > 0 ? c.format(o.avgPrice) : null).add(31, c.format(c.price())).add(7108, o.status)
                    .add(6509, m_availability);
        }
        return msg;
    }

    // trades -------------------------------------------------------------------

    private void trades(Fix.Msg msg) throws IOException {
        String account = account(msg.get(1));
        synchronized (this) {
            m_tradesAccount = account;
        }
        if (account == null) {
            return;
        }
        Fix.Msg reply = new Fix.Msg("j").add(320, msg.get(320));
        for (Trading.Execution e : m_trading.executions(account)) {
            tradeFields(reply, e);
        }
        m_session.send(reply);
    }

    private static Fix.Msg tradeFields(Fix.Msg msg, Trading.Execution e) {
        Market.Contract c = e.contract;
        return msg.add(17, e.id).add(55, c.symbol).add(54, e.side).add(7099, (e.side == 'B' ? "BOT " : "SLD ") + e.size + " " + c)
                .add(60, e.time).add(151, e.size).add(44, c.format(e.price)).add(6004, c.exchange())
                .add(6506, String.format(Locale.US, "%.2f", e.commission)).add(7051, c.company).add(7219, c.description1())
                .add(7220, c.description2()).add(6070, c.secType).add(7221, c.listing);
    }

    private void tradeDetails(Fix.Msg msg) throws IOException {
        Trading.Execution e = m_trading.execution(String.valueOf(msg.get(17)));
        Fix.Msg reply = new Fix.Msg("k").add(320, msg.get(320));
        if (e == null) {
            m_session.send(reply.add(7000, "0").add(58, "Unknown execution " + msg.get(17)));
            return;
        }
        tradeFields(reply, e).add(6099, String.format(Locale.US, "%.2f", e.realized)).add(19, e.orderId).add(109, e.account)
                .add(7050, String.format(Locale.US, "%.2f", e.netAmount())).add(1, e.account).add(37, e.orderId);
        m_session.send(reply);
    }

    // portfolio --------------------------------------------------------------

    private void portfolio(Fix.Msg msg) throws IOException {
        String account = account(msg.get(1));
        synchronized (this) {
            m_portfolioAccount = account;
            m_portfolioType = msg.type();
        }
        if (account == null) {
            return;
        }
        Fix.Msg reply = new Fix.Msg(msg.type()).add(320, msg.get(320));
        if ("o".equals(msg.type())) {
            for (Trading.Position p : m_trading.positions(account)) {
                positionFields(reply, p);
            }
        }
        m_session.send(reply);
    }

    private Fix.Msg positionFields(Fix.Msg msg, Trading.Position p) {
        Market.Contract c = p.contract;
        double change = Market.round(c.price() - c.close(), c.tick);
        synchronized (m_trading) {
            return msg.add(7094, c.conid + "@" + c.exchange()).add(55, c.symbol).add(7219, c.description1()).add(7220, c.description2())
                    .add(7051, c.company).add(6070, c.secType).add(7221, c.listing).add(72, p.quantity).add(76, p.quantity)
                    .add(73, money(p.marketValue())).add(74, c.format(p.avgCost)).add(75, money(p.unrealized()))
                    .add(77, money(p.unrealized())).add(31, c.format(c.price())).add(82, c.format(change))
                    .add(83, String.format(Locale.US, "%+.2f%%", 100 * change / c.close())).add(6509, m_availability);
        }
    }

    /** One push a position of the followed account (values move with the price). */
    private void pushPortfolio(Trading.Position only) throws IOException {
        String account;
        synchronized (this) {
            account = m_portfolioAccount;
        }
        if (account == null || !"o".equals(m_portfolioType)) {
            return;
        }
        if (only != null) {
            Fix.Msg push = new Fix.Msg("o");
            m_session.send(only.quantity == 0 ? push.add(7094, only.contract.conid + "@" + only.contract.exchange()) : positionFields(push, only));
            return;
        }
        for (Trading.Position p : m_trading.positions(account)) {
            m_session.send(positionFields(new Fix.Msg("o"), p));
        }
    }

    // pushes for order and execution changes (Trading.Listener) -------------------------------------

    @Override
    public void orderChanged(Trading.Order order) {
        try {
            String account;
            boolean all;
            synchronized (this) {
                account = m_ordersAccount;
                all = m_allOrders;
            }
            if (order.account.equals(account) && asked(order)) {
                Fix.Msg push = new Fix.Msg("l");
                m_session.send(all || order.working() ? orderFields(push, order) : push.add(11, order.id));
            }
            boolean followed;
            synchronized (m_statusFollowed) {
                followed = m_statusFollowed.contains(order.id);
            }
            if (followed) {
                m_session.send(statusFields(new Fix.Msg("m"), order));
            }
        } catch (IOException e) {
            m_session.close();
        }
    }

    @Override
    public void executed(Trading.Execution execution, Trading.Position position) {
        try {
            String account;
            String portfolio;
            synchronized (this) {
                account = m_tradesAccount;
                portfolio = m_portfolioAccount;
            }
            if (execution.account.equals(account)) {
                m_session.send(tradeFields(new Fix.Msg("j"), execution));
            }
            if (execution.account.equals(m_account) || execution.account.equals(account)) {
                m_session.send(new Fix.Msg("u").add(6040, "T"));
            }
            if (execution.account.equals(portfolio)) {
                pushPortfolio(position);
            }
            pushQuotes(null);
        } catch (IOException e) {
            m_session.close();
        }
    }
}
