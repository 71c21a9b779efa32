/*
 * Parses a space-separated list of bar records into PdfBar objects and derives what a chart needs
 * from them. Missing strikes are filled by continuing the previous strike step, each bar's width
 * is set from the gap to the next strike, and the minimum and maximum strikes and market densities
 * are collected. Density fields are divided by 10 to the power multiplier and then scaled by the
 * reference strike width to give axis values. Every loop stops early when APdfManager.cancelFlag
 * turns nonzero, which in the constructor truncates the bar array to the bars already parsed.
 */
package branelia.activity.pdf;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;

public class PdfChartData {
    /**
     * The US locale fixes '.' as the decimal separator and ',' as the grouping separator, so
     * "1,250.5" parses to 1250.5. One instance is shared by all bars, and NumberFormat is not
     * synchronized.
     */
    private static final NumberFormat numberFormat = NumberFormat.getInstance( Locale.US);
    static NumberFormat numberFormat() { return numberFormat; }
    /**
     * Source for the fill-in strike pattern: fillEmptyStrikes takes its first characters, so up to
     * 18 fraction digits fit.
     */
    private static final String zeroPattern = "0.000000000000000000";

    /**
     * Reference strike width, also given to the last bar as its width.
     */
    private final double strikeWidth;
    public double refStrikeWidth() { return strikeWidth; }

    private final double volIncrement;
    public double volIncrement() { return volIncrement; }

    private double strikeMax;
    private double strikeMin;
    private double marketPdfMax;
    private double marketPdfMin;
    /**
     * Axis-space extrema, that is, market density multiplied by the reference strike width.
     */
    private double marketPdfAxeMax;
    private double marketPdfAxeMin;
    private final int multiplier;
    private final PdfBar[] bars;

    public PdfBar[] bars() { return bars; }
    public int multiplier() { return multiplier; }

    public double marketPdfMin() { return marketPdfMin; }
    public double marketPdfMax() { return marketPdfMax; }
    public double marketPdfAxeMin() { return marketPdfAxeMin; }
    public double marketPdfAxeMax() { return marketPdfAxeMax; }
    public double strikeMin() { return strikeMin; }
    public double strikeMax() { return strikeMax; }

    /** from - space separated bars, each one 'strike|marketPdf|customPdf|cumProbability' */
    public PdfChartData(String from, int multiplier, double strikeWidth, double volIncrement) {
        this.multiplier = multiplier;
        this.strikeWidth = strikeWidth;
        this.volIncrement = volIncrement;

        // Example: multiplier 4 gives delta 10000, and every density field is divided by it.
        double delta = Math.pow(10, multiplier);

        // Each token must hold at least four '|'-separated fields. A shorter token, including the
        // empty token left by two adjacent spaces, makes PdfBar throw
        // ArrayIndexOutOfBoundsException.
        String[] ss = from.split(" ");

        PdfBar[] parsed = new PdfBar[ss.length];
        String str;

        int i = 0;
        int len = ss.length;

        while (i < len) {
            str = ss[i];
            parsed[i] = new PdfBar( str, delta, strikeWidth);
            i = i + 1;
            // The flag is read after the bar is stored and i is advanced, so i counts the parsed
            // bars when the loop breaks.
            if (APdfManager.cancelFlag != 0) {
                break;
            }
        }
        // Drops the unfilled tail, so bars never holds null entries after a cancel.
        this.bars = i < len ? Arrays.copyOf(parsed, i) : parsed;

        // Strikes are filled first, so that computeRanges, whose getStrike parses strikeText, sees
        // the filled values.
        fillEmptyStrikes(from);
        computeRanges();
    }

