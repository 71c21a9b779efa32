// Stand-in for the trading server, which can't be had here: its contract catalogue
// (stubs/contracts.txt), option contracts made from those underlyings, prices that move, and the
// price paths behind the charts.
package branelia.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

final class Market {

    /** Options are priced at this interest rate. */
    private static final double RATE = 0.03;
    private static final double SECONDS_A_YEAR = 365.0 * 24 * 3600;
    /** Option chains offer this many monthly expiries. */
    private static final int MONTHS = 3;
    /** ... and this many strikes on each side of the money. */
    private static final int STRIKES_EACH_SIDE = 8;
    private static final int FIRST_OPTION_CONID = 500000001;
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMMyy", Locale.US);
    private static final DateTimeFormatter MONTH_PARSER =
            new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("ddMMMyy").toFormatter(Locale.US);
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd", Locale.US);

    static class Contract {
        final int conid;
        final String symbol;
        final String secType;
        final String exchanges;
        final String listing;
        final String company;
        final double tick;
        final double vol;
        // options only
        final Contract underlying;
        final LocalDate expiry;
        final double strike;
        final boolean call;

        private double m_price;
        private double m_open;
        private double m_high;
        private double m_low;
        private final double m_close;
        private long m_volume;
        /** trading halted (stubs/bulletins.txt): the price stands still */
        volatile boolean halted;

        Contract(int conid, String symbol, String secType, String exchanges, String listing, String company, double tick,
                double vol, double price, Contract underlying, LocalDate expiry, double strike, boolean call) {
            this.conid = conid;
            this.symbol = symbol;
            this.secType = secType;
            this.exchanges = exchanges;
            this.listing = listing;
            this.company = company;
            this.tick = tick;
            this.vol = vol;
            this.underlying = underlying;
            this.expiry = expiry;
            this.strike = strike;
            this.call = call;
            m_price = price;
            m_open = m_high = m_low = m_close = price;
        }

        boolean isOption() {
            return underlying != null;
        }

        String exchange() {
            int i = exchanges.indexOf(';');
            return i < 0 ? exchanges : exchanges.substring(0, i);
        }

        /** A combo's legs (7225); other contracts have none. */
        String description4() {
            return null;
        }

        /** The key the client knows the contract by (7094). */
        String conidEx() {
            return conid + "@" + exchange();
        }

        synchronized double price() { return m_price; }
        synchronized double open() { return m_open; }
        synchronized double high() { return m_high; }
        synchronized double low() { return m_low; }
        synchronized double close() { return m_close; }
        synchronized long volume() { return m_volume; }

        /** The half spread around the last price: one tick, or two basis points when that is more. */
        double halfSpread() {
            return Math.max(tick, round(price() * 0.0002, tick));
        }

        double bid() { return Math.max(0, round(price() - halfSpread(), tick)); }
        double ask() { return round(price() + halfSpread(), tick); }

        synchronized void trade(double price, long size) {
            m_price = price;
            m_high = Math.max(m_high, price);
            m_low = Math.min(m_low, price);
            m_volume += size;
        }

        /** "IBM", or for an option "IBM JAN27 190 Call". */
        String description1() {
            return isOption() ? underlying.symbol : symbol;
        }

        String description2() {
            return isOption() ? month(expiry) + " " + Market.format(strike, underlying.tick) + " " + (call ? "Call" : "Put") : null;
        }

        String decimals() {
            return Integer.toString(Market.decimals(tick));
        }

        String format(double value) {
            return Market.format(value, tick);
        }

        @Override
        public String toString() {
            return isOption() ? description1() + " " + description2() : symbol;
        }
    }

    private final Map<Integer, Contract> m_byConid = new LinkedHashMap<>();
    private final List<Contract> m_underlyings = new ArrayList<>();
    private final Map<String, Contract> m_options = new LinkedHashMap<>();
    private final Random m_random = new Random();
    private int m_nextOptionConid = FIRST_OPTION_CONID;

