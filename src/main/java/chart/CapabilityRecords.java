/*
 * Parses a capability string into groups of keyed records, then answers which chart time periods,
 * bar sizes, indicators and annotations a security type allows. The constructor can start from
 * another instance's parsed groups, and the new string adds groups or replaces whole groups. Group
 * maps are built from m_capabilities on first use and cached in fields. Most queries look up the
 * sec type record, pick a default source price, and intersect the sec type's lists with that
 * source price's lists, where "*" means no restriction.
 */
package chart;

import java.util.Enumeration;
import java.util.Hashtable;

import messages.AbstractMapIntToString;

import utils.ArString;
import utils.ArrayList;
import utils.OrderedHashtable;
import utils.S;
import utils.StringUtils;

public class CapabilityRecords {
	// Records are separated by "|"; a record starting with "#" opens a group (#T time periods, #S source prices, #P sec types, #R outside regular trading hours,
	// #I indicators, #A annotations). Other records have the form "key=field,field:field,...". For #T, data[0] is the period name and data[1] the allowed bar sizes.
	// For #S, data[1] is the list of allowed time periods (by their keys) and data[2] the allowed indicators. For #P, data[0] is the default source price,
	// data[1] the allowed time periods (by their names), data[2] the allowed bar sizes and data[3] the allowed indicators.
	public static final String VOLUME_INDICATOR_KEY = "v";
	/**
	 * Each marker is matched against the full header record text used as a key in m_capabilities,
	 * so a header must be exactly "#P", "#T" and so on, with nothing after it.
	 */
	private static String SEC_TYPE_MARKER = "#P";
	private static String TIME_PREIOD_MARKER = "#T";
	private static String SOURCE_PRICE_MARKER = "#S";
	private static String ORTH_MARKER = "#R";
	private static String INDICATORS_MARKER = "#I";
	private static String ANNOTATIONS_MARKER = "#A";
	private static final String RECORD_MARKER = "#";
	public static final String RECORD_DELIMETER = "|";
	public static final String DATA_DELIMETER = ",";
	/**
	 * Wildcard entry. As the only entry of a sec type's period or bar size list, it expands to
	 * every known value. Anywhere in a time period's bar sizes or an indicator list, it disables
	 * that filter.
	 */
	private static final String ALL_VALUES = "*";
	public static final String KEY_DELIMETER = "=";
	public static final String DATA_TYPE_DELIMETER = ":";
	/**
	 * Maps each group header to an ArrayList of CapabilityRecord in input order; every other map
	 * field is a lazily built view of this table.
	 */
	private final Hashtable m_capabilities = new Hashtable();
	private ArString m_allTimePeriods;
	private Hashtable m_secTypes;
	private ArString m_allBarSizes;
	private OrderedHashtable m_sourcePrices;
	private OrderedHashtable m_timePeriods;
	private Hashtable m_indicators;
	private Hashtable m_annotations;
	/**
	 * Null means unresolved; it stays null unless a #R group with exactly one record exists, and
	 * supportsORTH then returns false.
	 */
	private Boolean m_supportsORTH;

	public CapabilityRecords(final String capabilitiesStr) {
		this(null, capabilitiesStr);
	}

	/**
	 * Only the table entries are copied, so both instances share the same record lists. A group
	 * repeated in capabilitiesStr gets a new list that replaces the inherited group as a whole.
	 */
	public CapabilityRecords(final CapabilityRecords capabilities, final String capabilitiesStr) {
		if (capabilities != null) {
			for (Enumeration en = capabilities.m_capabilities.keys(); en.hasMoreElements();) {
				final Object key = en.nextElement();
				m_capabilities.put(key, capabilities.m_capabilities.get(key));
			}
		}
		if (!S.isNull(capabilitiesStr)) {
			paresCapabilities(m_capabilities, capabilitiesStr);
		}
	}

