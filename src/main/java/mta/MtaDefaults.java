/*
 * Parses one defaults string that holds settings for several alert condition types, and exposes
 * one typed settings object per type. The constructor first splits the string into a map from
 * Integer type to that type's settings text, then builds five objects that each look up their own
 * condition type's text. Each object splits its text into NAME=VALUE pairs, stores them through
 * onDefault, then reads them in applyDefaultsMap. There each subclass adds its own keys on top of
 * its parent's and falls back to hard-coded values when a key is missing or does not parse.
 */
package mta;

import alerts.ConditionType;

import java.util.Hashtable;

import utils.ArString;
import utils.ArrayList;
import utils.S;
import utils.StringTokenizer;
import utils.StringUtils;

public class MtaDefaults {
    private final PositionDefaults m_positionDefaults;
    private final MarginDefaults m_marginDefaults;
    private final DailyPnlDefaults m_dailyPnlDefaults;
    private final MktDefaults m_mktDefaults;
    private final TradeDefaults m_tradeDefaults;

    public PositionDefaults positionDefaults() {
        return m_positionDefaults;
    }

    public MarginDefaults marginDefaults() {
        return m_marginDefaults;
    }

    public DailyPnlDefaults dailyPnlDefaults() {
        return m_dailyPnlDefaults;
    }

    public MktDefaults mktDefaults() {
        return m_mktDefaults;
    }

    public TradeDefaults tradeDefaults() {
        return m_tradeDefaults;
    }

    /**
     * All five objects read the same map and none of them changes it, so the order of construction
     * does not affect the results.
     */
    public MtaDefaults(String mtaDefaults) {
        Hashtable mtaDefaultsMap = parseMtaDefaults(mtaDefaults);
        m_positionDefaults = new PositionDefaults(mtaDefaultsMap);
        m_marginDefaults = new MarginDefaults(mtaDefaultsMap);
        m_dailyPnlDefaults = new DailyPnlDefaults(mtaDefaultsMap);
        m_mktDefaults = new MktDefaults(mtaDefaultsMap);
        m_tradeDefaults = new TradeDefaults(mtaDefaultsMap);
    }

