/*
 * Keeps the app's language choice: a fixed list of supported languages, each turned into a stored
 * key such as "zh_CN" and a display name written in its own language. At startup
 * setAppPreferredLanguage compares the stored key with the system locale and, when they differ,
 * applies the chosen locale to the JVM default and the context's resources, remembering it in
 * s_userPrefLocale so setPrefLocale can reapply it to other contexts. The settings ListPreference
 * and SelectLanguageDialog both show the same list by index, and a selection there only writes the
 * key to Config before NeedRestartDialog is shown.
 */
package branelia.shared.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.ListPreference;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.log.ALogImplementation;
import branelia.shared.persistent.Config;

import utils.ArrayUtils;
import utils.S;

public class LanguageManager {

    /**
     * Default locale captured at each setAppPreferredLanguage call, before any locale is applied.
     */
    private static Locale s_systemLocale;
    /**
     * Locale applied at startup, or null when the system language is kept; setPrefLocale does
     * nothing while it is null.
     */
    public static Locale s_userPrefLocale;
	/**
	 * Stored key meaning follow the system language; it is also the key of the first list entry.
	 */
	private static final String SYSTEM_DEFAULT_LANGUAGE_KEY = "*";
    private static final String SYSTEM_DEFAULT = "System default";
    private static final LanguageItem EN_LANGUAGE = new LanguageItem(Locale.ENGLISH);
    /**
     * Order matters: positions here are the indexes used by the preference and dialog lists, and
     * index 0, the system default entry, is the fallback for an unknown stored key and is skipped
     * by the startup search.
     */
    private static final List<LanguageItem> SUPPORTED_LANGUAGES = Arrays.asList(
            new LanguageItem(),
            EN_LANGUAGE,
            new LanguageItem(Locale.GERMAN),
            new LanguageItem("es"),
            new LanguageItem(Locale.FRENCH),
            new LanguageItem(Locale.ITALIAN),
            new LanguageItem("ru"),
            new LanguageItem(Locale.SIMPLIFIED_CHINESE),
            new LanguageItem(Locale.TRADITIONAL_CHINESE),
            new LanguageItem(Locale.JAPANESE)
	);
	
    private LanguageManager() { // static class
	}

	public static SelectLanguageDialog showLanguageDialog(Activity activity) {
		SelectLanguageDialog bldr = new SelectLanguageDialog(activity);
		bldr.showDialog();
		return bldr;
	}
    
    /**
     * Builds the visible labels in list order, so index j lines up with getLanguages()[j].
     */
    protected static String[] getDisplayNames() {
		final int size = SUPPORTED_LANGUAGES.size();
		String[] langNames = new String[size];
    	for (int j = 0; j < size; j++) {
            LanguageItem languageItem = SUPPORTED_LANGUAGES.get(j);
    		langNames[j] = languageItem.displayName();
    	}
		return langNames;
	}

	/**
	 * Builds the stored keys in list order; for example Locale.SIMPLIFIED_CHINESE gives "zh" plus
	 * "_CN", so "zh_CN", and the first entry gives "*".
	 */
	protected static String[] getLanguages() {
		final int size = SUPPORTED_LANGUAGES.size();
		String[] langValues = new String[size];
    	for (int j = 0; j < size; j++) {
            LanguageItem languageItem = SUPPORTED_LANGUAGES.get(j);
    		langValues[j] = languageItem.getLanguageAndCountry();
    	}
		return langValues;
	}

    /** @return current language */
    public static String setupPreference(ListPreference languagePreference) {
    	String[] langNames = getDisplayNames();
    	languagePreference.setEntries(langNames);
		String[] langValues = getLanguages();
		languagePreference.setEntryValues(langValues);
		final String configLanguage  = Config.INSTANCE.language();

		// A key not found in the list gives a negative index, which falls back to entry 0, so the
		// summary shows the system default label.
		int indx = ArrayUtils.indexOf(langValues, configLanguage);
        if (indx < 0) {
            indx = 0;
        }
		languagePreference.setValueIndex(indx);
        String summary = langNames[indx];
	    languagePreference.setSummary(summary);
        return summary;
	}

