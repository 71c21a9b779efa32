/*
 * Holds one alert's settings and its list of conditions, built either field by field or from an
 * AlertDetailsReplyMessage, and writes them back out as FIX tags through toFixStream.
 * ConditionInfo carries each condition's tag values and serializes itself in the same tag order it
 * reads them in. The outer toFixStream writes the condition count before the conditions
 * themselves. merge folds a partial update into an existing alert, and duplicateForMta makes a
 * copy with its own condition objects. Static helpers build the default any-trade alert and turn a
 * condition into a localized description.
 */
package alerts;

import account.Account;

import control.Control;

import java.util.Enumeration;

import lang.CL;

import messages.BaseMessage;
import messages.tags.FixTags;

import utils.ArrayList;
import utils.S;

public class AlertInfo {
    /**
     * Text used as the message of the default any-trade alert built by createAnyTradeDefaultAlert.
     */
    public static final String EMPTY_MESSAGE = "$MESSAGE$";

    /**
     * One alert condition as a set of nullable tag values; the fields start null and are filled by
     * setters, by copy, or from a condition message.
     */
    public static class ConditionInfo {
        @Override
        public String toString()
        {
            // A type key that matches no ConditionType falls back to CONDITION_UNKNOWN, so a
            // display name is still shown.
            ConditionType ct = ConditionType.getByKey(m_type.intValue());
            if (ct == null) {
                ct = ConditionType.CONDITION_UNKNOWN;
            }
            // Only fields that are set are appended: string fields must pass S.isNotNull, while
            // the trigger method and time zone only need to be non-null.
            return "Condition[type=" + ct.displayName() +
                    (S.isNotNull(m_conidEx) ? ", conidEx=" + m_conidEx : "") +
                    (S.isNotNull(m_contractDescription) ? ", contractDescription=" + m_contractDescription : "") +
                    (S.isNotNull(m_operator) ? ", operator=" + m_operator : "") +
                    (m_conditionTriggerMethod != null ? ", triggerMethod=" + m_conditionTriggerMethod : "") +
                    (S.isNotNull(m_value) ? ", value=" + m_value : "") +
                    (S.isNotNull(m_logicBind) ? ", logicBind=" + m_logicBind : "") +
                    (m_timeZone != null ? ", m_timeZone=" + m_timeZone : "") +
                    "]";
        }

        public Integer type() { return m_type; }
        public void type(Integer v) { m_type = v; }

        public String conidEx() { return m_conidEx; }
        public void conidEx(String v) { m_conidEx = v; }

        public String contractDescription() { return m_contractDescription; }
        public void contractDescription(String v) { m_contractDescription = v; }

        public String operator() { return m_operator; }
        public void operator(String v) { m_operator = v; }

        public Integer conditionTriggerMethod() { return m_conditionTriggerMethod; }
        public void conditionTriggerMethod(Integer v) { m_conditionTriggerMethod = v; }

        public String value() { return m_value; }
        public void value(String v) { m_value = v; }

        public String logicBind() { return m_logicBind; }
        public void logicBind(String v) { m_logicBind = v; }

        public String timeZone() { return m_timeZone; }
        public void timeZone(String v) { m_timeZone = v; }

        public ConditionInfo()
        {

        }

        /**
         * Reads each condition field from one condition message through the matching FixTags
         * descriptor, the same descriptors toFixStream writes with.
         */
        public ConditionInfo(BaseMessage msg)
        {
            m_type = FixTags.CONDITION_TYPE.get(msg);
            m_conidEx = FixTags.CONIDEX.get(msg);
            m_contractDescription = FixTags.CONTRACT_DESCRIPTION_1.get(msg);
            m_operator = FixTags.CONDITION_OPERATOR.get(msg);
            m_conditionTriggerMethod = FixTags.CONDITION_TRIGGER_METHOD.get(msg);
            m_value = FixTags.CONDITION_VALUE.get(msg);
            m_logicBind = FixTags.CONDITION_LOGIC_BIND.get(msg);
            m_timeZone = FixTags.CONDITION_TIME_ZONE.get(msg);
        }