	/**
	 * A null allowedPeriods means no filter. The result is a comma-joined list with no trailing comma, and
	 * it is empty if nothing matches.
	 */
	public String getAvailableChartPeriods(final String secTypeString, final ArrayList allowedPeriods) {
		// The periods are already filtered by the sec type's default source price. Example:
		// periods [1d,1w,1m] with allowedPeriods [1w,1m] gives "1w,1m"; index counts appended
		// entries, so a comma precedes every match but the first.
		ArString periods = getChartPeriods(secTypeString);
		StringBuffer sb = new StringBuffer();
		for (int index = 0, i = 0; i < periods.size(); i++) {
			final String period = (String)periods.get(i);
			if (allowedPeriods == null || allowedPeriods.contains(period)) {
				if (index != 0) {
					sb.append(",");
				}
				sb.append(periods.get(i));
				index++;
			}
		}
		return sb.toString();
	}

	public ArString getChartPeriods(final String secType) {
		return getChartPeriods(secType, getDefaultSourcePrice(secType));
	}
	
	public boolean isBarSizeSupported(String secType, String timePeriod) {
		// The line entry "l" is kept here (removeLine false). A result of ["l"] gives false, while
		// ["l","5"] or ["5"] gives true, so a period with nothing but a line chart counts as
		// having no bar support.
		final ArString allowedBarSizes = this.getBarSizes(secType, timePeriod, this.getDefaultSourcePrice(secType), false);
		return allowedBarSizes.size() > 1 || (allowedBarSizes.size() == 1 && !allowedBarSizes.contains("l"));
	}

	/**
	 * Keeps overwriting ret, so the result is the last supporting period in list order, or null if
	 * none supports bars.
	 */
	public String findLastTimePeriodWithBarSupport(String secType) {
		ArString timePeriods = getChartPeriods(secType);
		String ret = null;
		for (int i = 0; i < timePeriods.size(); i++) {
			String timePeriod = timePeriods.getString(i);
			if (isBarSizeSupported(secType, timePeriod)) ret = timePeriod;
		}
		return ret;
	}

	public ArString getBarSizes(final String secType) {
		// A null time period skips the per-period filter, and removeLine drops "l" from the
		// result.
		return getBarSizes(secType, null, getDefaultSourcePrice(secType), true);
	}

	public String getDefaultSourcePrice(final String secType) {
		// The default source price is field 0 of section 0 of the sec type's #P record.
		final CapabilityRecord record = secType == null ? null : (CapabilityRecord)secTypes().get(secType);
		String ret = null;
		if (record != null) {
			ret = record.getDataString(0, 0);
		}
		// A missing or wildcard default falls back to the first key the #S map enumerates, and
		// stays null if there are no #S records.
		if (ret == null || ALL_VALUES.equals(ret)) {
			for (Enumeration en = sourcePrices().keys(); en.hasMoreElements();) {
				ret = (String)en.nextElement();
				break;
			}
		}
		return ret;
	}

	public ArString getAnnotations() {
		final ArString ret = new ArString();
		for (Enumeration en = annotations().keys(); en.hasMoreElements();) {
			final String key = (String)en.nextElement();
			ret.add(key);
		}
		return ret;
	}

	public boolean supportsVolume(final String secType) {
		final ArString indicators = getIndicators(secType);
		return indicators.contains(VOLUME_INDICATOR_KEY) || indicators.contains(ALL_VALUES);
	}

	public ArString getIndicators(final String secType) {
		return getIndicators(secType, getDefaultSourcePrice(secType));
	}

	public boolean supportsORTH() {
		boolean ret = false;
		if (m_supportsORTH == null) {
			final ArrayList data = (ArrayList)m_capabilities.get(ORTH_MARKER);
			if (data != null && data.size() == 1) {
				final CapabilityRecord record = (CapabilityRecord)data.get(0);
				// The value is cached only in this branch, so a missing or multi-record #R group
				// is looked up again on every call.
				m_supportsORTH = AbstractMapIntToString.getBoolean(record.getDataString(0, 0));
			}
		}
		ret = m_supportsORTH != null ? m_supportsORTH.booleanValue() : ret;
		return ret;
	}

	/**
	 * Holds an optional key and one ArString per ":"-separated section of a record, each split on
	 * ",".
	 */
	private static class CapabilityRecord {
		private final String m_key;
		private final ArrayList m_data;

		private String key() {
			return m_key;
		}

		private CapabilityRecord(final String key, final ArrayList data) {
			m_key = key;
			m_data = data;
		}

