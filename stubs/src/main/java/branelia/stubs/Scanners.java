// Stand-in for the trading server, which can't be had here: the market scanners.
// The instruments, scan types, filters and exchanges the client may combine (35=p), and scans (35=v)
// ranked from the current prices and volumes of the contracts in contracts.txt, filtered as the
// client asks; the rows' quotes are then pushed as 35=i under the rows' server ids.
package branelia.stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Scanners {

    /** Scan types: code, text, the column its value is shown in. */
    private static final String[][] SCAN_TYPES = {
        {"TOP_PERC_GAIN", "Top % Gainers", "% Change"},
        {"TOP_PERC_LOSE", "Top % Losers", "% Change"},
        {"MOST_ACTIVE", "Most Active", "Volume"},
    };
    /** Filters: code, text, options (code;text;default|...) or null for a number typed in. */
    private static final String[][] FILTERS = {
        {"priceAbove", "Price above", null},
        {"priceBelow", "Price below", null},
        {"volumeAbove", "Volume above", null},
        {"changeAbove", "Moved at least", "0;Any;true|0.5;0.5%|1;1%|2;2%|5;5%"},
    };
    /** Instruments (the sec types of contracts.txt) and their exchange types: code, text, listing or null for all. */
    private static final String[][] INSTRUMENTS = {{"STK", "US Stocks"}, {"IND", "US Indexes"}};
    private static final String[][] EXCHANGES = {
        {"STK.US", "All US exchanges", null},
        {"STK.NASDAQ", "NASDAQ", "NASDAQ"},
        {"STK.NYSE", "NYSE", "NYSE"},
        {"STK.ARCA", "NYSE Arca", "ARCA"},
        {"IND.US", "US indexes", null},
    };
    private static final String LAST_COLUMN = "Last";
    private static final int DEFAULT_ROWS = 50;

    private final Session m_session;
    private final Market m_market;
    private final String m_availability;

    /** the rows of the running scan by server id, and what was pushed of each */
    private final Map<String, Market.Contract> m_rows = new LinkedHashMap<>();
    private final Map<String, Map<Integer, String>> m_sent = new LinkedHashMap<>();
    private String m_scanType;
    private int m_scanCount;

    Scanners(Session session, Market market, String availability) {
        m_session = session;
        m_market = market;
        m_availability = availability;
    }

    boolean handle(Fix.Msg msg) throws IOException {
        switch (msg.type()) {
            case "p": instruments(msg); return true;
            case "v": scan(msg); return true;
            default: return false;
        }
    }

    /** Each instrument with its scan types, filters and exchanges; with 7137=1 also the predefined scans. */
    private void instruments(Fix.Msg msg) throws IOException {
        String delivery = "R".equals(m_availability) ? "realtime" : "delayed";
        Fix.Msg reply = new Fix.Msg("p").add(320, msg.get(320)).add(7000, "1");
        for (String[] instrument : INSTRUMENTS) {
            reply.add(7119, instrument[0]).add(58, instrument[1]);
            for (String[] type : SCAN_TYPES) {
                reply.add(7120, type[0]).add(58, type[1]);
            }
            for (String[] filter : FILTERS) {
                reply.add(7125, filter[0]).add(58, filter[1]).add(7128, filter[2]);
            }
            for (String[] exchange : EXCHANGES) {
                if (exchange[0].startsWith(instrument[0] + ".")) {
                    reply.add(7126, exchange[0]).add(58, exchange[1]).add(7138, delivery);
                }
            }
        }
        if ("1".equals(msg.get(7137))) {
            reply.add(7137, "1");
            for (String[] type : SCAN_TYPES) {
                reply.add(58, type[1]).add(7119, "STK").add(7120, type[0]).add(7126, "STK.US").add(7125, "priceAbove=1");
            }
        }
        m_session.send(reply);
    }

    /** A scan (7119 instrument, 7120 scan type, 7126 exchange type, 7125 filters code=value;...), or without them the end of the running one. */
    private void scan(Fix.Msg msg) throws IOException {
        synchronized (m_rows) {
            m_rows.clear();
            m_sent.clear();
            m_scanType = null;
        }
        String instrument = msg.get(7119);
        if (instrument == null) {
            return;
        }
        Fix.Msg reply = new Fix.Msg("v").add(320, msg.get(320));
        String scanType = msg.get(7120);
        String[] type = find(SCAN_TYPES, scanType);
        String[] exchange = find(EXCHANGES, msg.get(7126));
        if (type == null || (msg.has(7126) && (exchange == null || !exchange[0].startsWith(instrument + ".")))) {
            m_session.send(reply.add(7000, "0").add(58, "Unknown scanner " + instrument + " " + scanType + " " + msg.get(7126)));
            return;
        }
        Map<String, Double> filters = new LinkedHashMap<>();
        if (msg.has(7125)) {
            for (String f : msg.get(7125).split(";")) {
                int eq = f.indexOf('=');
                if (eq < 0 || find(FILTERS, f.substring(0, eq)) == null) {
                    continue;
                }
                try {
                    filters.put(f.substring(0, eq), Double.valueOf(f.substring(eq + 1).trim()));
                } catch (NumberFormatException e) {
                    m_session.send(reply.add(7000, "0").add(58, "Not a number for " + f.substring(0, eq) + ": " + f.substring(eq + 1)));
                    return;
                }
            }
        }
        String listing = exchange == null ? null : exchange[2];
        List<Market.Contract> found = new ArrayList<>();
        for (Market.Contract c : m_market.underlyings()) {
            // a halted contract (stubs/bulletins.txt) does not trade, so it ranks in no scan
            if (c.secType.equals(instrument) && (listing == null || listing.equals(c.listing)) && !c.halted && passes(c, filters)) {
                found.add(c);
            }
        }
        Comparator<Market.Contract> order = "MOST_ACTIVE".equals(scanType) ? Comparator.comparingLong(Market.Contract::volume)
                : Comparator.comparingDouble(Scanners::change);
        found.sort("TOP_PERC_LOSE".equals(scanType) ? order : order.reversed());
        int max = msg.has(7520) ? Integer.parseInt(msg.get(7520)) : DEFAULT_ROWS;
        reply.add(7000, "1").add(7121, type[2]).add(7251, LAST_COLUMN);
        synchronized (m_rows) {
            m_scanType = scanType;
            m_scanCount++;
            for (Market.Contract c : found.subList(0, Math.min(max, found.size()))) {
                String id = "S" + m_scanCount + "." + (m_rows.size() + 1);
                m_rows.put(id, c);
                Map<Integer, String> values = values(c, scanType);
                m_sent.put(id, values);
                reply.add(6119, id).add(7094, c.conid + "@" + c.exchange()).add(55, c.symbol).add(7051, c.company)
                        .add(7219, c.description1()).add(7220, c.description2()).add(7221, c.listing).add(6070, c.secType)
                        .add(6510, Desk.CHART_CAPABILITIES);
                for (Map.Entry<Integer, String> v : values.entrySet()) {
                    reply.add(v.getKey(), v.getValue());
                }
            }
        }
        m_session.send(reply);
    }

    private static boolean passes(Market.Contract c, Map<String, Double> filters) {
        for (Map.Entry<String, Double> f : filters.entrySet()) {
            double v = f.getValue();
            switch (f.getKey()) {
                case "priceAbove": if (c.price() <= v) return false; break;
                case "priceBelow": if (c.price() >= v) return false; break;
                case "volumeAbove": if (c.volume() <= v) return false; break;
                case "changeAbove": if (Math.abs(change(c)) < v) return false; break;
                default: break;
            }
        }
        return true;
    }

    /** The move since the close in percent. */
    private static double change(Market.Contract c) {
        return 100 * (c.price() - c.close()) / c.close();
    }

    /** The live values of a row: last, bid, ask, availability and the scan value (ScannerRecord.onMarketData). */
    private Map<Integer, String> values(Market.Contract c, String scanType) {
        Map<Integer, String> v = new LinkedHashMap<>();
        v.put(31, c.format(c.price()));
        v.put(84, c.format(c.bid()));
        v.put(86, c.format(c.ask()));
        v.put(6509, m_availability);
        v.put(7124, "MOST_ACTIVE".equals(scanType) ? String.format(Locale.US, "%,d", c.volume())
                : String.format(Locale.US, "%+.2f%%", change(c)));
        return v;
    }

    /** Called after each price move: the changed values of the running scan's rows, one 35=i push without 320. */
    void tick() throws IOException {
        Fix.Msg push = new Fix.Msg("i");
        boolean any = false;
        synchronized (m_rows) {
            for (Map.Entry<String, Market.Contract> row : m_rows.entrySet()) {
                Map<Integer, String> sent = m_sent.get(row.getKey());
                boolean first = true;
                for (Map.Entry<Integer, String> v : values(row.getValue(), m_scanType).entrySet()) {
                    // 7124 is what the scan ranked the rows by: it stays as ranked; the prices move on
                    if (v.getKey() != 7124 && !v.getValue().equals(sent.get(v.getKey()))) {
                        if (first) {
                            push.add(6119, row.getKey());
                            first = false;
                            any = true;
                        }
                        push.add(v.getKey(), v.getValue());
                        sent.put(v.getKey(), v.getValue());
                    }
                }
            }
        }
        if (any) {
            m_session.send(push);
        }
    }

    private static String[] find(String[][] table, String code) {
        for (String[] row : table) {
            if (row[0].equals(code)) {
                return row;
            }
        }
        return null;
    }
}