    private void computeRanges() {
        int barsLen = this.bars.length;

        PdfBar bar;
        Double strike;
        Double prevStrike;
        Double marketPdf;
        Double marketPdfAxe;

        // Minima start at Double.MAX_VALUE and maxima at 0. When no values are present, the minima
        // stay at MAX_VALUE and the maxima at 0, and a maximum never drops below 0.
        double localMarketPdfAxeMin = Double.MAX_VALUE;
        double localMarketPdfAxeMax = 0;
        double localStrikeMin = Double.MAX_VALUE;
        double localStrikeMax = 0;
        double localMarketPdfMax = 0;
        double localMarketPdfMin = Double.MAX_VALUE;

        int i = 0;
        while (i < barsLen) {
            bar = this.bars[i];
            marketPdf = bar.marketPdf();
            if (marketPdf != null) {
                localMarketPdfMin = Math.min(localMarketPdfMin, marketPdf.doubleValue());
                localMarketPdfMax = Math.max(localMarketPdfMax, marketPdf.doubleValue());
            }

            marketPdfAxe = bar.marketPdfAxe();
            if (marketPdfAxe != null) {
                localMarketPdfAxeMin = Math.min(localMarketPdfAxeMin, marketPdfAxe.doubleValue());
                localMarketPdfAxeMax = Math.max(localMarketPdfAxeMax, marketPdfAxe.doubleValue());
            }

            strike = bar.getStrike();
            if (strike != null) {
                localStrikeMin = Math.min(localStrikeMin, strike.doubleValue());
                localStrikeMax = Math.max(localStrikeMax, strike.doubleValue());

                // Each bar's width is the gap to the next bar's strike. Example: strikes 100, 105
                // and 115 give widths 5 and 10 to the first two bars. A bar followed by a bar with
                // no strike gets no computed width.
                if (i > 0) {
                    prevStrike = this.bars[i - 1].getStrike();
                    if (prevStrike != null)
                        this.bars[i - 1].strikeWidth(strike.doubleValue() - prevStrike.doubleValue());
                }
            }
            i = i + 1;
            if (APdfManager.cancelFlag != 0) {
                break;
            }
        }

        // Set after the loop, so the last bar receives the reference width even when a cancel
        // stopped the loop earlier.
        if (barsLen > 0)
            this.bars[barsLen - 1].strikeWidth(this.strikeWidth);

        this.marketPdfMin = localMarketPdfMin;
        this.marketPdfMax = localMarketPdfMax;

        this.marketPdfAxeMin = localMarketPdfAxeMin;
        this.marketPdfAxeMax = localMarketPdfAxeMax;

        this.strikeMin = localStrikeMin;
        this.strikeMax = localStrikeMax;
    }

    public double getPdfAxeMax() {
        return getPdfAxeMax(bars);
    }

    /**
     * Largest axis value over both market and custom densities, never below 0; bars with neither
     * value contribute nothing.
     */
    public static double getPdfAxeMax(PdfBar[] bars) {
        double res = 0;
        PdfBar bar;

        for (int i = 0, len = bars.length; i < len; i++) {
            bar = bars[i];
            Double marketPdf = bar.marketPdfAxe();
            if (marketPdf != null) {
                res = Math.max(res, marketPdf.doubleValue());
            }

            Double customPdf = bar.customPdfAxe();
            if (customPdf != null) {
                res = Math.max(res, customPdf.doubleValue());
            }

            if (APdfManager.cancelFlag != 0)
                break;
        }
        return res;
    }

    /** fills empty strikes, if any, by continuing the last strike increment */
    public void fillEmptyStrikes(String from) {
        String lastStrike = null;

        String strike;
        PdfBar bar;

        // decimals is the pattern length, and the +2 covers the "0." prefix, so the pattern keeps
        // as many fraction digits as the widest strike. Two decimals give "0.00", and integer
        // strikes use "0".
        int decimals = calcMaxDecimalsInStrikes(this.bars);
        if (decimals == 0)
            decimals = 1;
        else decimals += 2;

        DecimalFormat df = new DecimalFormat( zeroPattern.substring(0, decimals), new DecimalFormatSymbols(Locale.US));

        double strikeIncrement = 0;
        for (int i = 0, len = this.bars.length; i < len; i++) {
            // When there is at least one bar, the first bar is examined even if a cancel is
            // already pending.
            if (i > 0 && APdfManager.cancelFlag != 0)
                break;

            bar = this.bars[i];
            strike = bar.strikeStr();

            // The step is recomputed between each pair of filled strikes, so a gap continues the
            // most recent step. Example: "1.5", "2.0", "", "" become "1.5", "2.0", "2.5", "3.0"
            // with pattern "0.0".
            if (isNotNull(lastStrike) && isNotNull( strike)) {
                Number d1;
                Number d2;
                try {
                    d1 = numberFormat.parse( lastStrike);
                } catch (Exception ex) {
                    err("error parsing lastStrike '" + lastStrike + "'; i='" + i + "'; props='" + from + "'");
                    // A parse failure skips the bar without updating lastStrike, so the next bar
                    // is compared with the older strike.
                    continue;
                }

                try {
                    d2 = numberFormat.parse( strike);
                } catch (Exception ex) {
                    err("error parsing strike '" + strike + "'; i='" + i + "'; props='" + from + "'");
                    continue;
                }
                strikeIncrement = d2.doubleValue() - d1.doubleValue();
            }

            // Empty strikes before any filled one stay empty. A gap after a single strike repeats
            // that strike, because the step is still 0.
            if (isNull(strike) && isNotNull(lastStrike)) {
                Number d1 = null;
                try {
                    d1 = numberFormat.parse(lastStrike);
                } catch (Exception ex) {
                    err("error parsing lastStrike '" + lastStrike + "'; i='" + i + "'; props='" + from + "'");
                    continue;
                }

                // The filled value becomes lastStrike, so a run of empty strikes keeps stepping.
                lastStrike = df.format(d1.doubleValue() + strikeIncrement);
                bar.strikeStr(lastStrike);
                continue;
            }

            lastStrike = strike;
        }
    }