		/**
		 * Returns null when either index is out of range, and callers treat that as "not
		 * configured".
		 */
		private String getDataString(int x, int y) {
			if (m_data.size() > x) {
				final ArString records = (ArString)m_data.get(x);
				if (records.size() > y) {
					return records.getString(y);
				}
			}
			return null;
		}

		private ArString getDataStrings(int x) {
			// An absent section yields an empty list, not null. That list matches nothing in
			// contains checks, so a missing restriction section filters everything out instead of
			// allowing all.
			return m_data.size() > x ? (ArString)m_data.get(x) : new ArString();
		}
	}

	private ArString getChartPeriods(final String secType, final String sourcePrice) {
		ArString periods, allowedTPKeys = null;
		final CapabilityRecord record = S.isNull(secType) ? null : (CapabilityRecord)secTypes().get(secType);
		// Without a sec type record every #T name is allowed. With one, section 1 lists period
		// names, not #T keys.
		periods = record == null ? getAllTimePeriods() : record.getDataStrings(1);
		if (periods.size() == 1 && ALL_VALUES.equals(periods.get(0))) {
			periods = getAllTimePeriods();
		}

		final ArString ret = new ArString();

		if (periods != null) {
			// If the source price has no #S record, allowedTPKeys stays null and the source price
			// does not filter periods.
			final CapabilityRecord sourceRecord = S.isNull(sourcePrice) ? null : (CapabilityRecord)sourcePrices().get(sourcePrice);
			if (sourceRecord != null) {
				allowedTPKeys = sourceRecord.getDataStrings(1);
			}
			for (int i = 0; i < periods.size(); i++) {
				final String period = (String)periods.get(i);
				// A period name is kept only if some #T record carries that name and, when the
				// source price limits periods, that record's key is listed. Example: #T
				// "D=1d:5,15", source price section 1 [D], and sec type periods [1d,1w] give [1d].
				CapabilityRecord tpRecord = findTimePeriodByName(period);
				if (tpRecord != null && (allowedTPKeys == null || allowedTPKeys.contains(tpRecord.key()))) {
					ret.add(period);
				}
			}
		}

		return ret;
	}

	public boolean lineAllowed(String secType) {
		// the only way the line chart is not supported is if it is not an allowed bar size
		ArString barSizes = getBarSizes(secType, null, getDefaultSourcePrice(secType), false);
		
		boolean lineAllowed = true;
		// a single wildcard bar size allows everything
		if (barSizes.size() != 1 || !ALL_VALUES.equals(barSizes.get(0))) {
			// otherwise the line entry has to be listed explicitly
			lineAllowed = barSizes.contains("l");
		}

		return lineAllowed;
	}

	private ArString getBarSizes(final String secType, final String timePeriod, final String sourcePrice, boolean removeLine) {
		final CapabilityRecord record = S.isNull(secType) ? null : (CapabilityRecord)secTypes().get(secType);
		// Section 2 of the #P record holds the sec type's bar sizes.
		ArString barSizesForSecType = record == null ? getAllBarSizes() : record.getDataStrings(2);
		if (barSizesForSecType.size() == 1 && ALL_VALUES.equals(barSizesForSecType.get(0))) {
			// if no specific barsizes for the given sectype, use all barsizes
			barSizesForSecType = getAllBarSizes();
		}
		final CapabilityRecord tpRecord = S.isNull(timePeriod) ? null : findTimePeriodByName(timePeriod);
		ArString barSizesForTimePeriod = tpRecord == null ? null : tpRecord.getDataStrings(1);
		final CapabilityRecord spRecord = S.isNull(sourcePrice) ? null : (CapabilityRecord)sourcePrices().get(sourcePrice);
		ArString allowedTPKeys = spRecord != null ? spRecord.getDataStrings(1) : null;
		// A "*" anywhere in the time period's bar sizes disables that filter.
		if (barSizesForTimePeriod != null && barSizesForTimePeriod.contains(ALL_VALUES))
			barSizesForTimePeriod = null;
		final ArString ret = new ArString();
		for (int i = 0; i < barSizesForSecType.size(); i++) {
			final String barSize = barSizesForSecType.getString(i);
			// The bar size must fit the given period (if any) and also belong to at least one #T
			// period the source price allows. Example: allowed keys [D] with D's sizes [5,15]
			// keeps 5 and drops 60.
			if ((barSizesForTimePeriod == null || barSizesForTimePeriod.contains(barSize)) && (allowedTPKeys == null || isBarSizeInTimePeriods(barSize, allowedTPKeys))) {
				if (!removeLine || !"l".equals(barSize)) {
					ret.add(barSize);
				}
			}
		}
		return ret;
	}

