/*
 * Builds a read-only snapshot of one historical time-series reply from a parsed FIX message.
 * create reads each scalar field from the message's tag map and hands them to the constructor,
 * which stores them in final fields behind plain getters. A price rule is built only when both of
 * its tags are present. The study list is parsed separately from the raw message text:
 * parseStudies cuts the text into segments at study-id and line-name tags, then attaches each line
 * segment to the most recent study.
 */
package history;

import control.PriceRule;

import messages.FixParsingHelper;
import messages.MapIntToString;
import messages.MessageProxy;
import messages.tags.FixTags;

import utils.ArrayList;
import utils.S;

public class TimeSeriesReplayMessage {
	/**
	 * These tags are the segment boundaries given to FixParsingHelper.splitByMarkersMap.
	 * parseStudies reads a segment carrying a study id as a new study, and one carrying a line
	 * name as a line of that study.
	 */
	private static final int[] SPLIT_MARKERS = new int[] {
		FixTags.STUDY_ID.fixId(),
		FixTags.STUDY_LINE_NAME.fixId(),
	};
	private final String m_symbol;
	private final String m_text;
	private final Integer m_priceFactor;
	private final Integer m_volumeFactor;
	private final String m_chartAnnotations;
	private final String m_startTime;
	private final String m_high;
	private final String m_low;
	private final String m_dataPoints;
	private final String m_timePeriod;
	private final Long m_barLength;
	private final String m_marketDataAvailability;
	private final Integer m_delay;
	private final Integer m_tradingDayDuration;
	/**
	 * Null unless both PRICE_DISPLAY_RULE and PRICE_DISPLAY_VALUE were present in the message.
	 */
	private final PriceRule m_priceRule;
	/**
	 * Holds StudyData entries in message order, or null when no segment carried a study id.
	 */
	private final ArrayList m_studies;

	public String symbol() {
		return m_symbol;
	}
	public String text() {
		return m_text;
	}
	public Integer priceFactor() {
		return m_priceFactor;
	}
	public Integer volumeFactor() {
		return m_volumeFactor;
	}
	public String chartAnnotations() {
		return m_chartAnnotations;
	}
	public String startTime() {
		return m_startTime;
	}
	public String high() {
		return m_high;
	}
	public String low() {
		return m_low;
	}
	public String dataPoints() {
		return m_dataPoints;
	}
	public String timePeriod() {
		return m_timePeriod;
	}
	public Long barLength() {
		return m_barLength;
	}
	public String marketDataAvailability() {
		return m_marketDataAvailability;
	}
	public Integer delay() {
		return m_delay;
	}
	public Integer tradingDayDuration() {
		return m_tradingDayDuration;
	}
	public PriceRule priceRule() {
		return m_priceRule;
	}
	public ArrayList studies() {
		return m_studies;
	}


	/**
	 * Several neighbouring parameters share a type, so the positional order matters: create passes
	 * chartAnnotations after dataPoints and volumeFactor near the end, and swapping two Strings or
	 * Integers would still compile.
	 */
	public TimeSeriesReplayMessage(
		String symbol,
		String text,
		Integer priceFactor,
		String startTime,
		String high,
		String low,
		String dataPoints,
		String chartAnnotations,
		String timePeriod,
		Long barLength,
		String marketDataAvailability,
		Integer delay,
		Integer tradingDayDuration,
		Integer volumeFactor,
		PriceRule priceRule,
		ArrayList studies
	) {
		m_symbol = symbol;
		m_text = text;
		m_priceFactor = priceFactor;
		m_volumeFactor = volumeFactor;
		m_chartAnnotations = chartAnnotations;
		m_startTime = startTime;
		m_high = high;
		m_low = low;
		m_dataPoints = dataPoints;
		m_timePeriod = timePeriod;
		m_barLength = barLength;
		m_marketDataAvailability = marketDataAvailability;
		m_delay = delay;
		m_tradingDayDuration = tradingDayDuration;
		m_priceRule = priceRule;
		m_studies = studies;
	}

