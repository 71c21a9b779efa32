/*
 * Fixed set of six scanner types, each with a caption from CL and a code "1" to "6". The
 * constructor registers each one in ALL by code, so findByCode maps a code from a reply back to
 * its instance.
 */
package pdf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lang.CL;

public class PdfPerformanceScannerType {
    /**
     * Must be declared before the constants. Static initializers run in textual order, and the
     * constructor puts into this map, which would otherwise still be null.
     */
    private static final Map<String, PdfPerformanceScannerType> ALL = new HashMap<>();
    public static final PdfPerformanceScannerType PNL = new PdfPerformanceScannerType(CL.get(CL.PnL), "1");
    public static final PdfPerformanceScannerType DELTA = new PdfPerformanceScannerType(CL.get(CL.DELTA), "2");
    public static final PdfPerformanceScannerType GAMMA = new PdfPerformanceScannerType(CL.get(CL.GAMMA), "3");
    public static final PdfPerformanceScannerType VEGA = new PdfPerformanceScannerType(CL.get(CL.VEGA), "4");
    public static final PdfPerformanceScannerType THETA = new PdfPerformanceScannerType(CL.get(CL.THETA), "5");
    public static final PdfPerformanceScannerType RHO = new PdfPerformanceScannerType(CL.get(CL.RHO), "6");

    public String code() {
        return m_code;
    }

    public String caption() {
        return m_caption;
    }

    private final String m_code;
    private final String m_caption;

    private PdfPerformanceScannerType(String caption, String code) {
        super();
        m_code = code;
        m_caption = caption;
        ALL.put(code, this);
    }

    public static PdfPerformanceScannerType findByCode(String code) {
        return ALL.get(code);
    }

    public static List<PdfPerformanceScannerType> getAll() {
        // Returns a new list in HashMap iteration order, which is not declaration order.
        return new ArrayList<>(ALL.values());
    }
}