	/**
	 * Persists the key first, then applies the locale to the JVM default and to the context's
	 * resources; callers in this class pass only entries built from a non-null Locale.
	 */
	public static Locale setPrefLanguage(Context baseContext, LanguageItem languageItem) {
        final String languageAndCountry = languageItem.getLanguageAndCountry();
        Config.INSTANCE.language(languageAndCountry);
        Locale locale = languageItem.locale();

        // A failure to change the JVM default is logged and ignored so the resource configuration
        // is still updated below.
        try {
            Locale.setDefault(locale);
        } catch (Exception e) {
            Log.e(ALogImplementation.TAG, "Locale.setDefault(" + locale+ ") error: " + e , e);
        }
        setLocale(baseContext, locale);
        return locale;
    }

    public static void setPrefLocale(Context context) {
        if (s_userPrefLocale != null) {
            setLocale(context, s_userPrefLocale);
        }
    }

    /**
     * Sets the locale on the resources' configuration and pushes it with updateConfiguration,
     * passing null display metrics.
     */
    private static void setLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configurationNew = resources.getConfiguration();
        configurationNew.locale = locale;
        resources.updateConfiguration(configurationNew, null);
    }

    /**
     * Checked in this order: language feature off forces English and stores its key; no stored key
     * stores "*" and changes nothing; "*" or a key equal to the system language changes nothing;
     * otherwise the key is looked up among the supported entries.
     */
    public static void setAppPreferredLanguage(Context baseContext) {
        s_systemLocale = Locale.getDefault();
        // Cleared first so a locale from an earlier call does not survive when this call keeps the
        // system language.
        s_userPrefLocale = null;
        // Built with the same rule as the list keys so it can be compared with the stored key,
        // e.g. Chinese in China gives "zh_CN".
        final String systemLanguage = LanguageItem.getLanguageAndCountry(s_systemLocale.getLanguage(), s_systemLocale.getCountry());
        final boolean languageEnabled = Config.INSTANCE.languageEnabled();
        final String configLanguage  = Config.INSTANCE.language();

        Log.d(ALogImplementation.TAG, "system Locale: " + s_systemLocale + ", system language=" + systemLanguage + ", languageEnabled: " + languageEnabled + ", config language: " + configLanguage);
        if (!languageEnabled) {
            s_userPrefLocale = setPrefLanguage(baseContext, EN_LANGUAGE);
            Log.d(ALogImplementation.TAG, " lang disabled - used EN language");
        } else if (S.isNull(configLanguage)) {
            Config.INSTANCE.language(SYSTEM_DEFAULT_LANGUAGE_KEY);
        } else if (S.equals(configLanguage, SYSTEM_DEFAULT_LANGUAGE_KEY)) {
            Log.d(ALogImplementation.TAG, "configured to use system language");
        } else if (S.equals(systemLanguage, configLanguage)) {
            Log.d(ALogImplementation.TAG, "configured language equals to system language");
        } else {
            Log.d(ALogImplementation.TAG, "configured language (" + configLanguage + ") differs to system language (" + systemLanguage + ")");
            final int size = SUPPORTED_LANGUAGES.size();
            // Starts at 1 to skip the system default entry; if no entry matches, nothing is
            // applied and s_userPrefLocale stays null.
            for(int j = 1; j < size; j++) {
                LanguageItem languageItem = SUPPORTED_LANGUAGES.get(j);
                String languageAndCountry = languageItem.getLanguageAndCountry();
                if (S.equals(languageAndCountry, configLanguage)) {
                    Log.d(ALogImplementation.TAG, " got supported language, setting language " + languageItem + " ...");
                    s_userPrefLocale = setPrefLanguage(baseContext, languageItem);
                    break;
                }
            }
        }
    }

    /**
     * One list entry; a null Locale marks the system default entry, with key "*" and a fixed
     * English label.
     */
    private static class LanguageItem {
		private final Locale m_locale;
        private final String m_language;
		private final String m_country;
		private final String m_displayName;

        public Locale locale() {
			return m_locale;
		}
		public String displayName() {
			return m_displayName;
		}

        public LanguageItem() {
            this((Locale)null);
        }

        public LanguageItem(String language) {
            this(new Locale(language));
        }

        public LanguageItem(Locale locale) {
            m_locale = locale;
            if (locale == null) {
				m_language = SYSTEM_DEFAULT_LANGUAGE_KEY;
				m_displayName = SYSTEM_DEFAULT;
				m_country = null;
			} else {
				m_language = locale.getLanguage();
				m_country = locale.getCountry();
				// Label in the language itself with its first character upper-cased, e.g. French
				// gives "français", then "Français".
				String displayName = locale.getDisplayName(locale);
				displayName = Character.toUpperCase(displayName.charAt(0)) + displayName.substring(1);
				m_displayName = displayName;
			}
		}

        public String getLanguageAndCountry() {
            return getLanguageAndCountry(m_language, m_country);
        }

        public static String getLanguageAndCountry(String language, String country) {
            return language + (S.isNull(country) ? "" : "_" + country);
        }

        @Override
        public String toString() {
            return "LanguageItem[language=" + m_language + ", country=" + m_country + ", displayName=" + m_displayName + "]";
		}
	}

    /**
     * Single-choice dialog over the same list; showDialog must run before dismiss, since only
     * showDialog sets m_dialog.
     */
    public static class SelectLanguageDialog extends AlertDialog.Builder {

	    private AlertDialog m_dialog;
        private NeedRestartDialog m_needRestartDlg;

		public SelectLanguageDialog(final Context context) {
            super(context);
            setTitle(R.string.LANGUAGE);
            final String configLanguage  = Config.INSTANCE.language();
            final String[] langValues = getLanguages();
            // Preselects the stored key's row, or row 0 when the key is not in the list.
            int indx = ArrayUtils.indexOf(langValues, configLanguage);
            if (indx < 0) {
                indx = 0;
            }
            final String[] langNames = getDisplayNames();
            setSingleChoiceItems(langNames, indx, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onLanguageSelected(context, which);
                }
            });
        }

        /**
         * Also closes the restart notice if one is open, clearing the reference so a second call
         * skips it.
         */
        public void dismiss() {
            m_dialog.dismiss();
            if (m_needRestartDlg != null) {
                m_needRestartDlg.dismiss();
                m_needRestartDlg = null;
            }
        }
        public void showDialog() {
            m_dialog = show();
        }

        private void onLanguageSelected(final Context context, int which) {
            LanguageItem languageItem = SUPPORTED_LANGUAGES.get(which);
            String languageAndCountry = languageItem.getLanguageAndCountry();
            String name = languageItem.displayName();
            onLanguageSelected(context, languageAndCountry, name);
		}

        /**
         * Only stores the key in Config; no locale is applied here, and setAppPreferredLanguage
         * reads the new key on its next call.
         */
        public void onLanguageSelected(final Context context, String languageAndCountry, String name) {
            S.log("User selected: languageAndCountry = " + languageAndCountry + ", name=" + name, true);
            Config.INSTANCE.language(languageAndCountry);
            // OK closes this notice through its own dismiss, then the whole language dialog
            // through the outer dismiss.
            m_needRestartDlg = new NeedRestartDialog(context, name) {
                @Override
                public void onOk() {
                    dismiss();
                    SelectLanguageDialog.this.dismiss();
                }
            };
            m_needRestartDlg.showDialog();
        }
    }

    /**
     * Notice naming the chosen language; subclasses decide what OK does through onOk, and dismiss
     * requires showDialog to have run first.
     */
    public static abstract class NeedRestartDialog  extends AlertDialog.Builder {
        private AlertDialog m_dialog;

        public NeedRestartDialog(final Context context, String name) {
            super(context);
            setTitle(R.string.NEW_LANGUAGE);
            setMessage(L.getString(R.string.NEW_LANGUAGE_NEED_RESTART, name));
            setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onOk();
                }
            });
        }
        public void dismiss() {
            m_dialog.dismiss();
        }
        public Dialog showDialog() {
            m_dialog = show();
            return m_dialog;
        }
        public abstract void onOk();
    }
}