        /**
         * Field-by-field copy; every field is a String or Integer, which are immutable, so the
         * copy shares nothing mutable with this condition.
         */
        public ConditionInfo copy()
        {
            ConditionInfo ret = new ConditionInfo();
            ret.m_type = m_type;
            ret.m_conidEx = m_conidEx;
            ret.m_contractDescription = m_contractDescription;
            ret.m_operator = m_operator;
            ret.m_conditionTriggerMethod = m_conditionTriggerMethod;
            ret.m_value = m_value;
            ret.m_logicBind = m_logicBind;
            ret.m_timeZone = m_timeZone;
            return ret;
        }

        /**
         * Full serialization including the logic bind, used when the parent alert writes its
         * conditions.
         */
        private void toFixStream(StringBuffer buf)
        {
            toFixStream(buf, false);
        }

        /**
         * Writes the condition tags in a fixed order. The trigger method tag is written only when
         * set, and the logic bind is skipped when ignoreLogicBind is true. equals relies on both
         * sides producing this same order.
         */
        private void toFixStream(StringBuffer buf, boolean ignoreLogicBind)
        {
            FixTags.CONDITION_TYPE.toStream(buf, m_type);
            FixTags.CONIDEX.toStream(buf, m_conidEx);
            FixTags.CONTRACT_DESCRIPTION_1.toStream(buf, m_contractDescription);
            FixTags.CONDITION_OPERATOR.toStream(buf, m_operator);
            if (m_conditionTriggerMethod != null)
            {
                FixTags.CONDITION_TRIGGER_METHOD.toStream(buf, m_conditionTriggerMethod);
            }
            FixTags.CONDITION_VALUE.toStream(buf, m_value);
            if (!ignoreLogicBind)
            {
                FixTags.CONDITION_LOGIC_BIND.toStream(buf, m_logicBind);
            }
            FixTags.CONDITION_TIME_ZONE.toStream(buf, m_timeZone);
        }

        /**
         * Serialization without the logic bind, so two conditions that differ only in how they
         * join the next one compare equal.
         */
        public void toFixForCompare(StringBuffer buf)
        {
            toFixStream(buf, true);
        }

        /**
         * Equality compares the two strings built by toFixForCompare, so it covers exactly the
         * tags that method writes.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ConditionInfo condition2 = (ConditionInfo)o;
            StringBuffer msg1 = new StringBuffer();
            StringBuffer msg2 = new StringBuffer();
            this.toFixForCompare(msg1);
            condition2.toFixForCompare(msg2);
            return S.equals(msg1.toString(), msg2.toString());
        }

        private Integer m_type;
        private String m_conidEx;
        private String m_contractDescription;
        private String m_operator;
        private Integer m_conditionTriggerMethod;
        private String m_value;
        private String m_logicBind;
        private String m_timeZone;
    }

    /**
     * Empty alert: every field is null except m_conditions, which starts as an empty list.
     */
    public AlertInfo()
    {
    }