	private boolean isBarSizeInTimePeriods(final String barSize, final ArString timePeriodKeys) {
		// Returns true on the first allowed period containing the bar size. Keys without a #T
		// record are skipped.
		boolean found = true;
		for (int i = 0; i < timePeriodKeys.size(); i++) {
			final CapabilityRecord tpRecord = (CapabilityRecord)timePeriods().get(timePeriodKeys.get(i));
			if (tpRecord != null && tpRecord.getDataStrings(1).contains(barSize))
				 return found;
		}
		found = false;
		return found;
	}

	private CapabilityRecord findTimePeriodByName(final String name) {
		CapabilityRecord ret = null;
		for (Enumeration tpKeys = timePeriods().keys(); tpKeys.hasMoreElements();) {
			final String key = (String)tpKeys.nextElement();
			final CapabilityRecord record = (CapabilityRecord)timePeriods().get(key);
			// Matches by display name (section 0), not by key, and returns the first match in the
			// map's enumeration order.
			if (record.getDataString(0, 0).equals(name)) {
				ret = record;
				break;
			}
		}
		return ret;
	}

	private ArString getIndicators(final String secType, final String sourcePrice) {
		ArString spIndicators = null;
		final CapabilityRecord stRecord = secType == null ? null : (CapabilityRecord)secTypes().get(secType);
		final CapabilityRecord spRecord = sourcePrice == null ? null : (CapabilityRecord)sourcePrices().get(sourcePrice);
		// Section 3 of the #P record holds indicators and section 2 of the #S record does. A null
		// or unknown sec type or source price leaves that side unfiltered.
		ArString stIndicators = stRecord == null ? null : stRecord.getDataStrings(3);
		if (spRecord != null) {
			spIndicators = spRecord.getDataStrings(2);
		}
		if (stIndicators != null && stIndicators.contains(ALL_VALUES))
			stIndicators = null;
		if (spIndicators != null && spIndicators.contains(ALL_VALUES))
			spIndicators = null;
		final ArString ret = new ArString();
		for (Enumeration en = indicators().keys(); en.hasMoreElements();) {
			final String key = (String)en.nextElement();
			if ((stIndicators == null || stIndicators.contains(key)) && (spIndicators == null || spIndicators.contains(key))) {
				ret.add(key);
			}
		}
		return ret;
	}

	/**
	 * The union of bar sizes from every #T record, without duplicates, in first-seen order. It is
	 * cached because m_capabilities does not change after construction.
	 */
	private ArString getAllBarSizes() {
		if (m_allBarSizes == null) {
			final Enumeration tpKeys = timePeriods().keys();
			final ArString allBarSizes = new ArString();
			while (tpKeys.hasMoreElements()) {
				final String key = (String)tpKeys.nextElement();
				final ArString barSizes = ((CapabilityRecord)timePeriods().get(key)).getDataStrings(1);
				if (barSizes != null) {
					for (int i = 0; i < barSizes.size(); i++) {
						final String barSize = barSizes.getString(i);
						if (!allBarSizes.contains(barSize)) {
							allBarSizes.add(barSize);
						}
					}
				}
			}
			m_allBarSizes = allBarSizes;
		}
		return m_allBarSizes;
	}

	/**
	 * The distinct display names of all #T records, cached like the bar size union.
	 */
	private ArString getAllTimePeriods() {
		if (m_allTimePeriods == null) {
			final Enumeration tpKeys = timePeriods().keys();
			final ArString allTimePeriods = new ArString();
			while (tpKeys.hasMoreElements()) {
				final String key = (String)tpKeys.nextElement();
				final CapabilityRecord record = (CapabilityRecord)timePeriods().get(key);
				final String tp = record.getDataString(0, 0);
				if (!allTimePeriods.contains(tp)) {
					allTimePeriods.add(tp);
				}
			}
			m_allTimePeriods = allTimePeriods;
		}
		return m_allTimePeriods;
	}