	public static TimeSeriesReplayMessage create(MessageProxy message) {
		MapIntToString idMap = message.idMap();
		String symbol = FixTags.SYMBOL.fromStream(idMap);
		String text = FixTags.TEXT.fromStream(idMap);
		Integer priceFactor = FixTags.PRICE_FACTOR.fromStream(idMap);
		Integer volumeFactor = FixTags.VOLUME_FACTOR.fromStream(idMap);
		String startTime = FixTags.START_TIME.fromStream(idMap);
		String high = FixTags.HIGH.fromStream(idMap);
		String low = FixTags.LOW.fromStream(idMap);
		String dataPoints = FixTags.DATAPOINTS.fromStream(idMap);
		String chartAnotations = FixTags.CHART_ANNOTATIONS.fromStream(idMap);
		String timePeriod = FixTags.TIME_PERIOD.fromStream(idMap);
		Long barLength = FixTags.BAR_LENGTH.fromStream(idMap);
		String marketDataAvailability = FixTags.MARKET_DATA_AVAILABILITY.fromStream(idMap);
		Integer delay = FixTags.MARKET_DATA_DELAY.fromStream(idMap);
		Integer tradingDayDuration = FixTags.TRADING_DAY_TIME.fromStream(idMap);
		Integer priceRule = FixTags.PRICE_DISPLAY_RULE.fromStream(idMap);
		String dispRule = FixTags.PRICE_DISPLAY_VALUE.fromStream(idMap);
		// A rule needs both the numeric rule and a non-null display value, so a message carrying
		// only one of them yields a null rule rather than a partial one.
		PriceRule rule = priceRule != null && S.isNotNull(dispRule)
				? PriceRule.createPriceRule(priceRule, dispRule) : null;
		// Studies come from the raw text, not idMap, because the study and line tags repeat once
		// per study and per line, and the text keeps every occurrence in order.
		ArrayList studies = parseStudies(message.message());
		return new TimeSeriesReplayMessage(
			symbol,
			text,
			priceFactor,
			startTime,
			high,
			low,
			dataPoints,
			chartAnotations,
			timePeriod,
			barLength,
			marketDataAvailability,
			delay,
			tradingDayDuration,
			volumeFactor,
			rule,
			studies
		);
	}

	/**
	 * Returns null, not an empty list, when no segment has a study id.
	 */
	protected static ArrayList parseStudies(String messageText) { 
		ArrayList studies = null;
		StudyData current = null;
		ArrayList list = FixParsingHelper.splitByMarkersMap(SPLIT_MARKERS, messageText);
		int len = list.size();
		for (int i = 0; i < len; i++) {
			MapIntToString map = (MapIntToString) list.get(i);
			String studyId = map.getStr(FixTags.STUDY_ID.fixId());
			// A segment with a study id always opens a new study and becomes the target for the
			// lines that follow it. For segments [id=A], [line L1], [line L2], [id=B], [line L3],
			// study A gets L1 and L2 and study B gets L3.
			if (S.isNotNull(studyId)) {
				if (studies == null) {
					studies = new ArrayList();
				}
				current = new StudyData(studyId);
				studies.add(current);
				// The error is stored even when null; it is only reported through S.err when
				// present.
				String studyError = map.getStr(FixTags.STUDY_ERROR.fixId());
				current.studyError(studyError);
				if (S.isNotNull(studyError)) {
					S.err("studyError(" + studyId + "): " + studyError);
				}
			} else {
				String lineName = map.getStr(FixTags.STUDY_LINE_NAME.fixId());
				// Line segments that come before any study id are dropped, and so are segments
				// with neither tag.
				if (S.isNotNull(lineName)
						&& current != null) {
					Integer lineScale = map.getInteger(FixTags.STUDY_LINE_SCALE.fixId());
					String lineAttributes = map.getStr(FixTags.STUDY_LINE_ATTRIBUTES.fixId());
					String linePoints = map.getStr(FixTags.STUDY_LINE_DATA.fixId());
					StudyLineData lineData = new StudyLineData(lineName, linePoints, lineScale, lineAttributes);
					current.addLine(lineData);
				}
			}
		}
		return studies;
	}
}