    /**
     * Copies the alert fields from a details reply and parses the tool ID. Each condition message
     * of the reply is wrapped in a ConditionInfo and appended to the initially empty list.
     */
    public AlertInfo(AlertDetailsReplyMessage msg)
    {
        m_id = FixTags.ORDER_ID.get(msg);
        m_name = FixTags.ALERT_NAME.get(msg);
        m_account = FixTags.ACCOUNT.get(msg);
        m_tif = FixTags.TIF.get(msg);
        m_expire = FixTags.EXPIRE_TIME.get(msg);
        m_repeatable = FixTags.ALERT_REPEATABLE.get(msg);
        m_outsideRTH = FixTags.CONDITION_OUTSIDE_RTH.get(msg);
        m_email = FixTags.ALERT_EMAIL.get(msg);
        m_sendMessage = FixTags.ALERT_SEND_MESSAGE.get(msg);
        m_message = FixTags.ALERT_MESSAGE.get(msg);
        m_showPopup = FixTags.ALERT_SHOW_POPUP.get(msg);
        m_playAudio = FixTags.ALERT_PLAY_AUDIO.get(msg);
        m_status = FixTags.ORDER_STATUS.get(msg);
        m_nonEditable = FixTags.ORDER_NOT_EDITABLE.get(msg);
        m_fgColor = FixTags.FG_COLOR.get(msg);
        m_bgColor = FixTags.BG_COLOR.get(msg);
        m_active = FixTags.ALERT_ACTIVE.get(msg);
        m_triggered = FixTags.ALERT_TRIGGERED.get(msg);
        m_mtaDefaults = FixTags.ALERT_MTA_DEFAULTS.get(msg);
        m_timezones = FixTags.TIME_ZONES.get(msg);
        m_baseCurrency = FixTags.ALERT_MTA_CURRENCY.get(msg);

        // The tool ID arrives as text. A value Long.parseLong rejects is logged and m_toolId stays
        // null, so the rest of the alert still loads.
        String s = FixTags.TOOL_ID.get(msg);
        if (!S.isNull(s)) {
            try {
                m_toolId = new Long(Long.parseLong(s));
            } catch (Exception e) {
                S.err("Can't parse Tool ID value='" + s + "'");
            }
        }

        m_notifyDefaultType = FixTags.ALERT_NOTIFY_DEF_TYPE.get(msg);
        m_notifyDefaultDestination = FixTags.ALERT_NOTIFY_DEF_DESTINATION.get(msg);

        ArrayList arConditions = msg.conditions();
        for (int i = 0; i < arConditions.size(); i++) {
            m_conditions.add(new AlertInfo.ConditionInfo((BaseMessage)arConditions.get(i)));
        }
    }

    public Long id() { return m_id; }
    public void id(Long v) { m_id = v; }

    public String name() { return m_name; }
    public void name(String v) { m_name = v; }

    public String account() { return m_account; }
    public void account(String v) { m_account = v; }

    public String tif() { return m_tif; }
    public void tif(String v) { m_tif = v; }

    public String expire() { return m_expire; }
    public void expire(String v) { m_expire = v; }

    public Boolean repeatable() { return m_repeatable; }
    public void repeatable(Boolean v) { m_repeatable = v; }

    public Boolean outsideRTH() { return m_outsideRTH; }
    public void outsideRTH(Boolean v) { m_outsideRTH = v; }

    public String email() { return m_email; }
    public void email(String v) { m_email = v; }

    public Boolean sendmessage() { return m_sendMessage; }
    public void sendmessage(Boolean v) { m_sendMessage = v; }

    public String message() { return m_message; }
    public void message(String v) { m_message = v; }

    public Boolean showPopup() { return m_showPopup; }
    public void showPopup(Boolean v) { m_showPopup = v; }

    public String playAudio() { return m_playAudio; }
    public void playAudio(String v) { m_playAudio = v; }

    public String status() { return m_status; }
    public void status(String v) { m_status = v; }

    public Boolean nonEditable() { return m_nonEditable; }
    public void nonEditable(Boolean v) { m_nonEditable = v; }

    public void mtaCcurrency(String v) { m_baseCurrency = v; }
    public String baseCcurrency() { return m_baseCurrency; }

    public void mtaDefaults(String v) { m_mtaDefaults = v; }
    public String mtaDefaults() { return m_mtaDefaults; }

    public Long toolId() { return m_toolId; }
    public String timezones() { return m_timezones; }

    public Integer notifyDefaultType() { return m_notifyDefaultType; }
    public String notifyDefaultDestination() { return m_notifyDefaultDestination; }

    public ArrayList conditions() { return m_conditions; }
    public void conditions(ArrayList v) { m_conditions = v; }

    public String fgColor() { return m_fgColor; }
    public String bgColor() { return m_bgColor; }

    public Boolean active() { return m_active; }
    public Boolean triggered() { return m_triggered; }

    /**
     * Default delivery needs both a type and a destination; a type paired with a destination that
     * S.isNull treats as empty gives false.
     */
    public boolean isDefaultDeliveryAvailable()
    {
        return m_notifyDefaultType != null && !S.isNull(m_notifyDefaultDestination);
    }

