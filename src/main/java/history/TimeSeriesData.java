/*
 * Builds chart data from a time-series replay message. It counts data points and annotations,
 * passes them to ChartData.init with the factors and times from the message, and then fills ticks
 * and annotations. The field layout of each data point comes from the key's data format. For
 * example, "%b" expands to open/close/high/low. For daily charts, a width scale shrinks partial
 * trading days.
 */
package history;

import chart.ChartData;
import chart.TickData;
import chart.TimeSeriesKey;

import utils.ArString;
import utils.S;
import utils.StringTokenizer;
import utils.StringUtils;

public class TimeSeriesData extends ChartData {
    private static final String DATA_SERIES_SEPARATOR = ";";
    /**
     * Used as the volume factor when the message carries none.
     */
    private static final int DEF_LOT_SIZE = 100;

    private String[] m_dataTypes;
    private String m_timePeriod;
    private final TimeSeriesKey m_key;

    public TimeSeriesKey key() {
        return m_key;
    }

    public String timePeriod() {
        return m_timePeriod;
    }

    /**
     * m_key must be set before init, because init reads it for the width scale and the chart
     * label.
     */
    public TimeSeriesData(TimeSeriesReplayMessage msg, TimeSeriesKey tsKey) {
        m_key = tsKey;
        init(msg, tsKey.dataFormat());
    }

    public void init(TimeSeriesReplayMessage msg, String dataFormat) {
        int dataPointsCount = dataSeriesCount(msg.dataPoints());
        Integer volumeFactor = msg.volumeFactor();
        // Counts are taken before any tick or annotation is added. An absent bar length is passed
        // as 0.
        super.init(
                dataPointsCount, dataSeriesCount(msg.chartAnnotations()), msg.priceFactor().longValue(),
                volumeFactor == null ? DEF_LOT_SIZE : volumeFactor.intValue(),
                msg.startTime(), msg.barLength() == null ? 0 : msg.barLength().longValue(), widthScaleFactor(msg, m_key, dataPointsCount),
                m_key.getLabelForChart(), msg.priceRule(), msg.studies());
        // m_dataTypes must be built before loadDataPoints, which maps values to types by position.
        initDataStructure(dataFormat);
        loadDataPoints(msg.dataPoints());
        loadChartAnnotations(msg.chartAnnotations());
        m_timePeriod = msg.timePeriod();
    }

    private void initDataStructure(String dataFormat) {
        // Reads from the first '%' up to the next '#', or to the end. For "#%b/%v/%t#a" this is
        // "%b/%v/%t". The format must contain a '%', or substring(-1) throws.
        int index2, index1 = dataFormat.indexOf("%");
        int startIndex = index1;
        index2 = dataFormat.indexOf("#", startIndex);
        if (index2 == -1) index2 = dataFormat.length();
        ArString types = StringUtils.stringSplit(dataFormat.substring(startIndex, index2), "/");
        int length = types.size();
        // One "%b" becomes four entries. For example, [%b,%v,%t] becomes [%o,%c,%h,%l,%v,%t],
        // length 6.
        if (types.contains("%b")) length += 3;//sequence o/c/h/l instead of one %b
        m_dataTypes = new String[length];
        int shift = 0;
        for (int i = 0; i < types.size(); i++) {
            String type = types.getString(i);
            // The expansion writes at i..i+3 and later types are shifted by 3. Only one "%b" is
            // allowed for, since length grew by 3 just once.
            if ("%b".equals(type)) {
                m_dataTypes[i] = "%o";
                m_dataTypes[i + 1] = "%c";
                m_dataTypes[i + 2] = "%h";
                m_dataTypes[i + 3] = "%l";
                shift += 3;
            } else m_dataTypes[i + shift] = type;
        }
    }

    private void loadDataPoints(String dataPoints) {
        if (dataPoints != null) {
            int i = 0;
            StringTokenizer seriesTokens = new StringTokenizer(dataPoints, DATA_SERIES_SEPARATOR);
            while (seriesTokens.hasMoreTokens()) {
                ArString values = StringUtils.stringSplit(seriesTokens.nextToken(), "/");
                // Values are matched to types by position. Extra values are ignored, and missing
                // ones leave their types unset on the tick.
                int count = Math.min(m_dataTypes.length, values.size());
                TickData data = new TickData();
                for (int j = 0; j < count; j++) {
                    data.setData(m_dataTypes[j], Long.parseLong(values.getString(j)));
                }
                addTick(i++, data);
            }
        }
    }

    private void loadChartAnnotations(String chartAnnotations) {
        if (chartAnnotations != null) {
            int i = 0;
            StringTokenizer seriesTokens = new StringTokenizer(chartAnnotations, DATA_SERIES_SEPARATOR);
            while (seriesTokens.hasMoreTokens()) {
                String nextStr = seriesTokens.nextToken();
                int indx1 = nextStr.indexOf('/');
                // The annotation text lies between the first two '/' characters, so it must not
                // contain '/' itself. The time part must parse as a long.
                int indx2 = nextStr.indexOf('/', indx1 + 1);

                String flag = nextStr.substring(0, indx1);
                String text = nextStr.substring(indx1 + 1, indx2);
                String time = nextStr.substring(indx2 + 1);

                addAnnotation(i++, flag, text, Long.parseLong(time));
            }
        }
    }

    /**
     * Counts ';' characters, so each record must be ';'-terminated. A null input gives 0.
     */
    private static int dataSeriesCount(String dataSeries) {
        int dataSeriesNum = 0;
        if (dataSeries != null) {
            int indx = 0;
            while (true) {
                indx = dataSeries.indexOf(DATA_SERIES_SEPARATOR, indx);
                if (indx == -1) break;
                dataSeriesNum++;
                indx++;
            }
        }
        return dataSeriesNum;
    }

    /**
     * Only applies to one-day keys that have both a trading-day duration and a bar length. For
     * example, 390 min is 23400 s; 120 bars of 60 s cover 7200 s, which gives 7200 / 23400 ≈
     * 0.308.
     */
    private static double widthScaleFactor(TimeSeriesReplayMessage msg, TimeSeriesKey tsKey, int dataPointsCount) {
        double ret = 1;
        if (TimePeriod.ONE_DAY.equals(tsKey.timePeriod())) {
            Integer tradingDayDurationObj = msg.tradingDayDuration();
            Long barLengthObj = msg.barLength();
            if (tradingDayDurationObj != null && barLengthObj != null) {
                int tradingDayDurationMin = tradingDayDurationObj.intValue();
                long tradingDayDurationSec = tradingDayDurationMin * TimePeriod.ONE_MIN_IN_SEC;
                long barLengthSec = barLengthObj.longValue();
                long dataPointsLenghtSec = barLengthSec * dataPointsCount;

                S.debug("barLength=" + barLengthObj + ", dataPointsCount=" + dataPointsCount + ", dataPointsLenghtSec=" + dataPointsLenghtSec
                + ", tradingDayDuration=" + tradingDayDurationObj + ", tradingDayDurationSec=" + tradingDayDurationSec + ", key=" + tsKey.key());

                // When the data spans the whole trading day or more, the factor stays 1.
                if (tradingDayDurationSec > dataPointsLenghtSec) ret =  dataPointsLenghtSec / (double) tradingDayDurationSec;
            }
        }
        return ret;
    }
}
