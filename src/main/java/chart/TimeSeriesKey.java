/*
 * Identifies one requested time series (contract and exchange, period or bar size, data format,
 * trading-hours flag, studies and FX precision flag) and condenses these into a string key. Every
 * constructor ends with that key either built by createTSCacheKey or, for createCopy, passed in
 * already built. equals and hashCode compare only the string, so two keys match exactly when their
 * strings do, whatever their chart type, indicators or annotations. The public constructors derive
 * the data format from the source price id, chart type, indicators and annotations, except the
 * short forms, which take a ready format string.
 */
package chart;

import contract.ConidEx;

import history.TimeSeriesQueryMessage;

import utils.ArString;
import utils.S;
import utils.StringUtils;

public class TimeSeriesKey {
    private final ConidEx m_conidEx;
    private final String m_dataFormat;
    private final String m_timePeriod;
    private final String m_barSize;
    private final Boolean m_outsideRth;

    /**
     * The studies and the FX precision flag count toward the key; the FX flag has no getter.
     */
    private final ArString m_studies;
    private final Boolean m_fxPrecision;

    private final String m_key;
    private final String[] m_indicators;
    private final String[] m_annotations;
    private final ChartType m_chartType;


    public String key() {
        return m_key;
    }

    public ConidEx conidEx() {
        return m_conidEx;
    }

    public String dataFormat() {
        return m_dataFormat;
    }

    public String timePeriod() {
        return m_timePeriod;
    }

    public String barSize() {
        return m_barSize;
    }

    public Boolean outsideRth() {
        return m_outsideRth;
    }

    public String[] indicators() {
        return m_indicators;
    }

    public String[] annotations() {
        return m_annotations;
    }

    public ChartType chartType() {
        return m_chartType;
    }

    public ArString studies() {
        return m_studies;
    }

    public TimeSeriesKey(ConidEx conidEx, String dataFormat, String timePeriod) {
        this(conidEx, dataFormat, timePeriod, Boolean.FALSE);
    }

    /**
     * This form has no bar size, trading-hours flag or studies, uses a line chart and empty
     * indicator and annotation arrays; the key is built from the fields set above it.
     */
    public TimeSeriesKey(ConidEx conidEx, String dataFormat, String timePeriod, Boolean fxPrecision) {
        m_conidEx = conidEx;
        m_dataFormat = dataFormat;
        m_timePeriod = timePeriod;
        m_barSize = null;
        m_outsideRth = null;
        m_studies = null;
        m_fxPrecision = fxPrecision;
        m_key = createTSCacheKey(m_conidEx, m_dataFormat,
                m_timePeriod, m_barSize, m_outsideRth, m_studies, m_fxPrecision);
        m_indicators = new String[0];
        m_annotations = new String[0];
        m_chartType = ChartType.LINE;
    }

    /**
     * Wraps the string in a new ConidEx and passes null studies.
     */
    public TimeSeriesKey(String conidEx, String sourcePriceId, String timePeriod, String barSize, ChartType chartType, String[] indicators, String[] annotations, Boolean outsideRth) {
        this(new ConidEx(conidEx), sourcePriceId, timePeriod, barSize, chartType, indicators, annotations, (ArString)null, outsideRth);
    }

    public TimeSeriesKey(ConidEx conidEx, String sourcePriceId, String timePeriod, String barSize, ChartType chartType, String[] indicators, String[] annotations, Boolean outsideRth) {
        this(conidEx, sourcePriceId, timePeriod, barSize, chartType,
                indicators, annotations, null, outsideRth, Boolean.FALSE);
    }

    public TimeSeriesKey(ConidEx conidEx, String sourcePriceId, String timePeriod, String barSize, ChartType chartType, String[] indicators, String[] annotations, ArString studies, Boolean outsideRth) {
        this(conidEx, sourcePriceId, timePeriod, barSize, chartType, indicators, annotations, studies, outsideRth, Boolean.FALSE);
    }
    