    /**
     * Applies a partial update. A null id, name or account in the update counts as no change. If
     * any of them differs, nothing is copied and false is returned. Otherwise every non-null field
     * of the update overwrites this one and true is returned.
     */
    public boolean merge(AlertInfo update)
    {
        boolean alerts_merged;
        if ((update.id() != null && !update.id().equals(m_id)) || (update.name() != null && !update.name().equals(m_name)) ||
                (update.account() != null && !update.account().equals(m_account)))
        {
            // The mismatch is logged as an error only when this alert's status is not Inactive; an
            // Inactive alert is refused without a log line.
            if (AlertStatus.isInactive(S.notNull(status()))) {
            }
            else {
                S.err("Alerts with different ids, names or accounts cant be merged");
            }
            alerts_merged = false;
        }
        else {
            // Fields the update leaves null keep their current value. toolId, mtaDefaults and
            // baseCurrency are never taken from the update. A non-null condition list replaces
            // this one's list outright rather than being merged into it.
            if (update.m_tif != null)
                m_tif = update.m_tif;
            if (update.m_expire != null)
                m_expire = update.m_expire;
            if (update.m_repeatable != null)
                m_repeatable = update.m_repeatable;
            if (update.m_outsideRTH != null)
                m_outsideRTH = update.m_outsideRTH;
            if (update.m_email != null)
                m_email = update.m_email;
            if (update.m_sendMessage != null)
                m_sendMessage = update.m_sendMessage;
            if (update.m_message != null)
                m_message = update.m_message;
            if (update.m_showPopup != null)
                m_showPopup = update.m_showPopup;
            if (update.m_playAudio != null)
                m_playAudio = update.m_playAudio;
            if (update.m_status != null)
                m_status = update.m_status;
            if (update.m_nonEditable != null)
                m_nonEditable = update.m_nonEditable;
            if (update.m_fgColor != null)
                m_fgColor = update.m_fgColor;
            if (update.m_bgColor != null)
                m_bgColor = update.m_bgColor;
            if (update.m_active != null)
                m_active = update.m_active;
            if (update.m_triggered != null)
                m_triggered = update.m_triggered;
            if (update.m_conditions != null)
                m_conditions = update.m_conditions;
            if (update.m_timezones != null)
                m_timezones = update.m_timezones;
            if (update.m_notifyDefaultType != null)
                m_notifyDefaultType = update.m_notifyDefaultType;
            if (update.m_notifyDefaultDestination != null)
                m_notifyDefaultDestination = update.m_notifyDefaultDestination;
            alerts_merged = true;
        }
        return alerts_merged;
    }

    /**
     * Writes the alert's tags, then the condition count, then the tool ID if set, then each
     * condition's tags with the logic bind included. The count precedes the conditions so a reader
     * knows how many condition blocks follow. Colors, active and triggered flags, time zones,
     * mtaDefaults, baseCurrency and notify defaults are not written.
     */
    public void toFixStream(StringBuffer buf, boolean addId)
    {
        if (addId) {
            FixTags.ORDER_ID.toStream(buf, m_id);
        }
        FixTags.ALERT_NAME.toStream(buf, m_name);
        FixTags.ACCOUNT.toStream(buf, m_account);
        FixTags.TIF.toStream(buf, m_tif);
        FixTags.EXPIRE_TIME.toStream(buf, m_expire);
        FixTags.ALERT_REPEATABLE.toStream(buf, m_repeatable);
        FixTags.CONDITION_OUTSIDE_RTH.toStream(buf, m_outsideRTH);
        FixTags.ALERT_EMAIL.toStream(buf, m_email);
        FixTags.ALERT_SEND_MESSAGE.toStream(buf, m_sendMessage);
        FixTags.ALERT_MESSAGE.toStream(buf, m_message);
        FixTags.ALERT_SHOW_POPUP.toStream(buf, m_showPopup);
        FixTags.ALERT_PLAY_AUDIO.toStream(buf, m_playAudio);
        FixTags.ORDER_STATUS.toStream(buf, m_status);
        FixTags.ORDER_NOT_EDITABLE.toStream(buf, m_nonEditable);

        FixTags.CONDITION_SIZE.toStream(buf, m_conditions.size());

        if (m_toolId != null) {
            FixTags.TOOL_ID.toStream(buf, m_toolId.toString());
        }

        for (int i = 0; i < m_conditions.size(); i++)
        {
            ((ConditionInfo)m_conditions.get(i)).toFixStream(buf);
        }
    }

