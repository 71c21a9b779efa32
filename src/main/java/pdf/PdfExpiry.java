/*
 * Parses an expiry string of the form "<expiry>#<flags>" into the expiry text and two flags. The
 * "d" flag and the "r" flag are each set when the part after the first '#' contains that letter.
 * The main method prints three sample parses.
 */
package pdf;

public class PdfExpiry {
    private static final String DEFAULT = "d";
    private static final String EXTRA_SEPARATOR = "#";
    private static final String REGULAR = "r";
    private final String m_exp;
    private final boolean m_defaultExp;
    private final boolean m_regular;

    public boolean regular() {
        return m_regular;
    }

    public boolean defaultExp() {
        return m_defaultExp;
    }

    public String expiry() {
        return m_exp;
    }

    PdfExpiry(String data) {
        String[] split = data.split(EXTRA_SEPARATOR);
        m_exp = split[0];
        // For "May 16 '14#rd" the split gives ["May 16 '14", "rd"], so both flags are true. "Apr
        // 25' 14" has no '#', so both flags are false. Only the second piece is searched for
        // flags.
        m_defaultExp = split.length > 1 ? split[1].indexOf(DEFAULT) > -1 : false;
        m_regular = split.length > 1 ? split[1].indexOf(REGULAR) > -1 : false;
    }

    @Override
    public String toString() {
        return "PdfExpiry [m_regular=" + m_regular + ", m_defaultExp=" + m_defaultExp + ", m_exp=" + m_exp + "]";
    }

    public static void main(String[] args) {
        System.out.println(new PdfExpiry("Apr 25' 14").toString());
        System.out.println(new PdfExpiry("May 16 '14#rd").toString());
        System.out.println(new PdfExpiry("Jun 20 '14#r").toString());
    }
}