	/**
	 * An ordered map is used for time periods and source prices because their order decides period
	 * lists and the default source price.
	 */
	private OrderedHashtable timePeriods() {
		if (m_timePeriods == null) {
			m_timePeriods = getCapabilityTypeMapOrdered(m_capabilities, TIME_PREIOD_MARKER);
		}
		return m_timePeriods;
	}

	private OrderedHashtable sourcePrices() {
		if (m_sourcePrices == null) {
			m_sourcePrices = getCapabilityTypeMapOrdered(m_capabilities, SOURCE_PRICE_MARKER);
		}
		return m_sourcePrices;
	}

	private Hashtable secTypes() {
		if (m_secTypes == null) {
			m_secTypes = getCapabilityTypeMap(m_capabilities, SEC_TYPE_MARKER);
		}
		return m_secTypes;
	}

	private Hashtable indicators() {
		if (m_indicators == null) {
			m_indicators = getCapabilityTypeMap(m_capabilities, INDICATORS_MARKER);
		}
		return m_indicators;
	}

	private Hashtable annotations() {
		if (m_annotations == null) {
			m_annotations = getCapabilityTypeMap(m_capabilities, ANNOTATIONS_MARKER);
		}
		return m_annotations;
	}

	/**
	 * A later record with the same key replaces an earlier one in the map.
	 */
	private static Hashtable getCapabilityTypeMap(Hashtable capabilities, final String marker) {
		final Hashtable map = new Hashtable();
		final ArrayList records = (ArrayList)capabilities.get(marker);
		if (records != null) {
			for (int i = 0; i < records.size(); i++) {
				CapabilityRecord record = (CapabilityRecord)records.get(i);
				map.put(record.key(), record);
			}
		}
		return map;
	}

	private static OrderedHashtable getCapabilityTypeMapOrdered(Hashtable capabilities, final String marker) {
		final OrderedHashtable map = new OrderedHashtable();
		final ArrayList records = (ArrayList)capabilities.get(marker);
		if (records != null) {
			for (int i = 0; i < records.size(); i++) {
				CapabilityRecord record = (CapabilityRecord)records.get(i);
				map.put(record.key(), record);
			}
		}
		return map;
	}

	/**
	 * Parses one record of the form "key=field,field:field,..." into a CapabilityRecord; the key is optional.
	 */
	private static CapabilityRecord decode(final String record) {
		// Only the first two "="-separated pieces are used. Example: "STK=MID:1d,1w:5,15:v" gives
		// key "STK" and sections [MID], [1d,1w], [5,15], [v].
		ArString data = StringUtils.stringSplit(record, KEY_DELIMETER);
		String key = null, records;
		if (data.size() > 1) {
			key = data.getString(0).trim();
			records = data.getString(1).trim();
		} else {
			records = data.getString(0).trim();
		}
		data = StringUtils.stringSplit(records, DATA_TYPE_DELIMETER);
		final ArrayList dataRecords = new ArrayList();
		for (int i = 0; i < data.size(); i++) {
			records = data.getString(i);
			// Sections rejected by S.isNotNull are dropped, so in "K=a::b" the section b moves to
			// index 1. This changes which role callers read it as.
			if (S.isNotNull(records)) {
				final ArString fields = StringUtils.stringSplit(records, DATA_DELIMETER);
				dataRecords.add(fields);
			}
		}
		return new CapabilityRecord(key, dataRecords);
	}

	private static void paresCapabilities(Hashtable capMap, final String capabilities) {
		if (!S.isNull(capabilities)) {
			// Records that appear before the first "#" header are ignored. A header repeated later
			// starts a fresh list that replaces the earlier group under the same key.
			final ArString records = StringUtils.stringSplit(capabilities, RECORD_DELIMETER);
			ArrayList cRecords = null;
			for (int i = 0; i < records.size(); i++) {
				final String record = records.getString(i);
				if (record.startsWith(RECORD_MARKER)) {
					cRecords = new ArrayList();
					capMap.put(record, cRecords);
				} else if (cRecords != null) {
					cRecords.add(decode(record));
				}
			}
		}
	}

}
