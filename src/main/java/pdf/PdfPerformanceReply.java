/*
 * Performance reply of type "PP". It reads the strategy id key and the scanner type, then parses
 * the row content into points. findByCode returns null for an unknown scanner code, since it is a
 * HashMap lookup.
 */
package pdf;

import java.util.ArrayList;
import java.util.List;

import messages.MapIntToString;
import messages.tags.FixTags;

import utils.StringTokenizer;
import utils.StringsPairData;

public class PdfPerformanceReply extends PdfBaseReply {
    public static final String TYPE = "PP";
    private final List<PerformancePoint> m_points = new ArrayList<>();
    private final String m_strategiesId;
    private final PdfPerformanceScannerType m_scannerType;

    PdfPerformanceReply(MapIntToString idMap) {
        super(idMap);
        m_strategiesId = FixTags.PDF_ROW_IDENTIFIER.fromStream(idMap);
        m_scannerType = PdfPerformanceScannerType.findByCode(FixTags.PDF_SCANNER_TYPE.fromStream(idMap));
        // Content is a '|'-separated list of "y#x" tokens, split at the first '#'. For example,
        // "10#1.5|12#2.0" gives points (y "10", x "1.5") and (y "12", x "2.0"). A token without
        // '#' makes substring throw.
        StringTokenizer tkn = new StringTokenizer(FixTags.PDF_ROW_CONTENT.fromStream(idMap), "|");
        while (tkn.hasMoreTokens()) {
            String pointStr = tkn.nextToken();
            String y = pointStr.substring(0, pointStr.indexOf("#"));
            String x = pointStr.substring(pointStr.indexOf("#") + 1, pointStr.length());
            m_points.add(new PerformancePoint(y, x));
        }
    }

    public PdfPerformanceScannerType scannerType() {
        return m_scannerType;
    }

    public String strategiesId() {
        return m_strategiesId;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<PerformancePoint> points() {
        return m_points;
    }

    @Override
    public String toString() {
        return "PdfPerformanceDetailsReply [m_scannerType=" + m_scannerType + ", m_strategiesId=" + m_strategiesId
                + ", m_points=" + m_points + "]";
    }

    public static class PerformancePoint extends StringsPairData {
        public String y() {
            return valOne();
        }

        public String x() {
            return valTwo();
        }

        public PerformancePoint(String valOne, String valTwo) {
            super(valOne, valTwo);
        }

        @Override
        public String toString() {
            return "PerformancePoint [y=" + valOne() + ", x=" + valTwo() + "]";
        }
    }
}