    /**
     * Builds a repeatable GTC alert for the current account carrying TRADE_CONDITION, whose
     * wildcard values formatUnderlyingExchange renders as the localized ANY word.
     */
    public static AlertInfo createAnyTradeDefaultAlert(String email)
    {
        AlertInfo ret = new AlertInfo();
        // The static TRADE_CONDITION object itself is added, not a copy, so every alert built here
        // holds the same instance.
        ret.m_conditions.add(TRADE_CONDITION);
        Account account = Control.instance().account();
        // When Control has no account, the account is an empty string rather than null.
        ret.account(account != null ? account.account() : "");
        ret.email(email);
        // Sending a message is turned on only when an email is supplied; null, or any value
        // S.isNull counts as empty, gives false.
        if (S.isNull(email)) {
            ret.sendmessage(new Boolean(false));
        }
        else {
            ret.sendmessage(new Boolean(true));
        }

        ret.repeatable(new Boolean(true));
        ret.message(EMPTY_MESSAGE);
        ret.name(CL.get(CL.ANY_TRADE_AUTOALERT));
        ret.outsideRTH(new Boolean(false));
        ret.tif("GTC");
        ret.showPopup(new Boolean(false));
        ret.playAudio("");
        ret.nonEditable(new Boolean(false));
        return ret;
    }

    /**
     * Builds a localized one-line description of a condition. A price condition gives its
     * contract, operator and value, with no space before the value. A margin condition gives the
     * MARGIN word, operator and value. A trade condition gives its two wildcard-formatted parts,
     * and any other type gives its display name. For example, contract X, operator >= and value
     * 100 give "X >=100" plus the logic-bind word.
     */
    public static String getConditionDescription(ConditionInfo cInfo)
    {
        int type = cInfo.type();
        StringBuffer sb = new StringBuffer();
        if (type == ConditionType.CONDITION_PRICE.key()) {
            sb.append(cInfo.contractDescription()).append(' ').append(cInfo.operator()).append(cInfo.value());
        }
        else if (type == ConditionType.CONDITION_MARGIN.key()) {
            sb.append(CL.get(CL.MARGIN)).append(' ').append(cInfo.operator()).append(' ').append(cInfo.value());
        }
        else if (type == ConditionType.CONDITION_TRADE.key()) {
            sb.append(AlertInfo.formatUnderlyingExchange(cInfo.conidEx())).
                    append(' ').append(AlertInfo.formatUnderlyingExchange(cInfo.value()));
        }
        else {
            ConditionType ct = ConditionType.getByKey(type);
            if (ct == null) {
                ct = ConditionType.CONDITION_UNKNOWN;
            }
            sb.append(ct.displayName());
        }
        // The logic-bind word follows a space only when the description is non-empty. An unknown
        // bind code yields an empty word, which leaves a trailing space.
        if (sb.length() > 0) {
            sb.append(' ').append(getLogicBind(cInfo.logicBind()));
        }
        return sb.toString();
    }

    /**
     * Maps the short codes a and o to localized AND and OR; any other value, including null, gives
     * an empty string.
     */
    private static String getLogicBind(String shortName)
    {
        String ret = "";
        if ("a".equals(shortName)) {
            ret = CL.get(CL.AND);
        }
        else if ("o".equals(shortName)) {
            ret = CL.get(CL.OR);
        }
        return ret;
    }

    /**
     * Replaces * wildcards with the localized ANY word. Null or exactly * becomes ANY. A leading
     * *@ and a trailing @* each have their * replaced, and both checks run on the same string. For
     * example, *@* becomes ANY@ANY, X@* becomes X@ANY, and a string with no wildcard passes
     * through unchanged.
     */
    public static String formatUnderlyingExchange(String condition)
    {
        String ret = condition;
        if (condition != null && !condition.equals("*")) {
            if (condition.startsWith("*@")) {
                ret = CL.get(CL.ANY) + ret.substring(1);
            }
            if (condition.endsWith("@*")) {
                ret = ret.substring(0, ret.length() - 1) + CL.get(CL.ANY);
            }
        }
        else {
            ret = CL.get(CL.ANY);
        }
        return ret;
    }

