/*
 * Models one chart study: an id, names, an enabled flag and an ordered list of parameters. It
 * renders "id|p=v|p=v" with either checked or raw values, in the layout StudiesSettings reads and
 * writes. copy duplicates each parameter, and setting defaults or user values passes the call on
 * to every parameter.
 */
package chart;

import java.util.Hashtable;

import utils.ArString;
import utils.ArrayList;
import utils.S;
import utils.StringUtils;

public final class StudySettings {
    /**
     * Because "||" contains "|", saved strings must be split on "||" before "|", which is the
     * order StudiesSettings.applyUserConfig uses.
     */
    static final String CONFIG_FIELDS_SEPARATOR = "|";
    static final String CONFIGS_SEPARATOR = "||";
    private static final String SHORT_NAME_SEPARATOR = "%";

    private boolean m_enabled;
    private final String m_id;
    private final String m_name;
    private final String m_description;
    private final String m_shortSescription;
    /**
     * List order fixes both the parameter order in config strings and which parameter
     * getStudyShortName matches first.
     */
    private final ArrayList m_params = new ArrayList();

    public String id() {
        return m_id;
    }

    public String name() {
        return m_name;
    }

    public String description() {
        return m_description;
    }

    public boolean enabled() {
        return m_enabled;
    }

    public ArrayList params() {
        return m_params;
    }

    public void enabled(boolean enabled) {
        m_enabled = enabled;
    }

    public StudySettings(String id, String name, String description, String shortSescription,
        StudyParameter[] params) {
        this(id, name, description, shortSescription, new ArrayList(params));
    }

    public StudySettings(String id, String name, String description, String shortSescription,
        ArrayList params) {
        this(id, name, description, shortSescription);
        m_params.addAll(params);
    }

    public StudySettings(String id, String name, String description, String shortSescription) {
        m_id = id;
        m_name = name;
        m_description = description;
        m_shortSescription = shortSescription;
    }

    @Override
    public String toString() {
        return "StudySettings[id=" + m_id + ", name=" + m_name + ", enabled=" + m_enabled + "]";
    }

    /**
     * Raw values, used for the saved user string.
     */
    public String idConfig() {
        return m_id + CONFIG_FIELDS_SEPARATOR + getConfig();
    }

    /**
     * Values checked for secType, used for requests.
     */
    public String idConfig(String secType) {
        return m_id + CONFIG_FIELDS_SEPARATOR + getConfig(secType);
    }

    /**
     * Joins parameter configs with "|"; with no parameters it is empty, so idConfig yields "id|".
     */
    protected String getConfig(String secType) {
        StringBuffer sb = new StringBuffer();
        int length = m_params.size();
        for (int i = 0; i < length; i++) {
            if (i > 0)
                sb.append(CONFIG_FIELDS_SEPARATOR);
            StudyParameter param = (StudyParameter) m_params.get(i);
            String config = param.getConfig(secType);
            sb.append(config);
        }
        return sb.toString();
    }

    protected String getConfig() {
        StringBuffer sb = new StringBuffer();
        int length = m_params.size();
        for (int i = 0; i < length; i++) {
            if (i > 0)
                sb.append(CONFIG_FIELDS_SEPARATOR);
            StudyParameter param = (StudyParameter) m_params.get(i);
            sb.append(param.getConfig());
        }
        return sb.toString();
    }

    /**
     * The copy starts disabled and its parameters start with no value, so callers must set both.
     */
    public StudySettings copy() {
        int length = m_params.size();
        StudyParameter[] newParams = new StudyParameter[length];
        for (int i = 0; i < length; i++) {
            StudyParameter param = (StudyParameter) m_params.get(i);
            newParams[i] = param.copy();
        }
        return new StudySettings(m_id, m_name, m_description, m_shortSescription, newParams);
    }

    /**
     * Splits the short description on "%" and replaces each token equal to a parameter id with
     * that parameter's current value; other tokens are appended unchanged, and the separators are
     * not put back.
     */
    public String getStudyShortName() {
        ArString array = StringUtils.stringSplit(m_shortSescription, SHORT_NAME_SEPARATOR);
        StringBuffer sb = new StringBuffer();
        int paramsNum = m_params.size();
        int len = array.size();
        for (int i = 0; i < len; i++) {
            String token = array.getString(i);
            for (int j = 0; j < paramsNum; j++) {
                StudyParameter parameter = (StudyParameter) m_params.get(j);
                if (S.equals(parameter.id(), token)) {
                    token = parameter.value();
                    break;
                }
            }
            sb.append(token);
        }
        return sb.toString();
    }

    public void addParameter(StudyParameter param) {
        m_params.add(param);
    }

    /**
     * Sets each parameter to its default for secType.
     */
    public void applyDefaults(String secType) {
        int length = m_params.size();
        for (int i = 0; i < length; i++) {
            StudyParameter param = (StudyParameter) m_params.get(i);
            param.applyDefaults(secType);
        }
    }

    /**
     * Parameters missing from the table get STK defaults, and keys matching no parameter are
     * ignored. Values are not checked here; getConfig(secType) checks them later.
     */
    public void applyUserConfig(Hashtable table) {
        int length = m_params.size();
        for (int i = 0; i < length; i++) {
            StudyParameter param = (StudyParameter) m_params.get(i);
            String id = param.id();
            String value = (String) table.get(id);
            if (value != null)
                param.value(value);
            else
                param.applyDefaults("STK");
        }
    }

    /**
     * True as soon as one parameter can vary for secType.
     */
    public boolean hasVariations(String secType) {
        int length = m_params.size();
        for (int i = 0; i < length; i++) {
            StudyParameter param = (StudyParameter) m_params.get(i);
            if (param.hasVariations(secType))
                return true;
        }
        return false;
    }
}
