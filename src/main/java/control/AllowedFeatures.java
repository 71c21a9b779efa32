/*
 * Keeps a bit mask of enabled features. setFeatures parses a decimal string into the mask and
 * marks it initialized, setFlag and unsetFlag change single bits, and each allow method tests one
 * bit. resetFeatures keeps only the hot-backup bit and marks the mask uninitialized again.
 */
package control;

import utils.S;

public class AllowedFeatures {
    /**
     * Bits that survive resetFeatures; the value 1 is the same as HOT_BACKUP.
     */
    private static final long RESET_MASK = 1;

	/**
	 * Each constant is a distinct power of two, so features combine with OR; for example 1|4|64 =
	 * 69 enables hot backup, halted and news.
	 */
	public static final long HOT_BACKUP = 1;
    public static final long READ_ONLY_ACCESS = 2;
	public static final long ALLOW_HALTED   = 4;
	public static final long ALLOW_CLOUD   = 8;
    public static final long ALLOW_SOCKET_DROP_ON_INACTIVITY = 16;
    public static final long ALLOW_MOBILE_TRADING_ASSISTANT = 32;
    public static final long ALLOW_NEWS = 64;
    public static final long ALLOW_CHART_STUDIES = 128;
    public static final long ALLOW_STUDY_CONFIG = 256;
    public static final long ALLOW_ABOUT_LINKS = 512;
    public static final long ALLOW_SHOW_LAST_KNOWN_QUOTE = 1024;
    public static final long ALLOW_FX_PRECISION = 2048;
    public static final long ALLOW_PDF = 4096;

	private boolean m_initialized;
	/**
	 * Volatile, so a mask written on one thread is visible to reads on other threads.
	 */
	private volatile long m_featuresMask;

	public boolean initialized() {
		return m_initialized;
	}

    public void setFlag(long flag) {
        m_featuresMask |= flag;
    }

    public void unsetFlag(long flag) {
        m_featuresMask &= ~flag;
    }

    /**
     * Input that S.isNull accepts, or that fails to parse, gives mask 0 with every feature off,
     * yet initialized is still set; "69" gives mask 69.
     */
    void setFeatures(String whitelistFeatures) {
		if (S.isNull(whitelistFeatures)) {
			m_featuresMask = 0;
		} else {
			try {
				m_featuresMask = Long.parseLong(whitelistFeatures);
			} catch (NumberFormatException e) {
				S.err("Unable to parse allowed features:" + whitelistFeatures + "; Setting to 0");
				m_featuresMask = 0;
			}
		}
		m_initialized = true;
	}

    public boolean readOnlyAccess() {
        return flagSet(READ_ONLY_ACCESS);
    }

	public boolean allowHotBackup() {
		return flagSet(HOT_BACKUP);
	}

    public boolean allowHalted() {
        return flagSet(ALLOW_HALTED);
    }

	public boolean allowCloud() {
		return flagSet(ALLOW_CLOUD);
	}

    public boolean allowChartStudies() {
        return flagSet(ALLOW_CHART_STUDIES);
    }

    public boolean allowStudyConfig() {
        return flagSet(ALLOW_STUDY_CONFIG);
    }

    public boolean allowAboutLink() {
        return flagSet(ALLOW_ABOUT_LINKS);
    }

    public boolean allowShowLastKnownQuote() {
        return flagSet(ALLOW_SHOW_LAST_KNOWN_QUOTE);
    }

	public boolean allowSocketDropOnInactivity() {
		return flagSet(ALLOW_SOCKET_DROP_ON_INACTIVITY);
	}

    public boolean allowMobileTradingAssistant() {
        return flagSet(ALLOW_MOBILE_TRADING_ASSISTANT);
    }

    public boolean allowNews() {
        return flagSet(ALLOW_NEWS);
    }

    public boolean allowFxPrecision() {
        return flagSet(ALLOW_FX_PRECISION);
    }

    public boolean allowPdf() {
        return flagSet(ALLOW_PDF);
    }

    /**
     * True only when every bit of flag is set, so a multi-bit argument requires all of its
     * features.
     */
    private boolean flagSet(long flag) {
		return (m_featuresMask & flag) == flag;
	}

    public void resetFeatures() {
        m_featuresMask = m_featuresMask & RESET_MASK;
        m_initialized = false;
    }
}
