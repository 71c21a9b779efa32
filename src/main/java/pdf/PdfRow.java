/*
 * Table row used in strategy replies: a row id plus an ordered list of cells, each with a column
 * id, text and a colspan. The reserved ids "-1" and "-2" mark header and total rows, tested by the
 * instance and static isHeader and isTotal methods.
 */
package pdf;

import java.util.List;

import utils.S;

public class PdfRow {
    public static String HEADER_ID = "-1";
    public static String TOTAL_ID = "-2";

    public static class PdfColumnData {
        public static final int DEFAULT_COLSPAN = 1;

        public PdfColumnId id() {
            return m_id;
        }

        public String data() {
            return m_data;
        }

        public int colspan() {
            return m_colspan;
        }

        private final PdfColumnId m_id;
        private final String m_data;
        private final int m_colspan;

        public PdfColumnData(PdfColumnId id, String data) {
            this(id, data, DEFAULT_COLSPAN);
        }

        public PdfColumnData(PdfColumnId id, String data, int colspan) {
            m_id = id;
            m_data = data;
            m_colspan = colspan;
        }

        @Override
        public String toString() {
            // The colspan is appended only when it is above 1. For example, a cell with id X, data
            // "abc" and colspan 2 prints "X:abc s:2".
            return new StringBuilder().append(m_id).append(":").append(m_data).append(
                    m_colspan > 1 ? " s:" + m_colspan : "").toString();
        }
    }

    public String getId() {
        return m_id;
    }

    /**
     * Returns the same list that was passed to the constructor, which stores the reference
     * directly.
     */
    public List<PdfColumnData> getRowData() {
        return m_rowData;
    }

    private final String m_id;
    private final List<PdfColumnData> m_rowData;

    public PdfRow(String id, List<PdfColumnData> rowData) {
        m_id = id;
        m_rowData = rowData;
    }

    /**
     * Linear scan comparing column ids by reference. It returns the first matching cell's data, or
     * null when no cell matches.
     */
    public String getColumnData(PdfColumnId colId) {
        for (PdfColumnData colData : m_rowData) {
            if (colData.id() == colId) {
                return colData.data();
            }
        }
        return null;
    }

    public boolean isHeader() {
        return isHeader(m_id);
    }

    public boolean isTotal() {
        return isTotal(m_id);
    }

    public static boolean isHeader(String id) {
        return S.equals(HEADER_ID, id);
    }

    public static boolean isTotal(String id) {
        return S.equals(TOTAL_ID, id);
    }

    @Override
    public String toString() {
        return new StringBuilder().append("PdfStrategyRow id:").append(isHeader() ? "HEADER" : m_id).append(" data:")
                .append(m_rowData).toString();
    }
}
