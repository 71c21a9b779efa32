/*
 * Models one input of a study: an id, a display name, default values keyed by security type, and a
 * current value held as a string. getConfig(secType) renders "id=value", and subclasses check the
 * value first and fall back to the security type's default when it is not allowed. getConfig()
 * with no type renders the raw value unchecked. copy makes a parameter of the same kind that
 * shares the defaults and choice tables but starts with no value, so callers set one through
 * applyDefaults or value(String).
 */
package chart;

import java.util.Hashtable;

import utils.ArString;
import utils.ArrayList;
import utils.BaseFormatter;
import utils.S;

public class StudyParameter {

    /**
     * Type codes stored in m_type and returned by type(); each subclass passes its own.
     */
    public static final int CHOICE_TYPE = 1;
    public static final int INTEGER_TYPE = 2;
    public static final int DOUBLE_TYPE = 3;
    public static final int CHOICE_CUSTOM_TYPE = 4;

    private final int m_type;
    private final String m_id;
    private final String m_name;
    /**
     * Keys are security types or "*" as a wildcard; values are default strings.
     */
    private Hashtable m_defValues;
    /**
     * Null until applyDefaults or value(String) sets it.
     */
    private String m_value;

    /**
     * Shared by all choice parameters and never cleared, so each distinct id, value, type and
     * default combination is logged once.
     */
    private static final ArrayList s_logKeys = new ArrayList();

    public int type() {
        return m_type;
    }

    public String id() {
        return m_id;
    }

    public String name() {
        return m_name;
    }

    public Hashtable defValues() {
        return m_defValues;
    }

    public String value() {
        return m_value;
    }

    public void value(String value) {
        m_value = value;
    }

    /**
     * Value must be one of a fixed list that is the same for every security type.
     */
    public static class ParameterChoice extends StudyParameter {
        private final ArString m_choices;

        public ParameterChoice(String id, String name, Hashtable defValues,
            ArString choices) {
            this(CHOICE_TYPE, id, name, defValues, choices);
        }

        /**
         * Lets ParameterChoiceCustom pass its own type code and a null list, since it supplies
         * choices per security type.
         */
        private ParameterChoice(int type, String id, String name, Hashtable defValues,
            ArString choices) {
            super(type, id, name, defValues);
            m_choices  = choices;
        }

        public ArString getChoices() {
            return m_choices;
        }

        /**
         * Hook for subclasses; this one ignores secType.
         */
        public ArString getChoices(String secType) {
            return getChoices();
        }

        /**
         * Position of the current value in the list for secType, or -1 when the value is null or
         * not listed.
         */
        public int getValueIndex(String secType) {
            String value = value();
            ArString choices = getChoices(secType);
            int size = choices.size();
            for (int i = 0; i < size; i++) {
                String choiceValue = choices.getString(i);
                if (choiceValue.equals(value))
                    return i;
            }
            return -1;
        }

        /**
         * A missing list or an unlisted value is replaced by the secType default, which is not
         * itself checked against the list; with choices A and B, value X and default A, the result
         * is "id=A".
         */
        @Override
        public String getConfig(String secType) {
            String id = id();
            String value = value();
            ArString choices = getChoices(secType);
            if (choices == null || !choices.contains(value)) {
                String newValue = getDefValue(secType);
                String logKey = id + ";" + value + ";" + secType + ";" + newValue;
                if (!s_logKeys.contains(logKey)) {
                    S.log("StudyParameterChoice(" + id+") value '" + value +
                        "' not supported for secType=" + secType +
                        ", defaulting to '" + newValue, true);
                    s_logKeys.add(logKey);
                }
                value = newValue;
            }
            return id + "=" + value;
        }

        @Override
        public StudyParameter copy() {
            return new ParameterChoice(id(), name(), defValues(), getChoices());
        }

        /**
         * More than one choice means the user can vary this input.
         */
        @Override
        public boolean hasVariations(String secType) {
            return m_choices != null && m_choices.size() > 1;
        }
    }

    /**
     * Choice lists come from a table keyed by security type, with "*" as fallback, set in the
     * constructor or later through customValues.
     */
    public static final class ParameterChoiceCustom extends ParameterChoice {
        private String m_customType;
        private Hashtable m_customValues;

        public String customType() {
            return m_customType;
        }

        public void customValues(Hashtable values) {
            m_customValues = values;
        }

        public ParameterChoiceCustom(String id, String name, Hashtable defValues,
            String customType) {
            this(id, name, defValues, customType, null);
        }

        public ParameterChoiceCustom(String id, String name, Hashtable defValues,
            String customType, Hashtable customValues) {
            super(CHOICE_CUSTOM_TYPE, id, name, defValues, null);
            m_customType = customType;
            m_customValues = customValues;
        }

        @Override
        public StudyParameter copy() {
            return new ParameterChoiceCustom(id(), name(), defValues(), m_customType, m_customValues);
        }

        /**
         * The table is dereferenced directly, so it must be set before this runs; returns null
         * when neither secType nor "*" has a list.
         */
        @Override
        public ArString getChoices(String secType) {
            ArString choices = (ArString) m_customValues.get(secType);
            if (choices == null)
                choices = (ArString) m_customValues.get("*");
            return choices;
        }

