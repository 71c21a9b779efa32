package branelia.activity.pdf;

public class PdfChartData$PdfBar {
    private String strikeText;
    private final String marketPdfText;
    private final String customPdfText;
    private final String cumProbabilityText;
    private final Double marketPdf;
    private final Double customPdf;
    private Double strikeWidth;
    private Double marketPdfAxe;
    private Double customPdfAxe;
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
    public void strikeStr(String str)   { strikeText = str; }
    public void strikeWidth(double sw)  { strikeWidth = sw; }

    /**
     * from is 'strike|marketPdf|customPdf|cumProbability'. Trailing empty fields are kept, so a
     * last field left empty is read as an empty string. Axis values scale
     * by the reference strikeDelta, not the computed bar width. Example: "100|2500||0.4" with
     * delta 1000 and strikeDelta 5 gives marketPdf 2.5, marketPdfAxe 12.5 and a null customPdf.
     */
    public PdfChartData$PdfBar(String from, double delta, double strikeDelta) {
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
     * Parsed lazily and cached. A failed parse leaves null and is retried on the next call. After
     * a successful parse, later strikeStr() changes are not reflected.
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

    private static Double parsePdf(String s, String name, double delta, String from) {
        if (PdfChartData.isNotNull(s)) {
            try {
                Number n = PdfChartData.numberFormat().parse(s);
                // NumberFormat.parse reads the longest numeric prefix, so trailing text is
                // ignored.
                return new Double(n.doubleValue() / delta);
            } catch (Exception ex) {
                PdfChartData.err("error parsing " + name + " '" + s + "; prop='" + from + "'");
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Shows the cached strike, which is null until getStrike() succeeds.
        return "PdfBar[strike=" + this.strikeValue + "; marketPdf=" + this.marketPdfAxe + "; customPdf=" + this.customPdfAxe + "]";
    }
}
