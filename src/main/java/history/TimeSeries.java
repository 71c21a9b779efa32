/*
 * Parses a ';'-terminated list of "close/volume/time" records into three parallel long arrays of
 * equal length. A first pass counts separators to size the arrays, and a second pass tokenizes and
 * fills them by position.
 */
package history;

import utils.StringTokenizer;

public class TimeSeries {

    private static final String DATAPOINTS_SEPARATOR = ";";

    private final long[] m_closeValues;
    private final long[] m_volumeValues;
    private final long[] m_timeValues;

    public long[] closeValues() {
        return m_closeValues;
    }

    public long[] timeValues() {
        return m_timeValues;
    }

    public long[] volumeValues() {
        return m_volumeValues;
    }

    public TimeSeries(String dataPoints) {
        int indx = 0;
        int dataPointsNum = 0;
        // The array size is the number of ';' characters, so every record must end with ';'. For
        // example, "100/5/1000;101/7/1060;" gives 2. A final record without ';' would overrun the
        // arrays.
        while (true) {
            indx = dataPoints.indexOf(DATAPOINTS_SEPARATOR, indx);
            if (indx == -1) break;
            dataPointsNum++;
            indx++;
        }
        m_closeValues = new long[dataPointsNum];
        m_volumeValues = new long[dataPointsNum];
        m_timeValues = new long[dataPointsNum];
        indx = 0;
        StringTokenizer seriesTokens = new StringTokenizer(dataPoints, DATAPOINTS_SEPARATOR);
        while (seriesTokens.hasMoreTokens()) {
            String nextStr = seriesTokens.nextToken();
            // Each record needs two '/' characters: close before the first, volume between them,
            // and time after the second. Each part must parse as a long.
            int indx1 = nextStr.indexOf('/');
            int indx2 = nextStr.indexOf('/', indx1 + 1);

            String close = nextStr.substring(0, indx1);
            m_closeValues[indx] = Long.parseLong(close);

            String volume = nextStr.substring(indx1 + 1, indx2);
            m_volumeValues[indx] = Long.parseLong(volume);

            String time = nextStr.substring(indx2 + 1);
            m_timeValues[indx] = Long.parseLong(time);

            indx++;
        }
    }
}
