/*
 * Static helpers for alerts. They compare two alerts by email and by condition set, map a device
 * time zone string onto one of the allowed zone names, format zone names, and check email syntax.
 * matchTimezone does most of the work: it first tries an exact ID match, then collects allowed
 * zones with the same raw offset and narrows them by daylight-saving use and then by region
 * prefix, falling back to a GMT name when nothing matches. Allowed names come from Control and are
 * read as text ending in a bracketed ID.
 */
package branelia.shared.activity.alerts;

import alerts.AlertInfo;

import control.Control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import utils.ArString;
import utils.S;

public class AlertsUtility {
	private static final String GMT_ID = "GMT";
	private static final String EMAIL_ADDRESS_REGEXP = "[a-zA-Z0-9.!#$%&'*+-/=?\\^_`{|}~-]+@[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)+";

	/**
	 * Orders conditions by type, then by their toFixForCompare text, so two lists holding the same
	 * conditions in different order sort the same way; two null types count as equal and go on to
	 * the text comparison.
	 */
	private static final Comparator< AlertInfo.ConditionInfo > MTACONDITIONS_COMPARATOR = new Comparator< AlertInfo.ConditionInfo >() {
		@Override public int compare(AlertInfo.ConditionInfo condInfo1, AlertInfo.ConditionInfo condInfo2) {
			Integer t1 = (condInfo1 != null) ? condInfo1.type() : null;
			Integer t2 = (condInfo2 != null) ? condInfo2.type() : null;
			if (S.equals(t1, t2)) {
				StringBuffer sb1 = new StringBuffer();
				StringBuffer sb2 = new StringBuffer();
				condInfo1.toFixForCompare(sb1);
				condInfo2.toFixForCompare(sb2);
				return sb1.toString().compareTo(sb2.toString());
			}
			return t1.compareTo(t2);
		}
	};

	/**
	 * Conditions are copied before sorting, so the alerts' own lists are left untouched, and order
	 * is ignored: [price, time] and [time, price] with the same content compare equal through the
	 * list equals.
	 */
	public static boolean mtaAlertsEquals(AlertInfo alert0, AlertInfo alert1) {
		if (!S.equals(alert0.email(), alert1.email())) {
			return false;
		} else {
			ArrayList< AlertInfo.ConditionInfo > conditions0 = new ArrayList<AlertInfo.ConditionInfo>(alert0.conditions());
			Collections.sort(conditions0, MTACONDITIONS_COMPARATOR);
			ArrayList<AlertInfo.ConditionInfo> conditions1 = new ArrayList<AlertInfo.ConditionInfo>(alert1.conditions());
			Collections.sort(conditions1, MTACONDITIONS_COMPARATOR);
			return conditions0.equals(conditions1);
		}
	}