    public TimeSeriesKey(ConidEx conidEx, String sourcePriceId, String timePeriod, String barSize, ChartType chartType, String[] indicators, String[] annotations, ArString studies, Boolean outsideRth, Boolean fxPrecision) {
        m_conidEx = conidEx;
        // chartType must not be null here, because its key decides the bar-type flag that goes
        // into the data format.
        m_dataFormat = TimeSeriesQueryMessage.createDataFormat(sourcePriceId, ChartType.isBarType(chartType.key()), indicators, annotations);
        m_timePeriod = timePeriod;
        m_barSize = barSize;
        m_outsideRth = outsideRth;
        m_indicators = indicators;
        m_annotations = annotations;
        m_studies = studies;
        m_chartType = chartType;
        m_fxPrecision = fxPrecision;
        m_key = createTSCacheKey(m_conidEx, m_dataFormat, m_timePeriod, m_barSize, m_outsideRth, m_studies, m_fxPrecision);
    }

    /**
     * Prefers the period; otherwise a bar size such as "5 mins" gives "5 mins bars", and null is
     * returned when both are null.
     */
    public String getLabelForChart() {
        String ret = null;
        if (m_timePeriod != null) {
            ret = m_timePeriod;
        } else if (m_barSize != null) {
            ret = StringUtils.concatAll(m_barSize, " ", "bars");
        }
        return ret;
    }

    /**
     * Takes the key as given, without rebuilding it; only createCopy calls this.
     */
    private TimeSeriesKey(ConidEx conidEx, String dataFormat, String timePeriod, String barSize, ChartType chartType, String[] indicators, String[] annotations, ArString studies, Boolean outsideRth, String key, Boolean fxPrecision) {
        m_conidEx = conidEx;
        m_dataFormat = dataFormat;
        m_timePeriod = timePeriod;
        m_barSize = barSize;
        m_outsideRth = outsideRth;
        m_indicators = indicators;
        m_annotations = annotations;
        m_studies = studies;
        m_chartType = chartType;
        m_key = key;
        m_fxPrecision = fxPrecision;
    }

    public boolean equals(Object obj) {
        boolean ret;
        // The classes must match exactly, so an instance of a subclass never equals a plain key.
        if (obj == null || getClass() != obj.getClass()) {
            ret = false;
        } else {
            TimeSeriesKey other = (TimeSeriesKey) obj;
            ret = S.equals(m_key, other.m_key);
        }
        return ret;
    }

    public int hashCode() {
        return m_key == null ? 0 : m_key.hashCode();
    }

    /**
     * Builds "conIdEx:period:barSize:format:+|-:studies" followed by fx_p_on or fx_p_off, leaving
     * a missing period or bar size as an empty field. Example: period "1d", no bar size, format F,
     * outside hours on and no studies give "C:1d::F:+:fx_p_off", where C is the conid-exchange
     * string. A null outsideRth counts as "-". When the conid-exchange string is null, or both
     * period and bar size are null, the key is empty, so all such keys are equal.
     */
    private static String createTSCacheKey(ConidEx conidEx, String dataFormat, String timePeriod, String barSize, Boolean outsideRth, ArString studies, Boolean fxPrecision) {
        StringBuffer sb = new StringBuffer();
        String conIdExStr = conidEx.conIdExchange();
        if (conIdExStr != null && (timePeriod != null || barSize != null)) {
            sb.append(conIdExStr).append(":");
            if (timePeriod != null) {
                sb.append(timePeriod);
            }
            sb.append(":");
            if (barSize != null) {
                sb.append(barSize);
            }
            sb.append(":");

            sb.append(dataFormat).append(":");
            if (outsideRth != null && outsideRth) {
                sb.append("+");
            } else {
                sb.append("-");
            }
            sb.append(":");
            // Each study is followed by ";", and the FX flag follows the last study directly, as
            // in "S1;S2;fx_p_on".
            if (studies != null) {
                for (int i = 0; i < studies.size(); i++) {
                    String study = studies.getString(i);
                    sb.append(study);
                    sb.append(";");
                }
            }
            if (fxPrecision != null && fxPrecision) {
                sb.append("fx_p_on");
            } else {
                sb.append("fx_p_off");
            }
        }
        return sb.toString();
    }

    /**
     * Keeps everything except the period and bar size and rebuilds the key for them; the
     * indicator, annotation and study objects are the same references as in the original.
     */
    public TimeSeriesKey createCopy(String timePeriod, String barSize) {
        String newCacheKey = createTSCacheKey(m_conidEx, m_dataFormat, timePeriod, barSize, m_outsideRth, m_studies, m_fxPrecision);
        return new TimeSeriesKey(m_conidEx, m_dataFormat, timePeriod, barSize, m_chartType, m_indicators, m_annotations, m_studies, m_outsideRth, newCacheKey, m_fxPrecision);
    }
}
