// Stand-in for the trading server, which can't be had here: alerts. Alerts are
// kept per account for the server's life, created and changed from what the client's AlertInfo
// writes (35=t 6040=s), listed (l), shown (d), activated (a), deleted (c) and acknowledged (v);
// after each price move the conditions of the session's active alerts are tested against the
// market, and an alert whose conditions hold is triggered: the list and the details the client
// follows are pushed, and an async message (35=u 6040=M) tells the user. The trading assistant's
// rules are one more alert an account, asked for and saved by its tool id (7253)
// and kept out of the alerts list; its defaults (6225) are computed from the account and the
// contracts.
package branelia.stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

final class Alerts {

    static final String ACTIVE = "Active";
    static final String INACTIVE = "Inactive";
    static final String TRIGGERED = "Triggered";
    /** AlertInfo.EMPTY_MESSAGE: the user wrote no message. */
    private static final String EMPTY_MESSAGE = "$MESSAGE$";
    /** condition types (alerts/ConditionType) */
    private static final int PRICE = 1;
    private static final int MARGIN = 4;
    private static final int TRADE = 5;
    private static final int VOLUME = 6;
    private static final int PERCENT_CHANGE = 7;
    private static final int MTA_POSITION = 8;
    private static final int MTA_DAILY_PNL = 9;
    /** The assistant's tool id (7253) and, offered as the time zones of its account rules (6947), the zones of the US exchanges and a few others. */
    private static final int TOOL_ID = 7253;
    private static final String[] TIME_ZONES = {"America/New_York", "America/Chicago", "America/Los_Angeles", "Europe/London", "Europe/Berlin", "Asia/Tokyo"};
    /** trigger methods (alerts/AlertTriggerMethod) that read the quote rather than the last price */
    private static final int BID_ASK = 4;
    private static final int DOUBLE_BID_ASK = 1;
    private static final int MIDPOINT = 8;

    /** Alert fields in the order AlertInfo.toFixStream writes them (after 11 when modifying). */
    private static final int[] ALERT_TAGS = {6228, 1, 7110, 126, 6265, 6128, 6647, 6224, 6226, 6227, 7227, 7108, 7096};
    /** Condition fields (AlertInfo.ConditionInfo.toFixStream); each condition starts at 6222. */
    private static final int[] CONDITION_TAGS = {6222, 7094, 7219, 6126, 6127, 6125, 6137, 6945};

    static final class Alert {
        final long id;
        final String account;
        final String time;
        final Map<Integer, String> fields = new LinkedHashMap<>();
        final List<Map<Integer, String>> conditions = new ArrayList<>();
        boolean active = true;
        boolean triggered;
        /** the conditions held at the last test (a repeatable alert triggers again only after they stopped holding) */
        boolean held;
        /** executions seen by trade conditions */
        int trades;

        Alert(long id, String account) {
            this.id = id;
            this.account = account;
            time = Trading.time(System.currentTimeMillis()).replace("-", "").replace(":", "");
        }

        String name() {
            return fields.get(6228);
        }

        boolean repeatable() {
            return "1".equals(fields.get(6265));
        }

        String status() {
            return triggered && !repeatable() ? TRIGGERED : active ? ACTIVE : INACTIVE;
        }

        boolean assistant() {
            return fields.containsKey(TOOL_ID);
        }
    }

    /** The alerts of every account of one server (one Trading), by id. */
    private static final class Book {
        final Map<Long, Alert> alerts = new LinkedHashMap<>();
        long nextId = 1;
    }

    private static final Map<Trading, Book> BOOKS = Collections.synchronizedMap(new WeakHashMap<>());

    private final Session m_session;
    private final Market m_market;
    private final Trading m_trading;
    private final List<String> m_accounts = new ArrayList<>();
    private final Map<String, String> m_aliases = new LinkedHashMap<>();
    private final Book m_book;
    /** the account whose list the client follows, and the alert whose details it follows */
    private String m_listAccount;
    private Long m_detailsFollowed;

