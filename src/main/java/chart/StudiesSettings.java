/*
 * Holds the process-wide study catalogue and the user's current study selection as static state.
 * queryConfig asks the server once for the catalogue as a custom string, and applyConfig parses it
 * into DEF_STUDIES, where getById looks studies up. preselectFirstStudy and applyUserConfig fill
 * the selection with copies of catalogue entries, so editing a selected study's values leaves the
 * catalogue untouched. getStudiesConfig writes the selection as a saved string that
 * applyUserConfig reads back, and studyConfig builds the per-security-type strings for enabled
 * studies only. Every method that reads or changes the selection list locks the list itself first.
 */
package chart;

import contract.SecType;

import control.Control;

import custom.CustomString;
import custom.ICustomStringProcessor;

import java.util.Hashtable;

import utils.ArString;
import utils.ArrayList;
import utils.S;
import utils.StringUtils;

public class StudiesSettings {
    /**
     * Set once the server reply arrives, even when it is empty or carries an error, so later
     * queryConfig calls run their callback at once and never ask again.
     */
    private static boolean s_configReceived;

    public static boolean configReceived() { return  s_configReceived; }

    private static final String STUDY_CONFIG = "STUDY_CONFIG";
    /**
     * Last raw config string that parsed without throwing; a failed parse leaves the previous
     * string here.
     */
    public static String s_studyConfig;

    /**
     * Catalogue of available studies; the empty starting array makes lookups return null and
     * preselectFirstStudy do nothing until a config is applied. It is replaced as a whole, without
     * taking the selection lock.
     */
    public static StudySettings[] DEF_STUDIES = new StudySettings[0];
    /**
     * Also serves as the monitor for every read and write of the selection.
     */
    private static final ArrayList SELECTED_STUDIES = new ArrayList();

    /**
     * Linear scan, so with duplicate ids the first entry wins; returns null for unknown ids and
     * before any catalogue is loaded.
     */
    public static StudySettings getById(String id) {
        for (int i = 0; i < DEF_STUDIES.length; i++) {
            StudySettings s = DEF_STUDIES[i];
            if (s.id().equals(id))
                return s;
        }
        return null;
    }

    /**
     * The catalogue and raw string are assigned only after parse returns, so a parse exception is
     * logged and leaves both as they were.
     */
    public static void applyConfig(String config) {
        if (S.isNotNull(config)) {
            StudiesConfigParser configParser = new StudiesConfigParser();
            try {
                DEF_STUDIES = configParser.parse(config);
                s_studyConfig = config;
            } catch (Exception e) {
                S.err("error parsing studies config '" + config + "' :" + e, e);
            }
        }
    }

    /**
     * Adds only when nothing is selected yet and the catalogue is non-empty, using a copy of the
     * first entry with STK defaults; returns whether it added one.
     */
    public static boolean preselectFirstStudy() {
        boolean result = false;
        synchronized (SELECTED_STUDIES) {
            if (SELECTED_STUDIES.isEmpty() && DEF_STUDIES.length > 0) {
                StudySettings first = DEF_STUDIES[0].copy();
                first.applyDefaults(SecType.STK.key());
                SELECTED_STUDIES.add(first);
                result = true;
            }
        }
        return result;
    }

    public static final String BB = "BB";
    public static final String EMA = "EMA";

    /**
     * Each enabled study gives "id|p=v|p=v" with values checked against secType and replaced by
     * defaults when not allowed. Returns null rather than an empty list when no study is enabled,
     * so callers must test for null.
     */
    public static ArString studyConfig(String secType) {
        ArString ret = new ArString();
        synchronized (SELECTED_STUDIES) {
            int size = SELECTED_STUDIES.size();
            for (int i = 0; i < size; i++) {
                StudySettings study = (StudySettings) SELECTED_STUDIES.get(i);
                if (study.enabled()) {
                    String idConfig = study.idConfig(secType);
                    ret.addString(idConfig);
                }
            }
        }
        if (ret.isEmpty())
            ret = null;
        return ret;
    }

    /**
     * Writes every selected study, disabled ones included, as "enabled|id|params||" with raw
     * values; an enabled study with one parameter p valued 20 gives "true|ID|p=20||".
     * applyUserConfig reads this same layout back.
     */
    public static String getStudiesConfig() {
        StringBuffer sb = new StringBuffer();
        synchronized (SELECTED_STUDIES) {
            int size = SELECTED_STUDIES.size();
            for (int i = 0; i < size; i++) {
                StudySettings study = (StudySettings) SELECTED_STUDIES.get(i);
                sb.append(study.enabled());
                sb.append("|");
                String idConfig = study.idConfig();
                sb.append(idConfig);
                sb.append("||");
            }
        }
        return sb.toString();
    }