	public static String matchTimezone(String timeZoneStr) {
		boolean toLog = Control.logAll();
		if (toLog) {
			S.warning("matchTimezone: " + timeZoneStr);
		}
		String[] allowedTimezones = getTimezones();
		if (toLog) {
			S.warning(" allowedTimezones: " + Arrays.toString(allowedTimezones));
		}
		// TimeZone has ID inside brackets in the timeZoneStr
		int indx1 = timeZoneStr.indexOf('(');
		int indx2 = timeZoneStr.indexOf(')');
		String timezoneId;
		if (indx1 != -1 && indx2 != -1) {
			timezoneId = timeZoneStr.substring(indx1 + 1, indx2);
		} else {
			timezoneId = timeZoneStr;
		}
		// First need to check whether the specified timezone exists in the array of allowed timezones
		for (int i = 0; i < allowedTimezones.length; i++) {
			String allowedTimezone = allowedTimezones[i];
			if (hasTheSameId(allowedTimezone, timezoneId)) {
				if (toLog) {
					S.warning("  found in allowedTimezones at index " + i + " -> " + allowedTimezone);
				}
				return allowedTimezone;
			}
		}
		if (toLog) {
			S.warning(" not found in allowedTimezones. need to match similar timezone by offset");
		}
		TimeZone timeZone = TimeZone.getTimeZone(timezoneId);
		if (toLog) {
			S.warning(" timeZone=" + timeZone);
		}
		if (timeZone == null) {
			timeZone = TimeZone.getTimeZone(GMT_ID);
			timezoneId = timeZone.getID();
		}
		// getRawOffset is the standard offset in milliseconds without DST, for example -21600000
		// for six hours west of GMT; that value selects the JVM zone IDs treated as equivalent.
		int rawOffset = timeZone.getRawOffset();
		if (toLog) {
			S.warning("  rawOffset=" + rawOffset);
		}
		List<String> matchedAllowed = new ArrayList<String>();
		// Each allowed name whose bracketed ID appears among the same-offset IDs becomes a
		// candidate, and candidates keep the order of the allowed list.
		String[] sameOffsetTimezones = TimeZone.getAvailableIDs(rawOffset);
		if (toLog) {
			S.warning(" timezones with the same offset: " + Arrays.toString(sameOffsetTimezones));
		}
		// trying to find allowedTimezone equivalent to the device timezone
		for (int i = 0, m = allowedTimezones.length; i < m; i++) {
			String allowedTimezone = allowedTimezones[i];
			for (int k = 0, n = sameOffsetTimezones.length; k < n; k++) {
				String sameOffsetId = sameOffsetTimezones[k];
				if (hasTheSameId(allowedTimezone, sameOffsetId)) {
					if (toLog) {
						S.warning("    matched: '" + allowedTimezone + "'");
					}
					matchedAllowed.add(allowedTimezone);
				}
			}
		}
		// try to get the best match. best means that has the same DST policy
		int size = matchedAllowed.size();
		if (toLog) {
			S.warning(" got " + size + " matched AllowedTimezones: " + matchedAllowed);
		}
		String matchedTimeZone;
		if (size == 0) { // for the device timezone not found any matched IDs.
			// Just set GMT timezone as default.
			if (toLog) {
				S.warning(" NOT matched at all -> use GMT");
			}
			// With no candidates, the GMT name is built by getTimezoneName rather than picked from
			// the allowed list.
			matchedTimeZone = getTimezoneName(TimeZone.getTimeZone(GMT_ID));
		} else if (size == 1) { // single matched timezone
			if (toLog) {
				S.warning(" Got SINGLE matched allowed timezone: " + matchedAllowed.get(0));
			}
			matchedTimeZone = matchedAllowed.get(0);
		} else {
			// With several candidates, only those whose useDaylightTime matches the device zone
			// are kept; for a device zone without DST and candidates A (DST) and B (no DST), only
			// B is left and it is returned at once.
			boolean useDaylightTime = timeZone.useDaylightTime();
			if (toLog) {
				S.warning(" Got MULTIPLE matched allowed timezones, try to filter by DST flag. useDaylightTime=" + useDaylightTime);
			}
			List<String> filteredAllowed = new ArrayList<String>();
			for (Iterator<String> it = matchedAllowed.iterator(); it.hasNext();) {
				String allowedTimezone = it.next();
				TimeZone allowedTimeZone = TimeZone.getTimeZone(allowedTimezone);
				if (allowedTimeZone != null) {
					boolean isDst = allowedTimeZone.useDaylightTime();
					if (toLog) {
						S.warning("  allowedTimezone(" + allowedTimezone + ") isDst=" + isDst);
					}
					if (useDaylightTime == isDst) {
						filteredAllowed.add(allowedTimezone);
					}
				}
			}
			int size2 = filteredAllowed.size();
			if (toLog) {
				S.warning(" got " + size2 + " same DST=" + useDaylightTime + " matched AllowedTimezones: " + filteredAllowed);
			}
			// If no candidate matches the DST flag, every offset candidate goes on to the region
			// step.
			if (size2 == 0) {
				// no DST match: fall back to all matched timezones
				filteredAllowed = matchedAllowed;
			} else if (size2 == 1) {
				if (toLog) {
					S.warning(" Got SINGLE matched allowed timezone with the same DST=" + useDaylightTime + ": " + filteredAllowed.get(0));
				}
				return filteredAllowed.get(0);
			}
			// trying to filter by region of the device timezone
			int indx = timezoneId.indexOf('/');
			if (indx == -1) {
				if (toLog) {
					S.warning(" no region for current timezone(" + timezoneId + "): use matched allowed timezone: " + filteredAllowed.get(0));
				}
				matchedTimeZone = filteredAllowed.get(0);
			} else {
				String region = timezoneId.substring(0, indx);
				if (toLog) {
					S.warning(" Got MULTIPLE matched allowed timezone with the same DST=" + useDaylightTime + ", try to filter by region='" + region + "'");
				}
				List<String> regionFiltered = new ArrayList<String>();
				for (Iterator<String> it = filteredAllowed.iterator(); it.hasNext();) {
					String allowedTimezone = it.next();
					if (toLog) {
						S.warning("  allowedTimezone=" + allowedTimezone);
					}
					// The candidate's ID is read from its first bracket pair; candidates with no
					// brackets or no '/' in the ID never enter the region list.
					int indxL = allowedTimezone.indexOf('(');
					if (indxL != -1) {
						int indxR = allowedTimezone.indexOf(')', indxL);
						if (indxR != -1) {
							String allowedTimezoneId = allowedTimezone.substring(indxL + 1, indxR);
							if (toLog) {
								S.warning("   allowedTimezoneId=" + allowedTimezoneId);
							}
							indx = allowedTimezoneId.indexOf('/');
							if (indx != -1) {
								String regionAllowed = allowedTimezoneId.substring(0, indx);
								if (toLog) {
									S.warning("    regionAllowed=" + regionAllowed);
								}
								if (region.equals(regionAllowed)) {
									regionFiltered.add(allowedTimezone);
								}
							}
						}
					}
				}
				int size3 = regionFiltered.size();
				if (toLog) {
					S.warning(" got " + size3 + " same DST=" + useDaylightTime + ", same region=" + region + " matched AllowedTimezones: " + regionFiltered);
				}
				// If no region matches, the first DST-filtered candidate is used; otherwise the
				// first region match is returned, so ties go to allowed-list order.
				if (size3 == 0) {
					// there is no allowed timezones with the required region
					if (toLog) {
						S.warning(" return first filteredAllowed: " + filteredAllowed.get(0));
					}
					matchedTimeZone = filteredAllowed.get(0);
				} else {
					if (toLog) {
						S.warning(" return first filtered region Allowed: " + regionFiltered.get(0));
					}
					matchedTimeZone = regionFiltered.get(0);
				}
			}
		}
		return matchedTimeZone;
	}
	// timezoneName: Somewhere (Regina) (GMT-06:00) 
	private static boolean hasTheSameId(String timezoneName, String timezoneId) {
		// Matches when the name ends with ')' and contains '(' + id + ')' anywhere in it; for
		// 'Somewhere (Regina) (GMT-06:00)', both 'GMT-06:00' and 'Regina' match, but 'Regina' does
		// not match a name holding '(America/Regina)'.
		boolean ret = false;
		if (timezoneName.endsWith(")")) {
			int indx = timezoneName.lastIndexOf("(" + timezoneId + ")");
			// The id must sit alone inside one pair of brackets.
			if (indx >= 0) { // '(' is before id and ')' after it
				ret = true;
			}
		}
		return ret;
	}
	public static String getTimezoneName(TimeZone timeZone) {
		String displayName = timeZone.getID();
		String shortName = timeZone.getDisplayName(false, TimeZone.SHORT, Locale.getDefault());
		// Produces 'short name (ID)' in the default locale, the same shape matchTimezone parses,
		// so the ID can be read back from the brackets.
		return shortName + " (" + displayName + ")";
	}
	public static String[] getTimezones() {
		ArString timezones = Control.instance().timezones();
		// A null list from Control becomes an empty array, so matchTimezone then finds no
		// candidates and returns the GMT name.
		return (timezones == null) ? new String[0] : timezones.toStrArray();
	}
	public static boolean isEmailValid(String email) {
		return S.isNotNull(email) ? email.matches(EMAIL_ADDRESS_REGEXP) : false;
	}
}