    Alerts(Session session, Market market, Trading trading, String accounts) {
        m_session = session;
        m_market = market;
        m_trading = trading;
        for (String a : accounts.split(";")) {
            int slash = a.indexOf('/');
            m_accounts.add(slash < 0 ? a : a.substring(0, slash));
            if (slash >= 0) {
                m_aliases.put(a.substring(slash + 1), a.substring(0, slash));
            }
        }
        m_book = BOOKS.computeIfAbsent(trading, t -> new Book());
    }

    /** The account id of tag 1, which the alert editor sends as the account's alias when it has one. */
    private String account(String value) {
        int slash = value == null ? -1 : value.indexOf('/');
        String id = slash < 0 ? value : value.substring(0, slash);
        return m_aliases.getOrDefault(id, id);
    }

    boolean handle(Fix.Msg msg) throws IOException {
        String sub = msg.get(6040);
        if (!"t".equals(msg.type()) || sub == null) {
            return false;
        }
        switch (sub) {
            case "l": list(msg); return true;
            case "d": details(msg); return true;
            case "s": save(msg); return true;
            case "a": activate(msg); return true;
            case "c": delete(msg); return true;
            case "v": acknowledge(msg); return true;
            default: return false;
        }
    }

    private Fix.Msg reply(Fix.Msg msg) {
        return new Fix.Msg("t").add(320, msg.get(320)).add(6040, msg.get(6040));
    }

    /** 1 = account subscribes to its list; an empty account ends it. */
    private void list(Fix.Msg msg) throws IOException {
        String account = account(msg.get(1));
        Fix.Msg reply = reply(msg);
        synchronized (m_book) {
            m_listAccount = m_accounts.contains(account) ? account : null;
            if (account != null && m_listAccount == null) {
                m_session.send(reply.add(7000, "0").add(58, "Unknown account " + account));
                return;
            }
            if (m_listAccount != null) {
                for (Alert a : m_book.alerts.values()) {
                    if (a.account.equals(account) && !a.assistant()) {
                        listFields(reply, a);
                    }
                }
            }
        }
        m_session.send(reply);
    }

    /** The fields of a list row (alerts/AlertField): each row starts with 1. */
    private static Fix.Msg listFields(Fix.Msg msg, Alert a) {
        return msg.add(1, a.account).add(11, a.id).add(6228, a.name()).add(6241, a.active ? "1" : "0").add(7109, a.time)
                .add(6229, a.triggered ? "1" : "0");
    }

    /** 7135 = Q asks once, S also follows the alert; no 11 ends following; a tool id (7253) asks for the assistant's alert. */
    private void details(Fix.Msg msg) throws IOException {
        Fix.Msg reply = reply(msg);
        if (msg.has(TOOL_ID) && !msg.has(11)) {
            synchronized (m_book) {
                Alert a = assistant(msg.get(TOOL_ID));
                m_detailsFollowed = "S".equals(msg.get(7135)) ? a.id : null;
                m_session.send(detailsFields(reply, a));
            }
            return;
        }
        if (!msg.has(11)) {
            synchronized (m_book) {
                m_detailsFollowed = null;
            }
            m_session.send(reply.add(7000, "1"));
            return;
        }
        synchronized (m_book) {
            Alert a = alert(msg.get(11));
            if (a == null) {
                m_session.send(reply.add(7000, "0").add(58, "Unknown alert " + msg.get(11)));
                return;
            }
            m_detailsFollowed = "S".equals(msg.get(7135)) ? a.id : null;
            m_session.send(detailsFields(reply, a));
        }
    }

