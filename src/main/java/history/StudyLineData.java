/*
 * Parses one study line from a ';'-separated list of integer points and keeps the smallest and
 * largest numeric values. Empty tokens become placeholder points, so positions stay aligned with
 * the series. The attribute string is searched on demand for a colour.
 */
package history;

import utils.ArString;
import utils.ArrayList;
import utils.S;
import utils.StringTokenizer;
import utils.StringUtils;

public final class StudyLineData {
    private static final String COLOR_PREFIX = "COLOR=";

    private final ArrayList/*<Long>*/ m_points = new ArrayList();
    /**
     * The extremes start inverted. If no numeric point is parsed, minValue() stays Long.MAX_VALUE
     * and maxValue() stays Long.MIN_VALUE.
     */
    private long m_minValue = Long.MAX_VALUE;
    private long m_maxValue = Long.MIN_VALUE;
    private final String m_lineName;
    private final Integer m_lineScale;
    private final String m_lineAttributes;

    public StudyLineData(String lineName, String linePoints, Integer lineScale, String lineAttributes) {
        m_lineName = lineName;
        m_lineScale = lineScale;
        m_lineAttributes = lineAttributes;
        StringTokenizer tok = new StringTokenizer(linePoints, ";", true);
        while (tok.hasMoreTokens()) {
            String token = tok.nextToken();
            long val;
            // An empty token is stored as Long.MAX_VALUE to keep its position and is left out of
            // the min/max range. Any other token must parse as a long, or the constructor throws
            // NumberFormatException.
            if (token.length() == 0) {
                val = Long.MAX_VALUE;
            } else {
                val = Long.parseLong(token);
                if (val < m_minValue) m_minValue = val;
                if (val > m_maxValue) m_maxValue = val;
            }
            m_points.add(new Long(val));
        }

        S.debug("StudyLineData["+ m_lineName +"] m_minValue=" + m_minValue + ", m_maxValue=" + m_maxValue + ", m_lineScale=" + m_lineScale + ", m_lineAttributes=" + m_lineAttributes);
    }

    public long minValue() {
        return m_minValue;
    }

    public long maxValue() {
        return m_maxValue;
    }

    public int pointsNum() {
        return m_points.size();
    }

    public String lineName() {
        return m_lineName;
    }

    public Integer lineScale() {
        return m_lineScale;
    }

    /**
     * May return the Long.MAX_VALUE placeholder for an empty slot, so callers need to check for it
     * before plotting.
     */
    public long value(int indx) {
        return (Long) m_points.get(indx);
    }

    /**
     * Scans the '|'-separated attributes and returns the rest of the first one starting with
     * "COLOR=". For example, "WIDTH=2|COLOR=#FF0000" gives "#FF0000". Returns null when there are
     * no attributes or no colour entry.
     */
    public String color() {
        if (m_lineAttributes != null) {
            ArString attributes = StringUtils.stringSplit(m_lineAttributes, "|");
            for (int i = 0; i < attributes.size(); i++) {
                String attribute = attributes.getString(i);
                if (attribute.startsWith(COLOR_PREFIX)) return attribute.substring(COLOR_PREFIX.length());

            }
        }
        return null;
    }
}