    /**
     * Counts the characters after the first '.' of each non-empty strike and returns the largest
     * count: "12.375" counts 3, "100" counts 0.
     */
    public static int calcMaxDecimalsInStrikes(PdfBar[] bars) {
        final char DOT_SEP = '.';
        int len, dot;
        int res = 0;
        PdfBar bar;

        for (int i = 0, barLen = bars.length; i < barLen; i++) {
            bar = bars[i];
            String strike = bar.strikeStr();

            if (isNotNull(strike)) {
                len = 0;
                dot = strike.indexOf( DOT_SEP);
                if (dot != -1) {
                    len = strike.length() - dot - 1;
                }
                res = Math.max(res, len);
            }
            if (APdfManager.cancelFlag != 0)
                break;
        }
        return res;
    }

    /**
     * Both helpers treat an empty string like null.
     */
    public static boolean isNotNull(String s) { return s != null && s.length() > 0; }
    public static boolean isNull   (String s) { return s == null || s.length() == 0; }

    public static void err(String msg) { Log.e("PdfChartData", msg); }

    /**
     * One parsed bar: the raw text fields as given, the density values divided by delta, their
     * axis values, and a strike parsed on demand.
     */
    public static class PdfBar {
        private String strikeText;
        private final String marketPdfText;
        private final String customPdfText;
        private final String cumProbabilityText;
        private final Double marketPdf;
        private final Double customPdf;
        /**
         * Left unset by the constructor; computeRanges assigns it from the neighbouring strikes.
         */
        private Double strikeWidth;
        private Double marketPdfAxe;
        private Double customPdfAxe;
        /**
         * Cached parse of strikeText, filled on the first successful getStrike.
         */
        private Double strikeValue;

        public String strikeStr()           { return this.strikeText; }
        public String marketPdfStr()        { return this.marketPdfText; }
        public String customPdfStr()        { return this.customPdfText; }
        public String cumProbabilityStr()   { return this.cumProbabilityText; }
        public Double marketPdf()           { return this.marketPdf; }
        public Double marketPdfAxe()        { return this.marketPdfAxe; }
        public Double customPdf()           { return this.customPdf; }
        public Double customPdfAxe()        { return this.customPdfAxe; }
        public Double strikeWidth()         { return this.strikeWidth; }
        /**
         * Replaces only the text; a strike already parsed into strikeValue is kept.
         */
        public void strikeStr(String str)   { strikeText = str; }
        public void strikeWidth(double sw)  { strikeWidth = sw; }

        /**
         * from is 'strike|marketPdf|customPdf|cumProbability'. Trailing empty fields are kept, so a
         * last field left empty is read as an empty string. Axis values scale
         * by the reference strikeDelta, not the computed bar width. Example: "100|2500||0.4" with
         * delta 1000 and strikeDelta 5 gives marketPdf 2.5, marketPdfAxe 12.5 and a null customPdf.
         */
        public PdfBar(String from, double delta, double strikeDelta) {
            String[] data = from.split("\\|", -1);
            this.strikeText = data[0];
            this.marketPdfText = data[1];
            this.customPdfText = data[2];
            this.cumProbabilityText = data[3];
            this.marketPdf = parsePdf(this.marketPdfText, "marketPdf", delta, from);
            if (this.marketPdf != null) {
                this.marketPdfAxe = this.marketPdf.doubleValue() * strikeDelta;
            }
            this.customPdf = parsePdf(this.customPdfText, "customPdf", delta, from);
            if (this.customPdf != null) {
                this.customPdfAxe = this.customPdf.doubleValue() * strikeDelta;
            }
        }

        /**
         * A failed parse leaves strikeValue null, so each later call retries; an empty or
         * unparsable strike yields null.
         */
        public Double getStrike() {
            if (this.strikeValue == null) {
                try {
                    this.strikeValue = PdfChartData.numberFormat().parse(this.strikeText).doubleValue();
                } catch (Exception ex) {
                }
            }
            return this.strikeValue;
        }

        /**
         * Returns null for empty text, and also for text that fails to parse, logging that case;
         * otherwise returns the parsed number divided by delta.
         */
        private static Double parsePdf(String s, String name, double delta, String from) {
            if (PdfChartData.isNotNull(s)) {
                try {
                    Number n = PdfChartData.numberFormat().parse(s);
                    return new Double(n.doubleValue() / delta);
                } catch (Exception ex) {
                    PdfChartData.err("error parsing " + name + " '" + s + "; prop='" + from + "'");
                }
            }
            return null;
        }

        @Override
        public String toString() {
            // Shows the cached strike, which stays null until getStrike has parsed it, and the
            // axis values rather than the raw densities.
            return "PdfBar[strike=" + this.strikeValue + "; marketPdf=" + this.marketPdfAxe + "; customPdf=" + this.customPdfAxe + "]";
        }
    }
}