        /**
         * Uses the secType list, so one parameter can vary for one security type and be fixed for
         * another.
         */
        @Override
        public boolean hasVariations(String secType) {
            ArString choices = getChoices(secType);
            return choices != null && choices.size() > 1;
        }
    }

    /**
     * Integer input whose allowed range includes both min and max.
     */
    public static final class ParameterInteger extends StudyParameter {
        private final int m_min;
        private final int m_max;

        public int min() {
            return m_min;
        }

        public int max() {
            return m_max;
        }

        public ParameterInteger(String id, String name, Hashtable defValues,
            int min, int max) {
            super(INTEGER_TYPE, id, name, defValues);
            m_min = min;
            m_max = max;
        }

        @Override
        public StudyParameter copy() {
            return new ParameterInteger(id(), name(), defValues(), m_min, m_max);
        }

        /**
         * Equal bounds leave exactly one allowed value.
         */
        @Override
        public boolean hasVariations(String secType) {
            return m_min != m_max;
        }

        /**
         * Values outside the range become the default: with range 1 to 100, "0" is replaced. A
         * non-numeric value makes Integer.parseInt throw NumberFormatException to the caller.
         */
        @Override
        public String getConfig(String secType) {
            String id = id();
            String value = value();
            int intValue = Integer.parseInt(value);
            if (intValue < m_min || m_max < intValue) {
                String newValue = getDefValue(secType);
                S.log("StudyParameterInteger(" + id+") value '" + value +
                    "' is out of range [" + m_min + " ... " + m_max + "], defaulting to '" + newValue, true);
                value  = newValue;
            }
            return id + "=" + value;
        }
    }

    /**
     * Decimal input with inclusive bounds; m_format drives parsing and output through
     * BaseFormatter.
     */
    public final static class ParameterDouble extends StudyParameter {
        private final double m_min;
        private final double m_max;
        private final double m_step;
        private final String m_format;

        public double min() {
            return m_min;
        }

        public double max() {
            return m_max;
        }

        public double step() {
            return m_step;
        }

        public String format() {
            return m_format;
        }

        public ParameterDouble(String id, String name, Hashtable defValues,
            double min, double max, String format, double step) {
            super(DOUBLE_TYPE, id, name, defValues);
            m_min = min;
            m_max = max;
            m_format = format;
            m_step = step;
        }

        @Override
        public StudyParameter copy() {
            return new ParameterDouble(id(), name(), defValues(),
                m_min, m_max, m_format, m_step);
        }

        @Override
        public boolean hasVariations(String secType) {
            return m_min != m_max;
        }

        /**
         * Parses with m_format in English style; an in-range value is re-formatted with the same
         * format, while an out-of-range or unparsable value becomes the default. Unlike choices,
         * every fallback is logged.
         */
        @Override
        public String getConfig(String secType) {
            String id = id();
            String value = value();

            try {
                double doubleValue = BaseFormatter.instance().parseEn(m_format, value);
                if (doubleValue < m_min || m_max < doubleValue) {
                    String newValue = getDefValue(secType);
                    S.log("StudyParameterDouble(" + id + ") value '" + value +
                        "' is out of range [" + m_min + " ... " + m_max + "], defaulting to '" + newValue + "'", true);
                    value = newValue;
                } else
                    value = BaseFormatter.instance().formatEn(m_format, doubleValue);
            } catch (Exception e) {
                String newValue = getDefValue(secType);
                S.log("StudyParameterDouble(" + id + ") value '" + value +
                    "' has invalid format, defaulting to '" + newValue + "'", true);
                value = newValue;
            }
            return id + "=" + value;
        }
    }

    /**
     * defValues must be non-null, since getDefValue dereferences it.
     */
    public StudyParameter(int type, String id, String name, Hashtable defValues) {
        super();
        m_type = type;
        m_id = id;
        m_name = name;
        m_defValues = defValues;
    }

    @Override
    public String toString() {
        return "StudyParameter[type=" + m_type + ", id=" + m_id + "]";
    }

    /**
     * Builds only the base kind; each subclass overrides this to keep its own type and bounds.
     */
    public StudyParameter copy() {
        return new StudyParameter(m_type, m_id, m_name, m_defValues);
    }

    /**
     * Base kind does no checking, so secType is ignored.
     */
    public String getConfig(String secType) {
        return getConfig();
    }

    /**
     * A value never set renders as "id=null" through string concatenation.
     */
    public String getConfig() {
        return m_id + "=" + m_value;
    }

    public void applyDefaults(String secType) {
        m_value = getDefValue(secType);
    }

    /**
     * With defaults {"*":"20","FUT":"10"}, FUT gives "10" and STK falls back to "20"; returns null
     * when neither key is present.
     */
    public String getDefValue(String secType) {
        String value = (String) m_defValues.get(secType);
        if (value == null)
            value = (String) m_defValues.get("*");
        return value;
    }

    /**
     * Base kind reports no variation.
     */
    public boolean hasVariations(String secType) {
        return false;
    }
}