    /**
     * Copies the identity, delivery, timing and notify-default fields plus toolId and mtaDefaults.
     * Each condition is duplicated via copy(), so editing the duplicate's conditions leaves this
     * alert's untouched. Status, colors, active and triggered flags, time zones and baseCurrency
     * are left null.
     */
    public AlertInfo duplicateForMta()
    {
        AlertInfo duplicate = new AlertInfo();
        duplicate.m_account = m_account;
        duplicate.m_id = m_id;
        duplicate.m_sendMessage = m_sendMessage;
        duplicate.m_expire = m_expire;
        duplicate.m_message = m_message;
        duplicate.m_name = m_name;
        duplicate.m_outsideRTH = m_outsideRTH;
        duplicate.m_repeatable = m_repeatable;
        duplicate.m_showPopup = m_showPopup;
        duplicate.m_playAudio = m_playAudio;
        duplicate.m_nonEditable = m_nonEditable;
        duplicate.m_tif = m_tif;
        duplicate.m_toolId = m_toolId;
        duplicate.m_mtaDefaults = m_mtaDefaults;
        duplicate.m_notifyDefaultType = m_notifyDefaultType;
        duplicate.m_notifyDefaultDestination = m_notifyDefaultDestination;
        duplicate.m_email = m_email;

        ArrayList arConditions = conditions();
        ArrayList arDuplicate = new ArrayList();
        for (int i = 0; i < arConditions.size(); i++) {
            ConditionInfo condition = (ConditionInfo)arConditions.get(i);
            arDuplicate.add(condition.copy());
        }
        duplicate.m_conditions = arDuplicate;
        return duplicate;
    }

    @Override
    public String toString()
    {
        return "AlertInfo[id=" + m_id +
            ", name=" + m_name +
            ", conditions=" + conditionsToString(m_conditions) +
            "]";
    }

    /**
     * Concatenates each condition's toString, each followed by ", ". A non-empty list therefore
     * ends with that separator, and an empty list gives an empty string.
     */
    private static String conditionsToString(ArrayList conditions)
    {
        StringBuffer buf = new StringBuffer();
        Enumeration iterator = conditions.elements();
        while (iterator.hasMoreElements()) {
            ConditionInfo condition = (ConditionInfo)iterator.nextElement();
            buf.append(condition.toString());
            buf.append(", ");
        }
        return buf.toString();
    }

    private Long m_id;
    private String m_name;
    private String m_account;
    private String m_tif;
    private String m_expire;
    private Boolean m_repeatable;
    private Boolean m_outsideRTH;
    private String m_email;
    private Boolean m_sendMessage;
    private String m_message;
    private Boolean m_showPopup;
    private String m_playAudio;
    private String m_status;
    private Boolean m_nonEditable;
    private String m_fgColor;
    private String m_bgColor;
    private Boolean m_active;
    private Boolean m_triggered;
    private String m_mtaDefaults;
    private String m_timezones;
    private String m_baseCurrency;
    /**
     * Null unless the reply carried a parseable tool ID; toFixStream writes TOOL_ID only when it
     * is set.
     */
    private Long m_toolId;
    private Integer m_notifyDefaultType;
    private String m_notifyDefaultDestination;
    /**
     * Starts as an empty list, so a newly built alert writes a condition count of zero.
     */
    private ArrayList m_conditions = new ArrayList();

    /**
     * Shared wildcard trade condition. The static block sets its type to CONDITION_TRADE, its
     * conidEx to *@* and its value to *. createAnyTradeDefaultAlert adds it to each alert by
     * reference.
     */
    public static final ConditionInfo TRADE_CONDITION= new ConditionInfo();
    static {
        TRADE_CONDITION.type(new Integer(ConditionType.CONDITION_TRADE.key()));
        TRADE_CONDITION.conidEx("*@*");
        TRADE_CONDITION.value("*");
    }

}