    /** alerts/AlertDetailsField, then the conditions (AlertConditionField), each starting with 6222. */
    private Fix.Msg detailsFields(Fix.Msg msg, Alert a) {
        listFields(msg, a);
        for (int tag : ALERT_TAGS) {
            if (tag != 1 && tag != 6228 && tag != 7108) {
                msg.add(tag, a.fields.get(tag));
            }
        }
        if (a.assistant()) {
            msg.add(TOOL_ID, a.fields.get(TOOL_ID)).add(6225, assistantDefaults(a.account)).add(6223, "USD").add(6947, timeZones());
        }
        msg.add(7108, a.status()).add(6136, a.conditions.size());
        for (Map<Integer, String> c : a.conditions) {
            for (int tag : CONDITION_TAGS) {
                msg.add(tag, c.get(tag));
            }
        }
        return msg;
    }

    /** The assistant's alert of the session's first account, made on the first ask: no rules yet, so inactive. */
    private Alert assistant(String toolId) {
        String account = m_accounts.get(0);
        for (Alert a : m_book.alerts.values()) {
            if (a.account.equals(account) && toolId.equals(a.fields.get(TOOL_ID))) {
                return a;
            }
        }
        Alert a = new Alert(m_book.nextId++, account);
        a.fields.put(6228, "Trading Assistant");
        a.fields.put(7110, "GTC");
        // repeatable, outside regular hours too, by message and popup, editable (AlertInfo writes these back)
        for (int tag : new int[] {6265, 6128, 6224, 6227}) {
            a.fields.put(tag, "1");
        }
        a.fields.put(7096, "0");
        a.fields.put(TOOL_ID, toolId);
        a.active = false;
        m_book.alerts.put(a.id, a);
        return a;
    }

    /**
     * mta/MtaDefaults: type:NAME=VALUE,... groups. Market moves (7) default to the index contracts,
     * the daily P&L range (9) to a tenth of a percent of the account's net liquidation either way,
     * up to 10 percent.
     */
    private String assistantDefaults(String account) {
        StringBuilder market = new StringBuilder("7:STATE=1,MIN=-10,MAX=10,STEP=0.5,DEF_MIN=-2,DEF_MAX=2");
        for (Market.Contract c : m_market.underlyings()) {
            if ("IND".equals(c.secType)) {
                market.append(",CONID_EX=").append(c.conid).append('@').append(c.exchange()).append(",DESCR=").append(c.company);
            }
        }
        double net;
        synchronized (m_trading) {
            net = m_trading.account(account).netLiquidation();
        }
        long step = Math.max(100, Math.round(net / 1000 / 100) * 100);
        return market + "|4:STATE=1,MIN=1,MAX=99,STEP=1,DEF_VAL=10|5:STATE=1|8:STATE=0,MIN=-10,MAX=10,STEP=0.5,DEF_MIN=-3,DEF_MAX=3"
                + String.format(Locale.US, "|9:STATE=1,MIN=%d,MAX=%d,STEP=%d,DEF_MIN=%d,DEF_MAX=%d", -100 * step, 100 * step, step, -5 * step, 5 * step);
    }

    /** "EST (America/New_York)", as alerts/AlertsUtility names zones. */
    private static String timeZones() {
        StringBuilder sb = new StringBuilder();
        for (String id : TIME_ZONES) {
            java.util.TimeZone zone = java.util.TimeZone.getTimeZone(id);
            sb.append(sb.length() == 0 ? "" : ",").append(zone.getDisplayName(false, java.util.TimeZone.SHORT, Locale.US)).append(" (").append(id).append(')');
        }
        return sb.toString();
    }

