// Stand-in for the trading server, which can't be had here: the chart studies it computes. The
// studies configuration goes out as the custom string STUDY_CONFIG (35=S; read
// by chart/StudiesConfigParser), and each study a chart request names (7149 "ID|param=value|...",
// chart/StudySettings.idConfig) comes back with the chart as lines computed from its bars
// (7149 id, then per line 7151 name, 7147 scale, 7148 attributes, 7153 points;
// history/TimeSeriesReplayMessage, history/StudyLineData).
package branelia.stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Studies {

    /** The custom string key of the configuration (chart/StudiesSettings). */
    static final String CONFIG_KEY = "STUDY_CONFIG";
    /** The prices a study can take (custom type PRICE) and their index in Market.bars' {open, close, high, low}. */
    private static final String[] SOURCES = {"Close", "Open", "High", "Low"};
    private static final int[] SOURCE_INDEX = {1, 0, 2, 3};

    /**
     * Sections "#S" (a study: code/name/description/short description, then its parameters
     * code/name/type/defaults by sec type) and "#T" (custom choice types: code/sec type/values).
     * Integer types are I[min;max], decimals D[min;max;format;step]; the short description names
     * parameters between '%'.
     */
    static final String CONFIG = "#S|SMA/" + hex("Simple moving average") + "/"
            + hex("The mean of the last N prices, drawn over the price") + "/SMA(%period%)"
            + "|period/" + hex("Period") + "/I[1;200]/*:20|src/" + hex("Price") + "/PRICE/*:Close"
            + "|#S|EMA/" + hex("Exponential moving average") + "/"
            + hex("A moving average weighting recent prices more: each step adds 2/(N+1) of the gap to the price") + "/EMA(%period%)"
            + "|period/" + hex("Period") + "/I[1;200]/*:12|src/" + hex("Price") + "/PRICE/*:Close"
            + "|#S|BB/" + hex("Bollinger bands") + "/"
            + hex("The simple moving average of the closes, with bands a number of standard deviations above and below it")
            + "/BB(%period%,%dev%)|period/" + hex("Period") + "/I[2;200]/*:20|dev/" + hex("Deviations") + "/D[0.5;5;0.0;0.5]/*:2"
            + "|#T|PRICE/*/" + String.join(";", SOURCES);

    private Studies() {
    }

    /** Custom strings (35=S): each key asked for (7155) answered in an entry that starts with 7000. */
    static void customStrings(Session session, Fix.Msg msg) throws IOException {
        Fix.Msg reply = new Fix.Msg("S").add(320, msg.get(320));
        for (String[] f : msg.fields()) {
            if ("7155".equals(f[0])) {
                if (CONFIG_KEY.equals(f[1])) {
                    reply.add(7000, "1").add(7155, f[1]).add(7156, CONFIG);
                } else {
                    reply.add(7000, "0").add(7155, f[1]).add(58, "No custom string " + f[1]);
                }
            }
        }
        session.send(reply);
    }

    /**
     * The lines of each study the chart request names, computed from its bars ({open, close,
     * high, low, volume}, oldest first): prices times factor, one point a bar, empty before a
     * study has enough bars. A study this server doesn't know is left out.
     */
    static void lines(Fix.Msg request, Fix.Msg reply, double[][] bars, int factor) {
        for (String[] f : request.fields()) {
            if (!"7149".equals(f[0])) {
                continue;
            }
            String[] parts = f[1].split("\\|");
            Map<String, String> params = new HashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq > 0) {
                    params.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
                }
            }
            double[] prices = prices(bars, params.getOrDefault("src", "Close"));
            int period;
            try {
                period = Integer.parseInt(params.getOrDefault("period", "20"));
            } catch (NumberFormatException e) {
                period = 0;
            }
            if (period < 1) {
                StubServer.log("study with a bad period: " + f[1]);
                continue;
            }
            switch (parts[0]) {
                case "SMA":
                    reply.add(7149, f[1]);
                    line(reply, "SMA", "#0050C8", sma(prices, period), factor);
                    break;
                case "EMA":
                    reply.add(7149, f[1]);
                    line(reply, "EMA", "#C86400", ema(prices, period), factor);
                    break;
                case "BB":
                    double dev;
                    try {
                        dev = Double.parseDouble(params.getOrDefault("dev", "2"));
                    } catch (NumberFormatException e) {
                        dev = 2;
                    }
                    double[] middle = sma(prices, period);
                    double[] sd = deviation(prices, middle, period);
                    double[] upper = new double[prices.length];
                    double[] lower = new double[prices.length];
                    for (int i = 0; i < prices.length; i++) {
                        upper[i] = middle[i] + dev * sd[i];
                        lower[i] = middle[i] - dev * sd[i];
                    }
                    reply.add(7149, f[1]);
                    line(reply, "Upper", "#8C1EB4", upper, factor);
                    line(reply, "Middle", "#505050", middle, factor);
                    line(reply, "Lower", "#8C1EB4", lower, factor);
                    break;
                default:
                    StubServer.log("study not served by the stand-in: " + f[1]);
                    break;
            }
        }
    }

    private static double[] prices(double[][] bars, String source) {
        int index = 1;
        for (int i = 0; i < SOURCES.length; i++) {
            if (SOURCES[i].equals(source)) {
                index = SOURCE_INDEX[i];
            }
        }
        double[] ret = new double[bars.length];
        for (int i = 0; i < bars.length; i++) {
            ret[i] = bars[i][index];
        }
        return ret;
    }

    /** Simple moving average; NaN until period prices are in. */
    static double[] sma(double[] prices, int period) {
        double[] ret = new double[prices.length];
        double sum = 0;
        for (int i = 0; i < prices.length; i++) {
            sum += prices[i];
            if (i >= period) {
                sum -= prices[i - period];
            }
            ret[i] = i + 1 >= period ? sum / period : Double.NaN;
        }
        return ret;
    }

    /** Exponential moving average with weight 2/(period+1), started with the simple average of the first period prices. */
    static double[] ema(double[] prices, int period) {
        double[] ret = sma(prices, period);
        double k = 2.0 / (period + 1);
        for (int i = period; i < prices.length; i++) {
            ret[i] = ret[i - 1] + k * (prices[i] - ret[i - 1]);
        }
        return ret;
    }

    /** Standard deviation of the last period prices around their mean. */
    private static double[] deviation(double[] prices, double[] mean, int period) {
        double[] ret = new double[prices.length];
        for (int i = 0; i < prices.length; i++) {
            if (Double.isNaN(mean[i])) {
                ret[i] = Double.NaN;
                continue;
            }
            double sum = 0;
            for (int j = i - period + 1; j <= i; j++) {
                sum += (prices[j] - mean[i]) * (prices[j] - mean[i]);
            }
            ret[i] = Math.sqrt(sum / period);
        }
        return ret;
    }

    /**
     * One line: its points times the factor, ';' separated, an empty point where the study has no
     * value yet. A line with no value at all (fewer bars than its period) is left out, as the
     * client's tokenizer would drop its trailing empty point.
     */
    private static void line(Fix.Msg reply, String name, String color, double[] values, int factor) {
        if (values.length == 0 || Double.isNaN(values[values.length - 1])) {
            return;
        }
        List<String> points = new ArrayList<>();
        for (double value : values) {
            points.add(Double.isNaN(value) ? "" : Long.toString(Math.round(value * factor)));
        }
        reply.add(7151, name).add(7147, factor).add(7148, "COLOR=" + color).add(7153, String.join(";", points));
    }

    /** The configuration's text fields escape its separators as \xHH (utils/StringUtils.unHexEncode). */
    private static String hex(String text) {
        StringBuilder sb = new StringBuilder();
        for (char ch : text.toCharArray()) {
            if ("/|;:%\\".indexOf(ch) >= 0) {
                sb.append(String.format("\\x%02X", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
}