    public static boolean anyChecked() {
        synchronized (SELECTED_STUDIES) {
            int size = SELECTED_STUDIES.size();
            for (int i = 0; i < size; i++) {
                StudySettings study = (StudySettings) SELECTED_STUDIES.get(i);
                if (study.enabled())
                    return true;
            }
        }
        return false;
    }

    /**
     * Splits on "||" into studies and each study on "|" into fields: field 0 enables only when it
     * is exactly "true", field 1 is the catalogue id, and later fields are name=value split at the
     * first '=', with fields lacking '=' skipped. Unknown ids are logged and dropped. The whole
     * string is parsed into a local list before the lock is taken, so readers never see a
     * half-built selection.
     */
    public static void applyUserConfig(String userConfig) {
        S.log("apply last user selected config: '" + userConfig + "'", true);
        if (userConfig != null) {
            ArrayList selectedStudies = new ArrayList();
            ArString array = StringUtils.stringSplit(userConfig, StudySettings.CONFIGS_SEPARATOR); // configs separator
            int size = array.size();
            for (int i = 0; i < size; i++) {
                String studyConfig = array.getString(i);
                ArString configFields = StringUtils.stringSplit(studyConfig, StudySettings.CONFIG_FIELDS_SEPARATOR);

                String enabledStr = configFields.getString(0);
                boolean enabled = S.equals("true", enabledStr);

                String studyId = configFields.getString(1);
                StudySettings study = StudiesSettings.getById(studyId);
                if (study != null) {
                    Hashtable table = new Hashtable();
                    int size2 = configFields.size();
                    for (int j = 2; j < size2; j++) {
                        String paramStr = configFields.getString(j);
                        int indx = paramStr.indexOf("=");
                        if (indx != -1) {
                            String name = paramStr.substring(0, indx);
                            String value = paramStr.substring(indx + 1);
                            table.put(name, value);
                        }
                    }
                    StudySettings copy = study.copy();
                    copy.enabled(enabled);
                    copy.applyUserConfig(table);
                    selectedStudies.add(copy);
                } else {
                    S.err("user study config entry '" + studyConfig +
                        "' ignored - no such study");
                }
            }
            synchronized (SELECTED_STUDIES) {
                SELECTED_STUDIES.removeAllElements();
                SELECTED_STUDIES.addAll(selectedStudies);
            }
        }
    }

    /**
     * Runs the callback synchronously when the config is already known; otherwise it runs when the
     * reply arrives. Only the first returned string is used, and an error in it leaves the
     * catalogue unchanged while the callback still runs.
     */
    public static void queryConfig(final Runnable callback) {
        if (s_configReceived)
            callback.run();
        else {
            S.log("requesting STUDY_CONFIG from server...", true);
            Control.instance().requestCustomStrings(new CustomString(STUDY_CONFIG),
                new ICustomStringProcessor() {
                    @Override
                    public void onCustomStringsReceived(ArrayList strings) {
                        s_configReceived = true;
                        if (strings != null && !strings.isEmpty()) {
                            final CustomString customString = (CustomString) strings.get(0);
                            if (S.isNull(customString.error())) {
                                String value = customString.value();
                                StudiesSettings.applyConfig(value);
                            }
                        }
                        callback.run();
                    }
                });
        }
    }

    public static void addSelectedStudy(StudySettings study) {
        synchronized (SELECTED_STUDIES) {
            SELECTED_STUDIES.add(study);
        }
    }

    /**
     * StudySettings does not override equals, so only the very same instance that was added is
     * removed; a study not in the list is ignored.
     */
    public static void removeSelectedStudy(StudySettings study) {
        synchronized (SELECTED_STUDIES) {
            int index = SELECTED_STUDIES.indexOf(study);
            if (index != -1)
                SELECTED_STUDIES.removeElementAt(index);
        }
    }

    /**
     * Returns a snapshot array; later changes to the selection do not alter it, but its elements
     * are the same study objects.
     */
    public static StudySettings[] getSelectedStudies() {
        synchronized (SELECTED_STUDIES) {
            return (StudySettings[]) SELECTED_STUDIES.toArray(new StudySettings[SELECTED_STUDIES.size()]);
        }
    }
}
