/*
 * Probability basis for a strategies request, each with a numeric id.
 */
package pdf;

public enum PdfProbabilityBasis {
    MyForecast(0), MarketImplied(1);

    public int id() {
        return m_id;
    }

    private final int m_id;

    PdfProbabilityBasis(int id) {
        m_id = id;
    }
}
