// Stand-in for the trading server, which can't be had here: the probability lab replies the pdf/*
// classes of the client parse, computed from stubs/underlyings.txt and what
// the client sends.
package branelia.stubs;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ProbLab {

    /** control/AllowedFeatures.ALLOW_PDF */
    static final long FEATURE = 4096;

    /** Error codes sent in 7014 with a 58 text. */
    static final int BAD_SYMBOL = 200;
    static final int BAD_EXPIRY = 201;
    static final int NO_CHART = 202;
    static final int BAD_STRATEGY = 203;
    static final int BAD_REQUEST = 204;
    static final int NOT_PERMITTED = 205;

    /** Tag 9808: densities travel as integers, times 10^MULTIPLIER. */
    private static final int MULTIPLIER = 6;
    private static final int CONTRACT = 100;
    private static final int BARS = 40;
    private static final int MAX_STRIKES = 15;
    private static final int MAX_ROWS = 10;
    private static final double NEUTRAL_DELTA = 20;
    private static final double TRADING_YEAR_SECONDS = 252 * 6.5 * 3600;
    private static final DateTimeFormatter EXPIRY_FORMAT = DateTimeFormatter.ofPattern("MMM dd ''yy", Locale.US);
    private static final Pattern LEG = Pattern.compile("([+-][1-9][0-9]*)(S|[CP]([0-9]+(\\.[0-9]+)?))");
    private static final String STRATEGY_HEADER = "PS_STRATEGY|PS_EXPECTED_PROFIT|PS_SHARPE_RATIO|PS_PRICE|PS_PROBPROFIT"
            + "|PS_MAXIMUM_RETURN|PS_MAXIMUM_PCT_RETURN|PS_PROBMAXPROFIT|PS_MAXIMUM_LOSS|PS_MAXIMUM_PCT_LOSS|PS_PROBMAXLOSS"
            + "|PS_MARGIN_IMPACT|PS_DELTA|PS_RETURN_RISK|PS_BREAK_EVEN";
    private static final String DETAILS_HEADER = "PD_ACTION|PD_RATIO|PD_EXPIRY|PD_STRIKE|PD_TYPE|PD_DELTA|PD_BID_ASK|PD_SIZE|PD_DATA_INDICATOR";
    private static final String HEADER_ID = "-1";
    private static final String TOTAL_ID = "-2";

    private static final class Underlying {
        private final String m_symbol;
        private final double m_close;
        private final double m_vol;
        private final int[] m_days;
        private final boolean m_stock;
        private double m_price;

        Underlying(String symbol, double close, double vol, int[] days, boolean stock) {
            m_symbol = symbol;
            m_close = close;
            m_price = close;
            m_vol = vol;
            m_days = days;
            m_stock = stock;
        }
    }

    private static final class Expiry {
        private final LocalDate m_date;
        private final String m_text;
        private final boolean m_regular;

        Expiry(LocalDate date) {
            m_date = date;
            m_text = EXPIRY_FORMAT.format(date);
            // monthly expiries fall on the third Friday
            m_regular = date.getDayOfMonth() >= 15 && date.getDayOfMonth() <= 21;
        }
    }

    /** The market-implied distribution of one underlying at one expiry, over bars of one width. */
    private static final class Grid {
        private double m_forward;
        private double m_vol;
        private double m_years;
        private double m_width;
        private double[] m_strikes;
        private double[] m_market;
        private double m_cumStart;
    }

    private static final class Leg {
        private final int m_qty;
        /** 'C' call, 'P' put, 'S' stock (100 shares a unit) */
        private final char m_right;
        private final double m_strike;

        Leg(int qty, char right, double strike) {
            m_qty = qty;
            m_right = right;
            m_strike = strike;
        }

        double value(double price) {
            return m_right == 'C' ? Math.max(price - m_strike, 0) : m_right == 'P' ? Math.max(m_strike - price, 0) : price;
        }
    }

    /** Probability lab state of one session. */
    static final class Lab {
        private volatile String m_symbol;
        private Expiry m_expiry;
        private Grid m_grid;
        /** the user's forecast over the grid bars; null while it is the market's */
        private double[] m_custom;
        private double m_customCumStart;
        private double m_customForward;
        private double m_customVol;

        String symbol() {
            return m_symbol;
        }

        void clear() {
            m_symbol = null;
            m_expiry = null;
            m_grid = null;
            m_custom = null;
        }
    }

    private final Map<String, Underlying> m_table = new LinkedHashMap<>();
    private final Random m_random = new Random();

    /** One underlying a line: symbol price volatility expiries [STK|IND]; expiries in days ahead, comma separated. */
    static ProbLab load(Path file) throws IOException {
        ProbLab lab = new ProbLab();
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cols = line.split("\\s+");
            if (cols.length != 4 && cols.length != 5) {
                throw new IOException(file + ":" + (i + 1) + ": 4 or 5 columns expected");
            }
            double price = Double.parseDouble(cols[1]);
            double vol = Double.parseDouble(cols[2]);
            int[] days = Arrays.stream(cols[3].split(",")).mapToInt(Integer::parseInt).sorted().toArray();
            if (price <= 0 || vol <= 0 || days.length == 0 || days[0] < 0) {
                throw new IOException(file + ":" + (i + 1) + ": price, volatility and expiries must be positive");
            }
            boolean stock = cols.length == 4 || cols[4].equals("STK");
            String symbol = cols[0].toUpperCase(Locale.US);
            lab.m_table.put(symbol, new Underlying(symbol, price, vol, days, stock));
        }
        return lab;
    }

    /** Moves every price one lognormal step of the given length in trading time. */
    synchronized void move(double seconds) {
        double dt = seconds / TRADING_YEAR_SECONDS;
        for (Underlying u : m_table.values()) {
            double step = u.m_vol * Math.sqrt(dt) * m_random.nextGaussian() - u.m_vol * u.m_vol * dt / 2;
            u.m_price = Math.max(0.01, round(u.m_price * Math.exp(step), 2));
        }
    }

    /** PR push: 31 last, 82 change, 83 change percent, 6509 market data availability. */
    synchronized Fix.Msg marketUpdate(String symbol, String availability) {
        Underlying u = m_table.get(symbol);
        double change = u.m_price - u.m_close;
        return new Fix.Msg("PR").add(55, u.m_symbol).add(31, fixed(u.m_price, 2)).add(82, fixed(change, 2))
                .add(83, fixed(change / u.m_close * 100, 2) + "%").add(6509, availability);
    }

    private synchronized double price(Underlying u) {
        return u.m_price;
    }

    /** The reply to one probability lab request; null when none is due. */
    Fix.Msg handle(Lab lab, Fix.Msg req, boolean permitted) {
        if (!permitted) {
            return error(req, NOT_PERMITTED, "The probability lab is not enabled for this user");
        }
        switch (req.type()) {
            case "PU":
                return contractChange(lab, req);
            case "PM":
                return marketPdf(lab, req);
            case "PC":
                return customPdf(lab, req);
            case "PS":
                return strategies(lab, req);
            case "PD":
                return details(lab, req);
            case "PP":
                return performance(lab, req);
            default:
                return null;
        }
    }

    private Fix.Msg contractChange(Lab lab, Fix.Msg req) {
        lab.clear();
        String entered = req.get(55);
        if (entered == null) {
            // PdfManager.unsubcribe: an empty symbol ends the subscription
            return null;
        }
        Underlying u = m_table.get(entered.trim().toUpperCase(Locale.US));
        if (u == null) {
            return error(req, BAD_SYMBOL, "No underlying found for symbol " + entered);
        }
        lab.m_symbol = u.m_symbol;
        List<Expiry> expiries = expiries(u);
        LocalDate today = LocalDate.now();
        int dflt = expiries.size() - 1;
        for (int i = expiries.size() - 1; i >= 0; i--) {
            if (ChronoUnit.DAYS.between(today, expiries.get(i).m_date) >= 28) {
                dflt = i;
            }
        }
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < expiries.size(); i++) {
            Expiry e = expiries.get(i);
            String flags = (e.m_regular ? "r" : "") + (i == dflt ? "d" : "");
            list.append(i > 0 ? "," : "").append(e.m_text).append(flags.isEmpty() ? "" : "#" + flags);
        }
        return new Fix.Msg(req.type()).add(320, req.get(320)).add(55, u.m_symbol).add(9820, entered)
                .add(9801, list).add(9821, "stock=" + u.m_stock);
    }

    private Fix.Msg marketPdf(Lab lab, Fix.Msg req) {
        String symbol = req.get(55);
        Underlying u = symbol == null ? null : m_table.get(symbol.toUpperCase(Locale.US));
        if (u == null) {
            lab.clear();
            return error(req, BAD_SYMBOL, "No underlying found for symbol " + symbol);
        }
        Expiry expiry = null;
        for (Expiry e : expiries(u)) {
            if (e.m_text.equalsIgnoreCase(req.get(6073))) {
                expiry = e;
            }
        }
        if (expiry == null) {
            return error(req, BAD_EXPIRY, "No expiry " + req.get(6073) + " for " + u.m_symbol);
        }
        long days = Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), expiry.m_date));
        lab.m_symbol = u.m_symbol;
        lab.m_expiry = expiry;
        lab.m_grid = grid(price(u), u.m_vol, (days + 0.5) / 365);
        lab.m_custom = null;
        return chartReply(lab, req);
    }

    private Fix.Msg customPdf(Lab lab, Fix.Msg req) {
        if (lab.m_grid == null) {
            return error(req, NO_CHART, "Request the market PDF first");
        }
        String data = req.get(9809);
        String err = data == null ? "No modification" : modify(lab, data);
        if (err != null) {
            return error(req, BAD_REQUEST, err);
        }
        return chartReply(lab, req);
    }

    /**
     * PdfChartUserChanges: "reset", "vol:V" (forecast volatility), "shift:S" (forecast price =
     * market forward + S), both joined by '|', or "bar:K#D" (density D for the bar at strike K,
     * the other bars scaled so the total stays).
     */
    private static String modify(Lab lab, String data) {
        Grid g = lab.m_grid;
        if (data.equals("reset")) {
            lab.m_custom = null;
            return null;
        }
        Double vol = null;
        Double shift = null;
        Double barStrike = null;
        Double barDensity = null;
        try {
            for (String part : data.split("\\|")) {
                if (part.startsWith("vol:")) {
                    vol = Double.valueOf(part.substring(4));
                } else if (part.startsWith("shift:")) {
                    shift = Double.valueOf(part.substring(6));
                } else if (part.startsWith("bar:") && part.indexOf('#') > 4) {
                    barStrike = Double.valueOf(part.substring(4, part.indexOf('#')));
                    barDensity = Double.valueOf(part.substring(part.indexOf('#') + 1));
                } else {
                    return "Unknown PDF modification " + part;
                }
            }
        } catch (NumberFormatException e) {
            return "Bad number in PDF modification " + data;
        }
        if (vol != null || shift != null) {
            double v = vol != null ? vol : lab.m_custom != null ? lab.m_customVol : g.m_vol;
            double forward = g.m_forward + (shift != null ? shift : lab.m_custom != null ? lab.m_customForward - g.m_forward : 0);
            if (v <= 0 || forward <= 0) {
                return "Forecast price and volatility must be positive";
            }
            lab.m_custom = lognormal(g.m_strikes, g.m_width, forward, v, g.m_years);
            lab.m_customCumStart = lognormalCdf(g.m_strikes[0] - g.m_width / 2, forward, v, g.m_years);
            lab.m_customForward = forward;
            lab.m_customVol = v;
        }
        if (barStrike != null) {
            if (barDensity < 0) {
                return "Probability must not be negative";
            }
            double[] p = lab.m_custom != null ? lab.m_custom.clone() : g.m_market.clone();
            double cumStart = lab.m_custom != null ? lab.m_customCumStart : g.m_cumStart;
            int bar = 0;
            for (int i = 1; i < g.m_strikes.length; i++) {
                if (Math.abs(g.m_strikes[i] - barStrike) < Math.abs(g.m_strikes[bar] - barStrike)) {
                    bar = i;
                }
            }
            double mass = sum(p);
            double target = Math.min(barDensity * g.m_width, mass);
            double others = mass - p[bar];
            for (int i = 0; i < p.length; i++) {
                if (i != bar && others > 0) {
                    p[i] *= (mass - target) / others;
                }
            }
            p[bar] = target;
            double mean = 0;
            double logMean = 0;
            for (int i = 0; i < p.length; i++) {
                mean += p[i] * g.m_strikes[i] / mass;
                logMean += p[i] * Math.log(g.m_strikes[i]) / mass;
            }
            double logVar = 0;
            for (int i = 0; i < p.length; i++) {
                logVar += p[i] * Math.pow(Math.log(g.m_strikes[i]) - logMean, 2) / mass;
            }
            lab.m_custom = p;
            lab.m_customCumStart = cumStart;
            lab.m_customForward = mean;
            lab.m_customVol = Math.sqrt(logVar / g.m_years);
        }
        return null;
    }

    /** Tags of PdfChartReply; 9807 bars are 'strike|marketPdf|customPdf|cumProbability', space separated. */
    private static Fix.Msg chartReply(Lab lab, Fix.Msg req) {
        Grid g = lab.m_grid;
        double[] forecast = lab.m_custom != null ? lab.m_custom : g.m_market;
        double cum = lab.m_custom != null ? lab.m_customCumStart : g.m_cumStart;
        double scale = Math.pow(10, MULTIPLIER) / g.m_width;
        StringBuilder bars = new StringBuilder();
        for (int i = 0; i < g.m_strikes.length; i++) {
            cum += forecast[i];
            bars.append(i > 0 ? " " : "").append(num(g.m_strikes[i])).append('|').append(Math.round(g.m_market[i] * scale)).append('|');
            if (lab.m_custom != null) {
                bars.append(Math.round(lab.m_custom[i] * scale));
            }
            bars.append('|').append(fixed(Math.min(cum, 1), 4));
        }
        Fix.Msg reply = reply(lab, req).add(9802, num(g.m_width)).add(9803, num(g.m_forward)).add(9804, num(g.m_vol))
                .add(9805, "0.01").add(9806, num(g.m_width / 2)).add(9807, bars).add(9808, MULTIPLIER)
                .add(9819, num(lab.m_custom != null ? lab.m_customCumStart : g.m_cumStart));
        if (lab.m_custom != null) {
            reply.add(9818, num(lab.m_customVol)).add(9817, num(lab.m_customForward));
        }
        return reply;
    }

    private Fix.Msg strategies(Lab lab, Fix.Msg req) {
        if (lab.m_grid == null) {
            return error(req, NO_CHART, "Request the market PDF first");
        }
        Grid g = lab.m_grid;
        boolean deltaNeutral = "1".equals(req.get(9810));
        int maxLegs;
        try {
            maxLegs = Math.max(1, Math.min(4, Integer.parseInt(req.get(9811))));
        } catch (NumberFormatException e) {
            return error(req, BAD_REQUEST, "Bad number of legs " + req.get(9811));
        }
        boolean marketBasis = "1".equals(req.get(9812));
        boolean stock = "1".equals(req.get(9813)) && m_table.get(lab.m_symbol).m_stock;
        double[] forecast = normalized(marketBasis || lab.m_custom == null ? g.m_market : lab.m_custom);
        double[] market = normalized(g.m_market);

        // strikes within 1.5 standard deviations of the forward, at most MAX_STRIKES nearest to it
        double sd = g.m_vol * Math.sqrt(g.m_years);
        List<Double> near = new ArrayList<>();
        for (double k : g.m_strikes) {
            if (Math.abs(Math.log(k / g.m_forward)) <= 1.5 * sd) {
                near.add(k);
            }
        }
        while (near.size() > MAX_STRIKES) {
            boolean dropFirst = g.m_forward - near.get(0) > near.get(near.size() - 1) - g.m_forward;
            near.remove(dropFirst ? 0 : near.size() - 1);
        }
        List<Eval> evals = new ArrayList<>();
        for (List<Leg> legs : candidates(near, maxLegs, stock)) {
            Eval e = evaluate(legs, g, forecast, market);
            if (!deltaNeutral || Math.abs(e.m_delta) <= NEUTRAL_DELTA) {
                evals.add(e);
            }
        }
        evals.sort((a, b) -> a.m_sharpe != b.m_sharpe ? Double.compare(b.m_sharpe, a.m_sharpe) : Double.compare(b.m_expected, a.m_expected));
        Fix.Msg reply = reply(lab, req).add(9814, HEADER_ID).add(9815, STRATEGY_HEADER);
        for (Eval e : evals.subList(0, Math.min(MAX_ROWS, evals.size()))) {
            reply.add(9814, key(e.m_legs)).add(9815, String.join("|", description(lab, e.m_legs), fixed(e.m_expected, 2),
                    fixed(e.m_sharpe, 2), fixed(e.m_cost / CONTRACT, 2), percent(e.m_probProfit), money(e.m_maxGain),
                    ratio(e.m_maxGain, e.m_investment), percent(e.m_probMaxGain), money(e.m_maxLoss),
                    ratio(e.m_maxLoss, e.m_investment), percent(e.m_probMaxLoss), fixed(e.m_margin, 2), fixed(e.m_delta, 2),
                    Double.isInfinite(e.m_maxGain) ? "inf" : e.m_maxLoss > 0 && !Double.isInfinite(e.m_maxLoss) ? fixed(e.m_maxGain / e.m_maxLoss, 2) : "",
                    e.m_breakEvens));
        }
        return reply;
    }

    private Fix.Msg details(Lab lab, Fix.Msg req) {
        if (lab.m_grid == null) {
            return error(req, NO_CHART, "Request the market PDF first");
        }
        List<Leg> legs = parseKey(req.get(9814));
        if (legs == null) {
            return error(req, BAD_STRATEGY, "Unknown strategy " + req.get(9814));
        }
        Grid g = lab.m_grid;
        double[] market = normalized(g.m_market);
        Fix.Msg reply = reply(lab, req).add(9814, HEADER_ID).add(9815, DETAILS_HEADER);
        double bid = 0;
        double ask = 0;
        double delta = 0;
        for (int i = 0; i < legs.size(); i++) {
            Leg leg = legs.get(i);
            double mid = 0;
            for (int j = 0; j < market.length; j++) {
                mid += market[j] * leg.value(g.m_strikes[j]);
            }
            double spread = Math.max(0.01, mid * 0.01);
            double legBid = round(Math.max(0, mid - spread / 2), 2);
            double legAsk = round(mid + spread / 2, 2);
            double legDelta = greek(leg, g.m_forward, g, 2);
            String action = leg.m_qty > 0 ? "Buy" : "Sell";
            String quote = fixed(legBid, 2) + " x " + fixed(legAsk, 2);
            if (leg.m_right == 'S') {
                reply.add(9814, i).add(9815, String.join("|", action, Integer.toString(Math.abs(leg.m_qty) * CONTRACT),
                        lab.m_symbol + " Stock#colspan:3", fixed(legDelta, 2), quote));
            } else {
                reply.add(9814, i).add(9815, String.join("|", action, Integer.toString(Math.abs(leg.m_qty)), lab.m_expiry.m_text,
                        num(leg.m_strike), leg.m_right == 'C' ? "Call" : "Put", fixed(legDelta, 2), quote));
            }
            bid += leg.m_qty * (leg.m_qty > 0 ? legBid : legAsk);
            ask += leg.m_qty * (leg.m_qty > 0 ? legAsk : legBid);
            delta += leg.m_qty * CONTRACT * legDelta;
        }
        return reply.add(9814, TOTAL_ID).add(9815, String.join("|", "Total#colspan:5", fixed(delta, 2), fixed(bid, 2) + " x " + fixed(ask, 2)));
    }

    /** PdfPerformanceReply: 9815 = points 'price#value' joined by '|' over the chart's strikes. */
    private Fix.Msg performance(Lab lab, Fix.Msg req) {
        if (lab.m_grid == null) {
            return error(req, NO_CHART, "Request the market PDF first");
        }
        String date = req.get(6073);
        if (date != null && !date.equalsIgnoreCase(lab.m_expiry.m_text)) {
            return error(req, BAD_EXPIRY, "Performance is computed at the chart's expiry " + lab.m_expiry.m_text);
        }
        String ids = req.get(9814);
        List<Leg> legs = new ArrayList<>();
        for (String id : ids == null ? new String[] {""} : ids.split(",")) {
            List<Leg> strategy = parseKey(id);
            if (strategy == null) {
                return error(req, BAD_STRATEGY, "Unknown strategy " + id);
            }
            legs.addAll(strategy);
        }
        String scanner = req.get(9816);
        int type = scanner != null && scanner.matches("[1-6]") ? Integer.parseInt(scanner) : 0;
        if (type == 0) {
            return error(req, BAD_REQUEST, "Unknown performance type " + scanner);
        }
        Grid g = lab.m_grid;
        double cost = cost(legs, g, normalized(g.m_market));
        StringBuilder points = new StringBuilder();
        for (int i = 0; i < g.m_strikes.length; i++) {
            double price = g.m_strikes[i];
            double value = 0;
            for (Leg leg : legs) {
                value += leg.m_qty * CONTRACT * (type == 1 ? leg.value(price) : greek(leg, price, g, type));
            }
            if (type == 1) {
                value -= cost;
            }
            points.append(i > 0 ? "|" : "").append(num(price)).append('#').append(num(round(value, 4)));
        }
        return reply(lab, req).add(9814, ids).add(9816, scanner).add(9815, points);
    }

    // ---------------------------------------------------------------------------------------------

    private static final class Eval {
        private List<Leg> m_legs;
        private double m_cost;
        private double m_expected;
        private double m_sharpe;
        private double m_probProfit;
        private double m_maxGain;
        private double m_maxLoss;
        private double m_probMaxGain;
        private double m_probMaxLoss;
        private double m_investment;
        private double m_margin;
        private double m_delta;
        private String m_breakEvens;
    }

    /** Prices at the market distribution, profit at the forecast, both per strategy unit (100 shares). */
    private static Eval evaluate(List<Leg> legs, Grid g, double[] forecast, double[] market) {
        Eval e = new Eval();
        e.m_legs = legs;
        e.m_cost = cost(legs, g, market);
        double[] pnl = new double[g.m_strikes.length];
        for (int i = 0; i < pnl.length; i++) {
            pnl[i] = payoff(legs, g.m_strikes[i]) - e.m_cost;
            e.m_expected += forecast[i] * pnl[i];
            e.m_probProfit += pnl[i] > 0 ? forecast[i] : 0;
        }
        double var = 0;
        for (int i = 0; i < pnl.length; i++) {
            var += forecast[i] * Math.pow(pnl[i] - e.m_expected, 2);
        }
        e.m_sharpe = var > 0 ? e.m_expected / Math.sqrt(var) : 0;

        // the profit is piecewise linear in the price, with kinks at the strikes
        List<Double> points = new ArrayList<>();
        points.add(0.0);
        double slope = 0;
        for (Leg leg : legs) {
            if (leg.m_right != 'S' && !points.contains(leg.m_strike)) {
                points.add(leg.m_strike);
            }
            slope += leg.m_right == 'P' ? 0 : leg.m_qty * CONTRACT;
        }
        points.sort(null);
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        List<String> breakEvens = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            double x0 = points.get(i);
            double p0 = payoff(legs, x0) - e.m_cost;
            max = Math.max(max, p0);
            min = Math.min(min, p0);
            if (Math.abs(p0) < 1e-9 && x0 > 0) {
                breakEvens.add(fixed(x0, 2));
            }
            if (i + 1 < points.size()) {
                double x1 = points.get(i + 1);
                double p1 = payoff(legs, x1) - e.m_cost;
                if (p0 * p1 < 0) {
                    breakEvens.add(fixed(x0 + (x1 - x0) * p0 / (p0 - p1), 2));
                }
            } else if (slope != 0 && p0 * slope < 0) {
                breakEvens.add(fixed(x0 - p0 / slope, 2));
            }
        }
        e.m_maxGain = slope > 0 ? Double.POSITIVE_INFINITY : max;
        e.m_maxLoss = slope < 0 ? Double.POSITIVE_INFINITY : Math.max(0, -min);
        for (int i = 0; i < pnl.length; i++) {
            e.m_probMaxGain += !Double.isInfinite(e.m_maxGain) && pnl[i] >= e.m_maxGain - 0.01 ? forecast[i] : 0;
            e.m_probMaxLoss += !Double.isInfinite(e.m_maxLoss) && pnl[i] <= -e.m_maxLoss + 0.01 ? forecast[i] : 0;
        }
        e.m_investment = e.m_cost > 0 ? e.m_cost : Double.isInfinite(e.m_maxLoss) ? 0 : e.m_maxLoss;
        e.m_margin = Double.isInfinite(e.m_maxLoss) ? 0.2 * g.m_forward * Math.abs(slope) : Math.max(0, e.m_maxLoss - Math.max(e.m_cost, 0));
        for (Leg leg : legs) {
            e.m_delta += leg.m_qty * CONTRACT * greek(leg, g.m_forward, g, 2);
        }
        e.m_breakEvens = String.join(", ", breakEvens);
        return e;
    }

    private static List<List<Leg>> candidates(List<Double> k, int maxLegs, boolean stock) {
        List<List<Leg>> ret = new ArrayList<>();
        int n = k.size();
        for (int i = 0; i < n; i++) {
            for (int sign = -1; sign <= 1; sign += 2) {
                ret.add(legs(sign, 'C', k.get(i)));
                ret.add(legs(sign, 'P', k.get(i)));
                if (maxLegs >= 2) {
                    // straddles, covered calls and protective puts
                    ret.add(legs(sign, 'C', k.get(i), sign, 'P', k.get(i)));
                    if (stock) {
                        ret.add(legs(sign, 'S', 0, -sign, 'C', k.get(i)));
                        ret.add(legs(sign, 'S', 0, sign, 'P', k.get(i)));
                    }
                }
                for (int j = i + 1; j < n && j <= i + 4 && maxLegs >= 2; j++) {
                    // verticals and strangles
                    ret.add(legs(sign, 'C', k.get(i), -sign, 'C', k.get(j)));
                    ret.add(legs(sign, 'P', k.get(i), -sign, 'P', k.get(j)));
                    ret.add(legs(sign, 'P', k.get(i), sign, 'C', k.get(j)));
                }
                for (int d = 1; d <= 3 && i + 2 * d < n && maxLegs >= 3; d++) {
                    // butterflies
                    ret.add(legs(sign, 'C', k.get(i), -2 * sign, 'C', k.get(i + d), sign, 'C', k.get(i + 2 * d)));
                }
                for (int d = 1; d <= 2 && maxLegs >= 4; d++) {
                    for (int gap = 0; gap <= 3 && i + 2 * d + gap < n; gap++) {
                        // iron condors, iron butterflies at gap 0
                        ret.add(legs(sign, 'P', k.get(i), -sign, 'P', k.get(i + d), -sign, 'C', k.get(i + d + gap),
                                sign, 'C', k.get(i + 2 * d + gap)));
                    }
                }
            }
            if (stock && maxLegs >= 3 && i + 1 < n) {
                // collar
                ret.add(legs(1, 'S', 0, 1, 'P', k.get(i), -1, 'C', k.get(i + 1)));
            }
        }
        if (stock) {
            ret.add(legs(1, 'S', 0));
            ret.add(legs(-1, 'S', 0));
        }
        return ret;
    }

    /** (qty, right, strike) triples */
    private static List<Leg> legs(Object... spec) {
        List<Leg> ret = new ArrayList<>();
        for (int i = 0; i < spec.length; i += 3) {
            ret.add(new Leg((Integer) spec[i], (Character) spec[i + 1], ((Number) spec[i + 2]).doubleValue()));
        }
        return ret;
    }

    /** The row id: legs like "+1C105" or "-1S" joined by '_'; PD and PP send it back. */
    private static String key(List<Leg> legs) {
        StringBuilder sb = new StringBuilder();
        for (Leg leg : legs) {
            sb.append(sb.length() > 0 ? "_" : "").append(leg.m_qty > 0 ? "+" : "").append(leg.m_qty).append(leg.m_right);
            if (leg.m_right != 'S') {
                sb.append(num(leg.m_strike));
            }
        }
        return sb.toString();
    }

    private static List<Leg> parseKey(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        List<Leg> ret = new ArrayList<>();
        for (String part : key.split("_")) {
            Matcher m = LEG.matcher(part);
            if (!m.matches()) {
                return null;
            }
            char right = m.group(2).charAt(0);
            ret.add(new Leg(Integer.parseInt(m.group(1)), right, right == 'S' ? 0 : Double.parseDouble(m.group(3))));
        }
        return ret;
    }

    private static String description(Lab lab, List<Leg> legs) {
        StringBuilder sb = new StringBuilder(lab.m_expiry.m_text);
        for (Leg leg : legs) {
            sb.append(' ').append(leg.m_qty > 0 ? '+' : '-').append(Math.abs(leg.m_qty) > 1 ? Math.abs(leg.m_qty) + "x " : "");
            sb.append(leg.m_right == 'S' ? (Math.abs(leg.m_qty) * CONTRACT) + " " + lab.m_symbol
                    : num(leg.m_strike) + (leg.m_right == 'C' ? " Call" : " Put"));
        }
        return sb.toString();
    }

    private static double payoff(List<Leg> legs, double price) {
        double ret = 0;
        for (Leg leg : legs) {
            ret += leg.m_qty * CONTRACT * leg.value(price);
        }
        return ret;
    }

    private static double cost(List<Leg> legs, Grid g, double[] market) {
        double ret = 0;
        for (int i = 0; i < market.length; i++) {
            ret += market[i] * payoff(legs, g.m_strikes[i]);
        }
        return ret;
    }

    /** Black-Scholes greeks at zero rates, per share: 2 delta, 3 gamma, 4 vega, 5 theta (a day), 6 rho. */
    private static double greek(Leg leg, double price, Grid g, int type) {
        if (leg.m_right == 'S') {
            return type == 2 ? 1 : 0;
        }
        double sd = g.m_vol * Math.sqrt(g.m_years);
        double d1 = (Math.log(price / leg.m_strike) + sd * sd / 2) / sd;
        double d2 = d1 - sd;
        double density = Math.exp(-d1 * d1 / 2) / Math.sqrt(2 * Math.PI);
        boolean call = leg.m_right == 'C';
        switch (type) {
            case 2:
                return call ? cdf(d1) : cdf(d1) - 1;
            case 3:
                return density / (price * sd);
            case 4:
                return price * density * Math.sqrt(g.m_years) / 100;
            case 5:
                return -price * density * g.m_vol / (2 * Math.sqrt(g.m_years)) / 365;
            default:
                return (call ? leg.m_strike * g.m_years * cdf(d2) : -leg.m_strike * g.m_years * cdf(-d2)) / 100;
        }
    }

    private static List<Expiry> expiries(Underlying u) {
        LocalDate today = LocalDate.now();
        List<Expiry> ret = new ArrayList<>();
        for (int days : u.m_days) {
            LocalDate date = today.plusDays(days).with(TemporalAdjusters.nextOrSame(DayOfWeek.FRIDAY));
            if (ret.isEmpty() || !ret.get(ret.size() - 1).m_date.equals(date)) {
                ret.add(new Expiry(date));
            }
        }
        return ret;
    }

    /** Bars of a "nice" width covering the lognormal distribution to 4 standard deviations. */
    private static Grid grid(double forward, double vol, double years) {
        Grid g = new Grid();
        g.m_forward = forward;
        g.m_vol = vol;
        g.m_years = years;
        double sd = vol * Math.sqrt(years);
        double mu = Math.log(forward) - sd * sd / 2;
        double lo = Math.exp(mu - 4 * sd);
        double hi = Math.exp(mu + 4 * sd);
        double raw = (hi - lo) / BARS;
        double width = Math.pow(10, Math.floor(Math.log10(raw)));
        for (double m : new double[] {1, 2, 2.5, 5, 10}) {
            if (m * width >= raw) {
                width = m * width;
                break;
            }
        }
        long first = Math.max(1, (long) Math.ceil(lo / width));
        long last = Math.max(first, (long) Math.floor(hi / width));
        g.m_width = round(width, 6);
        g.m_strikes = new double[(int) (last - first + 1)];
        for (int i = 0; i < g.m_strikes.length; i++) {
            g.m_strikes[i] = round((first + i) * width, 6);
        }
        g.m_market = lognormal(g.m_strikes, g.m_width, forward, vol, years);
        g.m_cumStart = lognormalCdf(g.m_strikes[0] - g.m_width / 2, forward, vol, years);
        return g;
    }

    private static double[] lognormal(double[] strikes, double width, double forward, double vol, double years) {
        double[] p = new double[strikes.length];
        for (int i = 0; i < p.length; i++) {
            p[i] = lognormalCdf(strikes[i] + width / 2, forward, vol, years) - lognormalCdf(strikes[i] - width / 2, forward, vol, years);
        }
        return p;
    }

    private static double lognormalCdf(double x, double forward, double vol, double years) {
        double sd = vol * Math.sqrt(years);
        return x <= 0 ? 0 : cdf((Math.log(x / forward) + sd * sd / 2) / sd);
    }

    /** Standard normal distribution function (complementary error function, fractional error < 1.2e-7). */
    private static double cdf(double x) {
        double z = Math.abs(x) / Math.sqrt(2);
        double t = 1 / (1 + 0.5 * z);
        double erfc = t * Math.exp(-z * z - 1.26551223 + t * (1.00002368 + t * (0.37409196 + t * (0.09678418 + t * (-0.18628806
                + t * (0.27886807 + t * (-1.13520398 + t * (1.48851587 + t * (-0.82215223 + t * 0.17087277)))))))));
        return x >= 0 ? 1 - erfc / 2 : erfc / 2;
    }

    private static double sum(double[] p) {
        double ret = 0;
        for (double v : p) {
            ret += v;
        }
        return ret;
    }

    private static double[] normalized(double[] p) {
        double mass = sum(p);
        double[] ret = new double[p.length];
        for (int i = 0; i < p.length; i++) {
            ret[i] = p[i] / mass;
        }
        return ret;
    }

    /** Every non-error reply carries the symbol and, except PR, the expiry (PdfManager.checkKeysMismatch). */
    private static Fix.Msg reply(Lab lab, Fix.Msg req) {
        String expiry = "PP".equals(req.type()) && req.has(6073) ? req.get(6073) : lab.m_expiry.m_text;
        return new Fix.Msg(req.type()).add(320, req.get(320)).add(55, lab.m_symbol).add(6073, expiry);
    }

    /** BaseOkFailCommand takes 7000=0 or any 7014 as a failure with the 58 text; 9814 lets a row find its error. */
    private static Fix.Msg error(Fix.Msg req, int code, String text) {
        return new Fix.Msg(req.type()).add(320, req.get(320)).add(7000, "0").add(7014, code).add(58, text).add(9814, req.get(9814));
    }

    private static double round(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    /** Plain decimal, at most 6 decimals, no trailing zeros: what Double.valueOf and NumberFormat parse. */
    private static String num(double value) {
        String ret = BigDecimal.valueOf(value).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        return ret.equals("-0") ? "0" : ret;
    }

    private static String fixed(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    private static String money(double value) {
        return Double.isInfinite(value) ? "inf" : fixed(value, 2);
    }

    private static String percent(double fraction) {
        return fixed(fraction * 100, 0) + "%";
    }

    private static String ratio(double value, double investment) {
        return Double.isInfinite(value) ? "inf" : investment > 0 ? fixed(value / investment * 100, 0) + "%" : "";
    }
}