    /**
     * Splits "type:defaults|type:defaults|..." into defaults strings.
     *
     * @param mtaDefaults mta defaults string
     * @return map by alert condition type
     */
    private static Hashtable parseMtaDefaults(String mtaDefaults) {
        Hashtable mtaDefaultsMap = new Hashtable();
        if (S.isNotNull(mtaDefaults)) {
            StringTokenizer tokenizer = new StringTokenizer(mtaDefaults, "|");
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                int indx = token.indexOf(':');
                if (indx != -1) {
                    // Splits at the first colon, so the settings part may itself contain colons;
                    // for example "3:STATE=1,MAX=10" maps 3 to "STATE=1,MAX=10". A repeated type
                    // replaces the earlier text.
                    String conditionTypeStr = token.substring(0, indx);
                    // A type that is not an integer makes Integer.valueOf throw
                    // NumberFormatException, which propagates out of the MtaDefaults constructor.
                    // Only a token with no colon is reported and skipped.
                    Integer conditionType = Integer.valueOf(conditionTypeStr);
                    String conditionDefaults = token.substring(indx + 1);
                    mtaDefaultsMap.put(conditionType, conditionDefaults);
                } else
                    S.err("invalid mta default: '" + token + "' - condition type expected");
            }
        } else
            S.err("empty MTA defaults");
        return mtaDefaultsMap;
    }

    public static abstract class BaseMtaDefaults {
        private static final String STATE = "STATE";
        private boolean m_state;

        public boolean state() {
            return m_state;
        }

        /**
         * Runs applyDefaultsMap, which subclasses override, before any subclass constructor body
         * or field initializer has run. Subclass fields set from it must therefore have no
         * initializers, or those would overwrite the parsed values afterwards. The default-value
         * methods it calls must not depend on subclass state.
         */
        private BaseMtaDefaults(String defaultsStr) {
            ArString defaults = StringUtils.stringSplit(S.notNull(defaultsStr), ",");
            Hashtable defaultsMap = parseDefaultsMap(defaults);
            applyDefaultsMap(defaultsMap);
        }

        private BaseMtaDefaults(Hashtable mtaDefaultsMap, ConditionType conditionType) {
            this((String) mtaDefaultsMap.get(conditionType.key()));
        }

        private Hashtable parseDefaultsMap(ArString defaults) {
            Hashtable defaultsMap = new Hashtable();
            for (int i = 0, size = defaults.size(); i < size; i++) {
                String def = defaults.getString(i);
                // A piece that lacks a name or a value after splitting on '=' is reported and
                // dropped. When a name repeats, the later pair overwrites the earlier one in the
                // map.
                if (S.isNotNull(def)) {
                    ArString nameValue = StringUtils.stringSplit(def, "=");
                    String name = nameValue.size() > 0 ? nameValue.getString(0) : null;
                    String value = nameValue.size() > 1 ? nameValue.getString(1) : null;
                    if (S.isNull(name) || S.isNull(value))
                        S.err("MTA defaults has wrong token [" + def + "]");
                    else
                        onDefault(defaultsMap, name, value);
                }
            }
            return defaultsMap;
        }

        /**
         * Hook called for each valid pair; a subclass may divert a name elsewhere instead of
         * storing it in the map.
         */
        protected void onDefault(Hashtable defaultsMap, String name, String value) {
            defaultsMap.put(name, value);
        }

        protected void applyDefaultsMap(Hashtable defaultsMap) {
            String state = (String) defaultsMap.get(STATE);
            // Only the exact text "1" turns the state on; "true", "0" or a missing STATE all give
            // false.
            m_state = S.isNotNull(state) ? "1".equals(state) : false;
        }
    }

    private static abstract class MinMaxMtaDefaults extends BaseMtaDefaults implements IMinMaxStep {
        private static final String MAX = "MAX";
        private static final String MIN = "MIN";
        private static final String STEP = "STEP";
        private float m_max;
        private float m_min;
        private float m_step;

        public float min() {
            return m_min;
        }

        public float max() {
            return m_max;
        }

        public float step() {
            return m_step;
        }

        public MinMaxMtaDefaults(Hashtable mtaDefaultsMap, ConditionType conditionType) {
            super(mtaDefaultsMap, conditionType);
        }

        /**
         * Each bound falls back to its subclass default. For example, PositionDefaults given
         * "MIN=-3,STEP=0.25" ends with min -3, max 5 and step 0.25.
         */
        protected void applyDefaultsMap(Hashtable defaultsMap) {
            super.applyDefaultsMap(defaultsMap);
            m_min = getFloat(defaultsMap, MIN, detMin());
            m_max = getFloat(defaultsMap, MAX, defMax());
            m_step = getFloat(defaultsMap, STEP, defStep());
        }

        protected abstract float defStep();

        protected abstract float defMax();

        protected abstract float detMin();

        /**
         * parseFloat throws for a missing key (null) or for text such as "abc", and the empty
         * catch keeps defValue, so a bad or absent value quietly yields the default.
         */
        public static float getFloat(Hashtable defaultsMap, String key, float defValue) {
            String fromStr = (String) defaultsMap.get(key);
            try {
                defValue = Float.parseFloat(fromStr);
            } catch (Exception e) {
            }
            return defValue;
        }
    }

    /**
     * Adds a preset from/to range read from DEF_MIN and DEF_MAX, falling back to the int values of
     * getDefFrom and getDefTo, which are widened to float.
     */
    private static abstract class MinMaxDefMtaDefaults extends MinMaxMtaDefaults {
        private static final String DEF_MAX = "DEF_MAX";
        private static final String DEF_MIN = "DEF_MIN";
        private float m_from;
        private float m_to;

        public float from() {
            return m_from;
        }

        public float to() {
            return m_to;
        }

        private MinMaxDefMtaDefaults(Hashtable mtaDefaultsMap, ConditionType conditionType) {
            super(mtaDefaultsMap, conditionType);
        }

        protected void applyDefaultsMap(Hashtable defaultsMap) {
            super.applyDefaultsMap(defaultsMap);
            m_from = getFloat(defaultsMap, DEF_MIN, getDefFrom());
            m_to = getFloat(defaultsMap, DEF_MAX, getDefTo());
        }

        protected abstract int getDefFrom();

        protected abstract int getDefTo();
    }

    public static class DailyPnlDefaults extends MinMaxDefMtaDefaults {
        protected float defStep() {
            return 500;
        }

        protected float defMax() {
            return 100000;
        }

        protected float detMin() {
            return -100000;
        }

        protected int getDefTo() {
            return 500;
        }

        protected int getDefFrom() {
            return -500;
        }

        private DailyPnlDefaults(Hashtable mtaDefaultsMap) {
            super(mtaDefaultsMap, ConditionType.MTA_DAILY_PNL_NOTIFY);
        }
    }

    /**
     * Adds a single preset value from DEF_VAL, falling back to 10, in place of a range; the bounds
     * fall back to 1 through 99 in steps of 1.
     */
    public static class MarginDefaults extends MinMaxMtaDefaults {
        private float m_defVal;

        public float defVal() {
            return m_defVal;
        }

        protected float defStep() {
            return 1;
        }

        protected float defMax() {
            return 99;
        }

        protected float detMin() {
            return 1;
        }

        private MarginDefaults(Hashtable mtaDefaultsMap) {
            super(mtaDefaultsMap, ConditionType.CONDITION_MARGIN);
        }

        protected void applyDefaultsMap(Hashtable defaultsMap) {
            super.applyDefaultsMap(defaultsMap);
            m_defVal = getFloat(defaultsMap, "DEF_VAL", 10);
        }
    }

    public static class PositionDefaults extends MinMaxDefMtaDefaults {
        protected float defStep() {
            return 0.5f;
        }

        protected float defMax() {
            return 5;
        }

        protected float detMin() {
            return -5;
        }

        protected int getDefTo() {
            return 2;
        }

        protected int getDefFrom() {
            return -2;
        }

        private PositionDefaults(Hashtable mtaDefaultsMap) {
            super(mtaDefaultsMap, ConditionType.MTA_POSITION_NOTIFY);
        }
    }

    public static class MktDefaults extends MinMaxDefMtaDefaults implements IMinMaxStep {
        private static final String CONID_EX = "CONID_EX";
        private static final String DESCR = "DESCR";
        /**
         * These two lists are filled during the super constructor through onDefault, so they must
         * keep having no initializer.
         */
        private ArrayList m_defConidex;
        private ArrayList m_defDescription;

        public ArrayList defDescription() {
            return m_defDescription;
        }

        public ArrayList defConidex() {
            return m_defConidex;
        }

        protected float defStep() {
            return 0.5f;
        }

        protected float defMax() {
            return 5;
        }

        protected float detMin() {
            return -5;
        }

        protected int getDefTo() {
            return 2;
        }

        protected int getDefFrom() {
            return -2;
        }

        private MktDefaults(Hashtable mtaDefaultsMap) {
            super(mtaDefaultsMap, ConditionType.CONDITION_PERCENT_CHANGE);
        }

        /**
         * Collects every CONID_EX and DESCR pair into lists, in order and with repeats, instead of
         * the map. Each list stays null when its name never appears.
         */
        protected void onDefault(Hashtable defaultsMap, String name, String value) {
            if (CONID_EX.equals(name)) {
                if (m_defConidex == null)
                    m_defConidex = new ArrayList();
                m_defConidex.add(value);
            } else if (DESCR.equals(name)) {
                if (m_defDescription == null)
                    m_defDescription = new ArrayList();
                m_defDescription.add(value);
            } else
                super.onDefault(defaultsMap, name, value);
        }
    }

    /**
     * Reads only STATE from its pairs.
     */
    public static class TradeDefaults extends BaseMtaDefaults {
        public TradeDefaults(Hashtable mtaDefaultsMap) {
            super(mtaDefaultsMap, ConditionType.CONDITION_TRADE);
        }
    }

    /**
     * Common view of the numeric bounds and step shared by the min/max defaults classes.
     */
    public interface IMinMaxStep {
        float max();

        float min();

        float step();
    }
}