    static Market load(Path file) throws IOException {
        Market market = new Market();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cols = line.split("\\s+", 9);
            if (cols.length != 9) {
                throw new IOException(file + ": bad line: " + line);
            }
            Contract c = new Contract(Integer.parseInt(cols[0]), cols[1], cols[2], cols[3], cols[4], cols[8],
                    Double.parseDouble(cols[7]), Double.parseDouble(cols[6]), Double.parseDouble(cols[5]), null, null, 0, false);
            market.m_byConid.put(c.conid, c);
            market.m_underlyings.add(c);
        }
        return market;
    }

    /** The contract of "conid", "conid@EXCHANGE" or a combo key's leading conid; null when unknown. */
    synchronized Contract find(String conidEx) {
        if (conidEx == null) {
            return null;
        }
        int end = 0;
        while (end < conidEx.length() && (Character.isDigit(conidEx.charAt(end)) || (end == 0 && conidEx.charAt(0) == '-'))) {
            end++;
        }
        try {
            return m_byConid.get(Integer.parseInt(conidEx.substring(0, end)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Every contract of contracts.txt (no options), for the scanners. */
    synchronized List<Contract> underlyings() {
        return new ArrayList<>(m_underlyings);
    }

    /** Underlyings whose symbol starts with the text, or whose company name has a word starting with it. */
    synchronized List<Contract> search(String text) {
        String t = text.trim().toUpperCase(Locale.US);
        List<Contract> ret = new ArrayList<>();
        if (t.isEmpty()) {
            return ret;
        }
        for (Contract c : m_underlyings) {
            if (c.symbol.startsWith(t) || (" " + c.company.toUpperCase(Locale.US)).contains(" " + t)) {
                ret.add(c);
            }
        }
        return ret;
    }

    /** The option months offered on an underlying, "JAN27;FEB27;MAR27" style: third Fridays still ahead. */
    List<String> months() {
        List<String> ret = new ArrayList<>();
        LocalDate today = LocalDate.now();
        LocalDate month = today.withDayOfMonth(1);
        while (ret.size() < MONTHS) {
            if (thirdFriday(month).isAfter(today)) {
                ret.add(month(month));
            }
            month = month.plusMonths(1);
        }
        return ret;
    }

    /** Strikes around the underlying's price: steps of 1, 5, 10 or 50 by its size. */
    List<String> strikes(Contract under) {
        double price = under.price();
        double step = price < 50 ? 1 : price < 1000 ? 5 : 50;
        double atm = Math.round(price / step) * step;
        List<String> ret = new ArrayList<>();
        for (int i = -STRIKES_EACH_SIDE; i <= STRIKES_EACH_SIDE; i++) {
            ret.add(format(atm + i * step, under.tick));
        }
        return ret;
    }

    /** The option on under for the month ("JAN27") at the strike; made and given a conid on first use. Null for a bad month or strike. */
    synchronized Contract option(Contract under, String month, String strikeText, boolean call) {
        LocalDate expiry = expiry(month);
        double strike;
        try {
            strike = Double.parseDouble(strikeText);
        } catch (NumberFormatException e) {
            return null;
        }
        if (expiry == null) {
            return null;
        }
        String key = under.conid + "|" + expiry + "|" + strike + "|" + call;
        Contract opt = m_options.get(key);
        if (opt == null) {
            opt = new Contract(m_nextOptionConid++, under.symbol, "OPT", "SMART", under.listing, under.company, 0.01, under.vol,
                    optionPrice(under.price(), under.vol, strike, years(expiry), call), under, expiry, strike, call);
            m_options.put(key, opt);
            m_byConid.put(opt.conid, opt);
        }
        return opt;
    }

    /** The expiry (third Friday) of a month such as "JAN27"; null when the text is no month. */
    static LocalDate expiry(String month) {
        try {
            return thirdFriday(LocalDate.parse("01" + month, MONTH_PARSER));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** One price step of every underlying (lognormal at its volatility), the options follow by Black-Scholes. */
    void move(int seconds) {
        List<Contract> all;
        synchronized (this) {
            all = new ArrayList<>(m_byConid.values());
        }
        double dt = seconds / SECONDS_A_YEAR;
        for (Contract c : all) {
            if (!c.isOption() && !c.halted) {
                double step;
                synchronized (m_random) {
                    step = c.vol * Math.sqrt(dt) * m_random.nextGaussian();
                }
                long size = 100L * (1 + (long) (Math.abs(step) * 1e5));
                c.trade(round(c.price() * Math.exp(step - c.vol * c.vol * dt / 2), c.tick), size);
            }
        }
        for (Contract c : all) {
            if (c.isOption()) {
                c.trade(round(optionPrice(c.underlying.price(), c.vol, c.strike, years(c.expiry), c.call), c.tick), 1);
            }
        }
    }

    /**
     * count bars of barSeconds each ending now: {open, close, high, low, volume} per bar. The path
     * ends at the contract's current price and is drawn backwards with a random generator seeded by
     * the contract and the bar length, so the same chart asked again shows the same past.
     */
    double[][] bars(Contract c, long barSeconds, int count) {
        Random random = new Random(c.conid * 31L + barSeconds);
        double sigma = c.vol * Math.sqrt(barSeconds / (SECONDS_A_YEAR / 4.6));
        double[][] ret = new double[count][];
        double close = c.price();
        for (int i = count - 1; i >= 0; i--) {
            double open = close * Math.exp(-sigma * random.nextGaussian());
            double high = Math.max(open, close) * (1 + Math.abs(random.nextGaussian()) * sigma / 3);
            double low = Math.min(open, close) * (1 - Math.abs(random.nextGaussian()) * sigma / 3);
            double volume = 1000 + random.nextInt(9000);
            ret[i] = new double[] {round(open, c.tick), round(close, c.tick), round(high, c.tick), round(low, c.tick), volume};
            close = open;
        }
        return ret;
    }

    static double optionPrice(double spot, double vol, double strike, double years, boolean call) {
        if (years <= 0) {
            return Math.max(0, call ? spot - strike : strike - spot);
        }
        double sd = vol * Math.sqrt(years);
        double d1 = (Math.log(spot / strike) + (RATE + vol * vol / 2) * years) / sd;
        double d2 = d1 - sd;
        double disc = strike * Math.exp(-RATE * years);
        return call ? spot * cnd(d1) - disc * cnd(d2) : disc * cnd(-d2) - spot * cnd(-d1);
    }

    /** The standard normal distribution (Abramowitz and Stegun 26.2.17). */
    private static double cnd(double x) {
        double k = 1 / (1 + 0.2316419 * Math.abs(x));
        double poly = k * (0.319381530 + k * (-0.356563782 + k * (1.781477937 + k * (-1.821255978 + k * 1.330274429))));
        double ret = 1 - Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI) * poly;
        return x < 0 ? 1 - ret : ret;
    }

    private static double years(LocalDate expiry) {
        return Math.max(0, (expiry.toEpochDay() - LocalDate.now().toEpochDay()) / 365.0);
    }

    private static LocalDate thirdFriday(LocalDate month) {
        return month.with(TemporalAdjusters.dayOfWeekInMonth(3, DayOfWeek.FRIDAY));
    }

    static String month(LocalDate date) {
        return date.format(MONTH).toUpperCase(Locale.US);
    }

    static String day(LocalDate date) {
        return date.format(DAY);
    }

    static double round(double value, double tick) {
        return Math.round(value / tick) * tick;
    }

    static int decimals(double tick) {
        int d = 0;
        while (d < 6 && Math.abs(tick * Math.pow(10, d) - Math.round(tick * Math.pow(10, d))) > 1e-9) {
            d++;
        }
        return Math.max(2, d);
    }

    static String format(double value, double tick) {
        return String.format(Locale.US, "%." + decimals(tick) + "f", value);
    }
}
