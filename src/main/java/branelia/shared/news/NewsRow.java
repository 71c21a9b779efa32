/*
 * Wraps one NewsDataRecord as a table row: most getters read straight from the record, while the
 * inline text, a time stamp followed by the headline, is formatted once in the constructor. The
 * row also holds UI state that the record lacks: a fresh flag seeded from the record, a load-more
 * state, and its own creation time. NewsTableModel's checker compares that creation time with the
 * clock to decide when to call markAsNotFresh. Fake records get empty text and are marked
 * auxiliary.
 */
package branelia.shared.news;

import amc.table.BaseTableRow;

import android.text.Html;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import news.NewsAttributes;
import news.NewsDataRecord;

import utils.S;
import utils.TimeUtilities;

public class NewsRow extends BaseTableRow {

	/**
	 * One Calendar is shared by every row and has its zone and time reset on each use, so
	 * formatting assumes rows are built one at a time.
	 */
	private static final Calendar CALENDAR = Calendar.getInstance();
	/**
	 * 300000 ms is 5 minutes, and 1209600000 ms is 14 days.
	 */
	private static final long FIVE_MINUTES_MILI_SECONDS = 300000L;
	private static final long TWO_WEEKS_MILI_SECONDS = 1209600000L;

	/**
	 * Every row starts in NONE. The helper methods each test for exactly one state.
	 */
	public enum LoadMoreState {
		NONE, FINISHED, IN_PROGRESS, IN_PAUSE;

		public boolean inProgress() {
			return this == IN_PROGRESS;
		}

		public boolean inPause() {
			return this == IN_PAUSE;
		}

		public boolean finished() {
			return this == FINISHED;
		}
	}

	private final NewsDataRecord m_dataRecord;
	private LoadMoreState m_loadMoreState = LoadMoreState.NONE;
	private final CharSequence m_displayInLine;
	/**
	 * This is the moment the row object was made, not the news time, so rebuilding a row restarts
	 * its freshness window.
	 */
	private final long m_rowCreateTime = System.currentTimeMillis();
	private boolean m_freshRow;

	public NewsRow(NewsDataRecord newsDataRecord) {
	  m_dataRecord = newsDataRecord;

    CharSequence displayInLine = "";
	  // A parse or format failure is logged and leaves empty text, so a bad time stamp does not
	  // stop the row from being created.
	  try {
      displayInLine = newsDataRecord.isFake() ? "" : buildInlineTextAndDetectFreshMarker();
    } catch (Exception e) {
      S.err("Failed tuo parse headline \'"+newsDataRecord, e);
    }
    m_displayInLine = displayInLine;
    auxiliary( newsDataRecord.isFake() );
		m_freshRow = newsDataRecord.isFresh();
	}

	public String id() {
		return m_dataRecord.newsId();
	}

	public String source() {
		return m_dataRecord.source();
	}

	public String provider() {
		return m_dataRecord.provider();
	}

	public String headline() {
		return m_dataRecord.headline();
	}

	public String displayTime() {
		return m_dataRecord.displayTime();
	}

	public String receiptTime() {
		// Unlike the other getters, this one checks for a null record.
		return m_dataRecord != null ? m_dataRecord.receiptTime() : null;
	}

	public boolean isPdf() {
		// attrib is a nullable bit mask, and null counts as no flags set.
		return m_dataRecord.attrib() != null && (m_dataRecord.attrib() & NewsAttributes.NEWS_ATTRIB_PDF.flag()) != 0;
	}

	public boolean isHot() {
		return m_dataRecord.attrib() != null && (m_dataRecord.attrib() & NewsAttributes.NEWS_ATTRIB_HOT.flag()) != 0;
	}

	public boolean isHasMoreRow() {
		return false;
	}

	public boolean isFresh() {
		return m_freshRow;
	}

	public void markAsNotFresh() {
		m_freshRow = false;
	}

	@Override
	public void actionPerformed(Object data) {
	}

	public CharSequence displayInLine() {
		return m_displayInLine;
	}

	public void loadMoreState(LoadMoreState state) {
		m_loadMoreState = state;
	}

	public LoadMoreState loadMoreState() {
		return m_loadMoreState;
	}

	public long rowCreateTime() {
		return m_rowCreateTime;
	}

	private CharSequence buildInlineTextAndDetectFreshMarker() {
		final StringBuilder sb = new StringBuilder();

		final Date currentLocalTime = new Date();
		Date newsEventUTZTime = TimeUtilities.parseFixDate( m_dataRecord.displayTime(), CALENDAR);
		// The zone is set to the device default only after parsing, so the year, month and day
		// fields read below are local calendar fields.
		CALENDAR.setTimeZone( TimeZone.getDefault() );
		long distanceInMillisecs = currentLocalTime.getTime() - newsEventUTZTime.getTime();

		CALENDAR.setTime(currentLocalTime);
		int currentYear = CALENDAR.get(Calendar.YEAR);
		int currentMonth = CALENDAR.get(Calendar.MONTH) + 1;
		int currentDayOfMonth = CALENDAR.get(Calendar.DAY_OF_MONTH);
		CALENDAR.setTime(newsEventUTZTime);
		int newsYear = CALENDAR.get(Calendar.YEAR);
		int eventDayOfMonth = CALENDAR.get(Calendar.DAY_OF_MONTH);
		int eventMonth = CALENDAR.get(Calendar.MONTH) + 1;

		final String dateText;
		// A time under 5 minutes old, including one in the future
		// (negative distance), shows with seconds; otherwise same year, month and day shows HH:MM.
		if (currentYear == newsYear && currentMonth == eventMonth && currentDayOfMonth == eventDayOfMonth || distanceInMillisecs < FIVE_MINUTES_MILI_SECONDS) {
			dateText = distanceInMillisecs < FIVE_MINUTES_MILI_SECONDS
			           ? TimeUtilities.toLocalTimeZoneHHMMSS(m_dataRecord.displayTime(), CALENDAR)
			           : TimeUtilities.toLocalTimeZoneHHMM(m_dataRecord.displayTime(), CALENDAR);

		} else {
			// For example, news from Dec 30 read on Jan 2 is 3 days old, under 14 days, so it uses
			// the year format with false. News from 20 days earlier in the same year uses the
			// month format with true.
			if (newsYear < currentYear) {
				dateText = distanceInMillisecs > TWO_WEEKS_MILI_SECONDS
				           ? TimeUtilities.toLocalTimeZoneYYMMDDHHMM(m_dataRecord.displayTime(), CALENDAR, true)
				           : TimeUtilities.toLocalTimeZoneYYMMDDHHMM(m_dataRecord.displayTime(), CALENDAR, false);
			}else {
				dateText = distanceInMillisecs > TWO_WEEKS_MILI_SECONDS
				           ? TimeUtilities.toLocalTimeZoneMMDDHHMM(m_dataRecord.displayTime(), CALENDAR, true)
				           : TimeUtilities.toLocalTimeZoneMMDDHHMM(m_dataRecord.displayTime(), CALENDAR, false);
			}
		}

		sb.append(dateText)
			.append(" ")
			.append(m_dataRecord.headline());

		// The headline is put into the HTML unescaped, so any markup in it is rendered.
		return Html.fromHtml(sb.toString());
	}

	@Override
	public String toString() {
		return "NewsRow [" + m_dataRecord + "]";
	}
}
