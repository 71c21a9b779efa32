/*
 * Builds the "w" time-series query message. It adds the request id, contract, period, display
 * mode, data format, session flag, viewport height and study configurations taken from a
 * TimeSeriesKey. It also composes data-format strings: a '#'-prefixed price record of '%' fields,
 * followed by a "#a" annotation record.
 */
package history;

import chart.ChartType;
import chart.TimeSeriesKey;

import messages.BaseMessage;
import messages.tags.FixTags;

import utils.ArString;

public class TimeSeriesQueryMessage extends BaseMessage {
    private static final String TYPE = "w";
    private static final String DATA_TYPE_ANNOTATION = "a";
    private static final String DATA_FORMAT_BAR = "%b";
    private static final String DATA_FORMAT_DATA_DELIMETER = "/";
    private static final String DATA_FORMAT_DATA_PREFIX = "%";
    private static final String DATA_FORMAT_LINE = "%c";
    private static final String DATA_FORMAT_RECORD_DELIMETER = "#";
    private static final String DATA_FORMAT_TIME = "%t";
    /**
     * Close, volume and time, in the same field order that TimeSeries parses.
     */
    public static final String CVT_DATA_FORMAT = "%c/%v/%t";
    
    public TimeSeriesQueryMessage() {
        super(TYPE);
    }

    /**
     * Optional key fields are added only when they are not null. A line chart without a bar size
     * sends the "l" display mode, and other charts with no bar size omit HOW_TO_SHOW.
     */
    public static BaseMessage createClientRequest(TimeSeriesKey key, int barCount) {
        TimeSeriesQueryMessage msg = new TimeSeriesQueryMessage();
        msg.addRequestId();
        msg.add(FixTags.CONIDEX.mkTag(key.conidEx().conIdExchange()));
        if (key.timePeriod() != null) msg.add(FixTags.TIME_PERIOD.mkTag(key.timePeriod()));
        if (key.barSize() != null) msg.add(FixTags.HOW_TO_SHOW.mkTag(key.barSize()));
        else if (key.chartType() == ChartType.LINE) msg.add(FixTags.HOW_TO_SHOW.mkTag(TimePeriod.HOW_TO_SHOW_LINE));
        msg.add(FixTags.DATA_FORMAT.mkTag(key.dataFormat()));
        if (key.outsideRth() != null) msg.add(FixTags.OUTSIDE_RTH.mkTag(key.outsideRth()));
        // A bar count of 0 or less sends no viewport height.
        if (barCount > 0) msg.add(FixTags.VIEWPORT_HEIGHT.mkTag(barCount));
        ArString studiesConfig = key.studies();
        if (studiesConfig != null) {
            int size = studiesConfig.size();
            for (int i = 0; i < size; i++) {
                String studyConfig = studiesConfig.getString(i);
                // Each study configuration is sent as its own STUDY_ID tag, in list order.
                msg.add(FixTags.STUDY_ID.mkTag(studyConfig));
            }
        }
        return msg;
    }

    /**
     * Output is "#" + sourcePriceId + "%b" or "%c" + "/" + "%"+indicator+"/" for each indicator +
     * "%t#a", followed by "/"+annotation for each annotation. For example, a bar format with
     * indicator "v" ends in "%b/%v/%t#a". Indicators are given the '%' prefix here, but
     * annotations are not.
     */
    public static String createDataFormat(String sourcePriceId, boolean isBar, String[] indicators, String[] annotations) {
        StringBuffer sb = new StringBuffer();
        sb.append(DATA_FORMAT_RECORD_DELIMETER);
        sb.append(sourcePriceId);
        if (isBar) sb.append(DATA_FORMAT_BAR);
        else sb.append(DATA_FORMAT_LINE);
        sb.append(DATA_FORMAT_DATA_DELIMETER);
        if (indicators != null) {
            for (int i = 0; i < indicators.length; i++) {
                sb.append(DATA_FORMAT_DATA_PREFIX).append(indicators[i]).append(DATA_FORMAT_DATA_DELIMETER);
            }
        }
        sb.append(DATA_FORMAT_TIME);
        // The annotation record always follows, even when there are no annotations, so the string
        // always ends with at least "#a".
        sb.append(DATA_FORMAT_RECORD_DELIMETER).append(DATA_TYPE_ANNOTATION);
        if (annotations != null) {
            for (int i = 0; i < annotations.length; i++) {
                sb.append(DATA_FORMAT_DATA_DELIMETER).append(annotations[i]);
            }
        }
        return sb.toString();
    }
}