    private Alert alert(String id) {
        try {
            Alert a = m_book.alerts.get(Long.valueOf(id));
            return a != null && m_accounts.contains(a.account) ? a : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A new alert (no 11) or a change of one: its fields, then 6136 conditions each starting at 6222. */
    private void save(Fix.Msg msg) throws IOException {
        Fix.Msg reply = reply(msg);
        Map<Integer, String> fields = new LinkedHashMap<>();
        List<Map<Integer, String>> conditions = new ArrayList<>();
        Map<Integer, String> condition = null;
        for (String[] f : msg.fields()) {
            int tag = Integer.parseInt(f[0]);
            if (tag == 6222) {
                condition = new LinkedHashMap<>();
                conditions.add(condition);
            }
            if (condition != null) {
                condition.put(tag, f[1]);
            } else {
                fields.put(tag, f[1]);
            }
        }
        String err = check(fields, conditions, fields.containsKey(TOOL_ID));
        if (err != null) {
            m_session.send(reply.add(7000, "0").add(58, err));
            return;
        }
        Alert a;
        synchronized (m_book) {
            if (fields.containsKey(11)) {
                Alert old = alert(fields.get(11));
                if (old == null) {
                    m_session.send(reply.add(7000, "0").add(58, "Unknown alert " + fields.get(11)));
                    return;
                }
                a = old;
                a.fields.clear();
                a.conditions.clear();
                a.triggered = false;
                a.held = false;
            } else {
                String account = account(fields.get(1));
                a = new Alert(m_book.nextId++, empty(account) ? m_accounts.get(0) : account);
                m_book.alerts.put(a.id, a);
            }
            for (int tag : ALERT_TAGS) {
                if (fields.containsKey(tag)) {
                    a.fields.put(tag, fields.get(tag));
                }
            }
            if (fields.containsKey(TOOL_ID)) {
                a.fields.put(TOOL_ID, fields.get(TOOL_ID));
            }
            a.conditions.addAll(conditions);
            // the assistant is on while it has rules
            a.active = a.assistant() ? !conditions.isEmpty() : !INACTIVE.equalsIgnoreCase(fields.get(7108));
            a.trades = m_trading.executions(a.account).size();
            m_session.send(reply.add(11, a.id).add(7000, "1").add(58, "Alert " + a.name() + " saved").add(7108, a.status()));
        }
        changed(a);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** What a server would refuse: no name, no or too few conditions (the assistant may have none), a contract or number it can't read. */
    private String check(Map<Integer, String> fields, List<Map<Integer, String>> conditions, boolean assistant) {
        if (empty(fields.get(6228))) {
            return "The alert has no name";
        }
        String account = account(fields.get(1));
        if (!empty(account) && !m_accounts.contains(account)) {
            return "Unknown account " + account;
        }
        if (conditions.isEmpty() && !assistant) {
            return "The alert has no condition";
        }
        if (fields.containsKey(6136) && !fields.get(6136).equals(Integer.toString(conditions.size()))) {
            return "The alert names " + fields.get(6136) + " conditions but holds " + conditions.size();
        }
        for (Map<Integer, String> c : conditions) {
            int type;
            try {
                type = Integer.parseInt(c.get(6222));
            } catch (NumberFormatException e) {
                return "Bad condition type " + c.get(6222);
            }
            if (type == PRICE || type == VOLUME || type == PERCENT_CHANGE) {
                if (m_market.find(c.get(7094)) == null) {
                    return "Unknown contract " + c.get(7094) + " in a condition";
                }
            }
            if (type == PRICE || type == VOLUME || type == PERCENT_CHANGE || type == MARGIN || type == MTA_POSITION || type == MTA_DAILY_PNL) {
                if (!">=".equals(c.get(6126)) && !"<=".equals(c.get(6126))) {
                    return "Bad operator " + c.get(6126) + " in a condition";
                }
                try {
                    Double.parseDouble(String.valueOf(c.get(6125)).replace(",", "").replace("%", ""));
                } catch (NumberFormatException e) {
                    return "Not a number in a condition: " + c.get(6125);
                }
            }
        }
        return null;
    }

    /** 6241 = 1 activates, 0 deactivates; 11 = -1 means every alert of the user. */
    private void activate(Fix.Msg msg) throws IOException {
        boolean active = "1".equals(msg.get(6241));
        List<Alert> changed = new ArrayList<>();
        Fix.Msg reply = reply(msg);
        synchronized (m_book) {
            if ("-1".equals(msg.get(11))) {
                for (Alert a : m_book.alerts.values()) {
                    if (m_accounts.contains(a.account)) {
                        changed.add(a);
                    }
                }
            } else {
                Alert a = alert(msg.get(11));
                if (a == null) {
                    m_session.send(reply.add(11, msg.get(11)).add(7000, "0").add(58, "Unknown alert " + msg.get(11)));
                    return;
                }
                changed.add(a);
            }
            for (Alert a : changed) {
                a.active = active;
                if (active) {
                    a.triggered = false;
                    a.held = false;
                }
            }
        }
        m_session.send(reply.add(11, msg.get(11)).add(7000, "1").add(58, changed.size() + (active ? " alerts activated" : " alerts deactivated")));
        for (Alert a : changed) {
            changed(a);
        }
    }

    /** 11 = -1 deletes every alert of the user. */
    private void delete(Fix.Msg msg) throws IOException {
        List<Alert> gone = new ArrayList<>();
        Fix.Msg reply = reply(msg);
        synchronized (m_book) {
            if ("-1".equals(msg.get(11))) {
                for (Alert a : m_book.alerts.values()) {
                    if (m_accounts.contains(a.account)) {
                        gone.add(a);
                    }
                }
            } else {
                Alert a = alert(msg.get(11));
                if (a == null) {
                    m_session.send(reply.add(11, msg.get(11)).add(7000, "0").add(58, "Unknown alert " + msg.get(11)));
                    return;
                }
                gone.add(a);
            }
            for (Alert a : gone) {
                m_book.alerts.remove(a.id);
            }
        }
        m_session.send(reply.add(11, msg.get(11)).add(7000, "1").add(58, gone.size() + " alerts deleted"));
        for (Alert a : gone) {
            if (a.account.equals(m_listAccount)) {
                // a row with the id alone removes it (utils/AbstractStorage.isRemove)
                m_session.send(new Fix.Msg("t").add(6040, "l").add(11, a.id));
            }
        }
    }

    private void acknowledge(Fix.Msg msg) throws IOException {
        Fix.Msg reply = reply(msg);
        synchronized (m_book) {
            if (alert(msg.get(11)) == null) {
                m_session.send(reply.add(11, msg.get(11)).add(7000, "0").add(58, "Unknown alert " + msg.get(11)));
                return;
            }
        }
        m_session.send(reply.add(11, msg.get(11)).add(7000, "1"));
    }

    /** Pushes the alert's row to the followed list and its details to the followed details (no 320). */
    private void changed(Alert a) throws IOException {
        Fix.Msg row = null;
        Fix.Msg details = null;
        synchronized (m_book) {
            if (a.account.equals(m_listAccount) && !a.assistant()) {
                row = listFields(new Fix.Msg("t").add(6040, "l"), a);
            }
            if (m_detailsFollowed != null && m_detailsFollowed == a.id) {
                details = detailsFields(new Fix.Msg("t").add(6040, "d"), a);
            }
        }
        if (row != null) {
            m_session.send(row);
        }
        if (details != null) {
            m_session.send(details);
        }
    }

    // triggering --------------------------------------------------------------------------------

    /** Called after each price move: tests the active alerts of the session's accounts. */
    void tick() throws IOException {
        List<Alert> fired = new ArrayList<>();
        synchronized (m_book) {
            for (Alert a : m_book.alerts.values()) {
                if (!a.active || !m_accounts.contains(a.account) || (a.triggered && !a.repeatable())) {
                    continue;
                }
                boolean holds = holds(a);
                if (holds && !a.held) {
                    a.triggered = true;
                    if (!a.repeatable()) {
                        a.active = false;
                    }
                    fired.add(a);
                }
                a.held = holds;
            }
        }
        for (Alert a : fired) {
            changed(a);
            String text = a.fields.get(6226);
            if (empty(text) || EMPTY_MESSAGE.equals(text)) {
                text = "Alert " + a.name() + " triggered: " + describe(a);
            }
            m_session.send(new Fix.Msg("u").add(6040, "M").add(58, text).add(7132, "alert" + a.id).add(7145, a.name()));
            StubServer.log("alert " + a.id + " " + a.name() + " triggered for " + a.account);
        }
    }

    /** The conditions joined left to right by each one's logic bind to the next (a = and, o = or). */
    private boolean holds(Alert a) {
        boolean result = false;
        String bind = null;
        for (Map<Integer, String> c : a.conditions) {
            boolean one = holds(a, c);
            result = bind == null ? one : "o".equals(bind) ? result || one : result && one;
            bind = c.get(6137);
        }
        return result;
    }

    private boolean holds(Alert a, Map<Integer, String> c) {
        int type = Integer.parseInt(c.get(6222));
        if (type == TRADE) {
            return m_trading.executions(a.account).size() > a.trades && tradeMatches(a, c);
        }
        boolean above = ">=".equals(c.get(6126));
        double value;
        try {
            value = Double.parseDouble(String.valueOf(c.get(6125)).replace(",", "").replace("%", ""));
        } catch (NumberFormatException e) {
            return false;
        }
        double now;
        if (type == MTA_DAILY_PNL) {
            synchronized (m_trading) {
                now = m_trading.account(a.account).netLiquidation() - Trading.START_CASH;
            }
        } else if (type == MTA_POSITION) {
            // a held contract's change today beyond the value
            boolean any = false;
            for (Trading.Position p : m_trading.positions(a.account)) {
                double change = p.quantity == 0 ? 0 : 100 * (p.contract.price() - p.contract.close()) / p.contract.close();
                any |= p.quantity != 0 && (above ? change >= value : change <= value);
            }
            return any;
        } else if (type == MARGIN) {
            Trading.Account account = m_trading.account(a.account);
            synchronized (m_trading) {
                double net = account.netLiquidation();
                now = net == 0 ? 0 : 100 * account.excessLiquidity() / net;
            }
        } else {
            Market.Contract k = m_market.find(c.get(7094));
            if (k == null) {
                return false;
            }
            int method = c.containsKey(6127) ? Integer.parseInt(c.get(6127)) : 0;
            if (type == VOLUME) {
                now = k.volume();
            } else if (type == PERCENT_CHANGE) {
                now = 100 * (k.price() - k.close()) / k.close();
            } else if (method == BID_ASK || method == DOUBLE_BID_ASK) {
                // rising through the value is seen on the bid, falling through it on the ask
                now = above ? k.bid() : k.ask();
            } else if (method == MIDPOINT) {
                now = (k.bid() + k.ask()) / 2;
            } else {
                now = k.price();
            }
        }
        return above ? now >= value : now <= value;
    }

    /** A trade condition names a contract "conid@exchange" or "*@*" and a side or "*". */
    private boolean tradeMatches(Alert a, Map<Integer, String> c) {
        List<Trading.Execution> executions = m_trading.executions(a.account);
        String what = String.valueOf(c.get(7094));
        boolean matched = false;
        for (Trading.Execution e : executions.subList(Math.min(a.trades, executions.size()), executions.size())) {
            matched |= what.startsWith("*") || what.startsWith(e.contract.conid + "@") || what.equals(Integer.toString(e.contract.conid));
        }
        a.trades = executions.size();
        return matched;
    }

    private static String describe(Alert a) {
        StringBuilder sb = new StringBuilder();
        for (Map<Integer, String> c : a.conditions) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            String what = c.get(7219) != null ? c.get(7219) : c.get(7094);
            sb.append(String.format(Locale.US, "%s %s %s", what == null ? "" : what, orEmpty(c.get(6126)), orEmpty(c.get(6125))).trim());
        }
        return sb.toString();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
