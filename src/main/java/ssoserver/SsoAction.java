package ssoserver;

import java.util.Enumeration;
import java.util.Hashtable;

import links.LinkData;

import utils.ArString;
import utils.ArrayList;
import utils.S;
import utils.StringUtils;

public class SsoAction {

    private static final String HTTP_PARAMS_SEPARATOR = "&";
    private static final String HTTP_KEY_VALUE_SEPARATOR = "=";

    public static final String SSO_PROTOCOL = "sso://";
    public static final String SSO_ACTION_PARAM = "action";
    public static final String SSO_SERVICE_PARAM = "service";
    private static final String SSO_WEB_ACCESS_PARAM = "webaccess";

    public static final String USER_NAME_PARAM = "user_name";
    public static final String ACCT_ID_PARAM = "acct_id";
    public static final String HARDWARE_INFO_PARAM = "hardware_info";
    public static final String ACCESS_TYPE_PARAM = "ACCESS_TYPE";
    public static final String ACCESS_TYPE_WEB = "WEB";

    /**
     * Declared before the static constants so it already exists when their constructors add
     * themselves to it.
     */
    private static final ArrayList s_actions = new ArrayList();

    public static SsoAction ACCT_MGMT_MAIN = new SsoAction("ACCT_MGMT_MAIN", "AM.LOGIN");
    public static SsoAction READ_ONLY_MGMT = new SsoAction("TA_MOBILE_READONLY", null);
    public static SsoAction SUBSCRIBE_MAIN = new SsoAction("TA_MARKET_DATA", "AM.LOGIN");

    private final String m_actionKey; // Key used to find link (in link table) to update
    private String m_action;  // May be remapped by a matching link
    private final String m_service;
    private final boolean m_webaccess;
    private Hashtable m_extraParams = null;

    public String action() { return m_action; }

    public String service() { return m_service; }

    public boolean webaccess() { return m_webaccess; }

    public Hashtable extraParams() { return m_extraParams; }

    /**
     * Only this constructor registers the instance for updateLinks, with web access on and no
     * extra parameters; actions built from URLs use the four-argument constructor and are not
     * registered.
     */
    public SsoAction(String action, String service) {
        this(action, service, true, null);
        s_actions.add(this);
    }

    public SsoAction(String action, String service, boolean webaccess, Hashtable extraParams) {
        m_actionKey = action;
        m_action = action;
        m_service = service;
        m_webaccess = webaccess;
        m_extraParams = extraParams;
    }

    public static SsoAction createSsoAction(String ssoUrl) {
        SsoAction result = null;
        Hashtable ssoParams = getSsoParams(ssoUrl);

        if (ssoParams != null) {
            String action = (String) ssoParams.get(SSO_ACTION_PARAM);
            String service = (String) ssoParams.get(SSO_SERVICE_PARAM);

            if (service != null && action != null) {
                String webaccess = (String) ssoParams.get(SSO_WEB_ACCESS_PARAM);

                // remove processed params as they will be passed back as extra params
                ssoParams.remove(SSO_ACTION_PARAM);
                ssoParams.remove(SSO_SERVICE_PARAM);
                // webaccess was read before this removal; when present, only the exact lower-case
                // string "true" turns web access on, and any other value such as "TRUE" turns it
                // off.
                ssoParams.remove(SSO_WEB_ACCESS_PARAM);

                // webaccess parameter may not be always present in sso url
                result = new SsoAction(action, service,
                        S.isNotNull(webaccess) ? Boolean.TRUE.toString().equals(webaccess) : true, ssoParams);
            } else if (service == null) {
                // The missing service is checked first, so a URL lacking both keys logs only the
                // service message.
                S.err("SSO parameter 'service' is missing in '" + ssoUrl + "'");
            } else if (action == null) {
                S.err("SSO parameter 'action' is missing in '" + ssoUrl + "'");
            }
        }

        return result;
    }

    private static Hashtable getSsoParams(String ssoUrl) {
        Hashtable keysValuesMap = new Hashtable();

        if (isSso(ssoUrl)) {
            // The prefix length is cut off whatever its case, leaving only the query part.
            String ssoQueryString = ssoUrl.substring(SSO_PROTOCOL.length());
            parseSsoParams(ssoUrl, keysValuesMap, ssoQueryString);
        }

        return keysValuesMap;
    }

    private static void parseSsoParams(String ssoUrl, Hashtable keysValuesMap, String ssoQueryString) {
        // SSO params are parsed like HTTP query parameters
        ArString keysValues = StringUtils
                .stringSplit(ssoQueryString.replace('?', HTTP_PARAMS_SEPARATOR.charAt(0)), HTTP_PARAMS_SEPARATOR);

        // Each '?' becomes '&' first, so "action=A?service=B" splits into "action=A" and
        // "service=B"; a piece that does not split into exactly two parts is logged and skipped,
        // and a repeated key keeps its last value.
        for (int i = 0; i < keysValues.size(); i++) {
            ArString keyValue = StringUtils.stringSplit(keysValues.getString(i), HTTP_KEY_VALUE_SEPARATOR);

            if (keyValue.size() == 2) {
                keysValuesMap.put(keyValue.get(0), keyValue.get(1));
            } else {
                S.err("Encountered problem parsing SSO URL: " + ssoUrl);
            }
        }
    }

    private static boolean isSso(String url) {
        return url.toLowerCase().startsWith(SSO_PROTOCOL);
    }

    @Override
    public String toString() {
        return "SsoAction:" + m_action + " " + m_service;
    }

    private void updateLink(ArrayList links) {
        LinkData linkData;
        String header;
        String url;
        int i = 0;

        while (i < links.size()) {
            linkData = (LinkData) links.get(i);
            header = linkData.header();
            // Matching on m_actionKey rather than m_action means an action that was remapped is
            // still found by its original name on later updates.
            if (m_actionKey.equals(header)) {
                url = linkData.url();
                Hashtable keysValuesMap = new Hashtable();
                parseSsoParams(url, keysValuesMap, url);

                // check if action must be remapped and remove it for the extra params
                String newAction = (String) keysValuesMap.get(SSO_ACTION_PARAM);
                if (newAction != null) {
                    m_action = newAction;
                    keysValuesMap.remove(SSO_ACTION_PARAM);
                    S.log(" sso link '" + m_actionKey + "' action remapped to '" + newAction + "'");
                }

                // add any new extra params that may exist
                if (!keysValuesMap.isEmpty()) {
                    if (m_extraParams == null) {
                        m_extraParams = new Hashtable();
                    }

                    String key;
                    String value;

                    // Link pairs overwrite any extra parameter that has the same key.
                    Enumeration keys = keysValuesMap.keys();
                    while (keys.hasMoreElements()) {
                        key = (String) keys.nextElement();
                        value = (String) keysValuesMap.get(key);
                        m_extraParams.put(key, value);
                    }
                    S.log(" sso link '" + m_actionKey + "' extraParams added: " + keysValuesMap);
                }
                // Only the first link whose header matches is applied.
                break;
            }
            i++;
        }
    }

    public static void updateLinks(ArrayList links) {
        for (int i = 0; i < s_actions.size(); i++) {
            SsoAction action = (SsoAction) s_actions.get(i);
            action.updateLink(links);
        }
    }
}
