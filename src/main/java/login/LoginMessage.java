/*
 * Builds the client's login-related messages of type A: the full login request, a disconnect
 * request, and follow-ups carrying authentication bytes as hex. createLoginMessage turns
 * credentials, device stats, routing, capability flags and access-mode choices into tags, adding
 * optional tags only when their inputs call for them. Byte helpers add or strip a four-byte
 * prefix, and logedInFor24Hours checks a stored login time against ILoginListener.HOUR_24.
 */
package login;

import connect.IDoNotNeedLoginMessage;

import control.Control;

import messages.BaseMessage;
import messages.tags.FixTags;

import notify.ClientSettings;
import notify.StatusMessage;

import utils.AccessNonGrantedException;
import utils.BaseDeviceInfo;
import utils.KsmaCrypt;
import utils.S;
import utils.StringUtils;

public class LoginMessage extends BaseMessage implements IDoNotNeedLoginMessage {

    public static final String TYPE = "A";

    /**
     * Values for the COMPETING_STATE tag: 1 when competeState is true, 0 otherwise, and 2 only in
     * the disconnect request.
     */
    private final static int FORCE_LOGIN = 1;
    private final static int STANDARD_LOGIN = 0;
    private final static int DISCONNECT = 2;
    
    /**
     * Login versions below this send the password tag; since LOGIN_MSG_VERSION is 6,
     * createLoginMessage takes the auth-params path instead.
     */
    private static final int AUTH_PROXY_VERSION = 2;
    
    public static final String CHALLENGE_ANSWER = "c";
    public static final String XYZ_ANSWER = "xyz";
    
    public final static String VERSION_NORMAL = "NORMAL";
    public final static String VERSION_NOT_WBTWS = "FALSE";
    
    private static final boolean ENCODE_LENGTH_TO_CLIENT = true;
    
    private static final String SERVER_NAME = "iserver";

    private final static int LOGIN_MSG_VERSION = 6;
    
    /**
     * @param serverName - if null "iserver" used 
     */
    public static LoginMessage createLoginMessage(UserCredentials uc, long clientId, boolean competeState, 
            String newDeviceTag, boolean firstTimeUser, String serverName, String authParams, 
            boolean redirected, boolean disableRedirect, long clientCapabilities, boolean rwSwitch, Integer autoLogoutTimeout, 
            ClientSettings cs) 
    {
        // When S.isNotNull rejects serverName, routing falls back to iserver.
        final String fakeServerName;
        if (S.isNotNull(serverName)) {
            fakeServerName = serverName;
        }
        else {
            fakeServerName = SERVER_NAME;
		}
        String loginName = uc.loginName();
        String sUserName = uc.sUserName();
        
        String statsInfo = generateStatsInfo();
        String emailAddr = "";
        String appName = "Example Trading App";
        final int loginVersion = LOGIN_MSG_VERSION;
        LoginMessage ret = new LoginMessage();
        ret.addRequestId();
        String uname;
        // Demo and free users all route under the fixed name Sedemo201, giving the routing tag
        // Sedemo201/12/iserver when no server name is passed.
        if(uc.isDemoUser() || uc.isFreeUser()) {
            uname = "Sedemo201";
        }
        else {
            uname = sUserName;
        }
        ret.add(FixTags.CONMAN_ROUTING.mkTag(uname+"/12/"+fakeServerName));
        ret.add(FixTags.CLIENT_VERSION.mkTag(BaseDeviceInfo.instance().buildId()));
        ret.add(FixTags.USERNAME.mkTag(loginName));
        ret.add(FixTags.VERSION.mkTag(loginVersion));
        if (loginVersion < AUTH_PROXY_VERSION) {
            String password = uc.password();
            ret.add(FixTags.PASSWORD.mkTag(password));
        } else {
            // Explicit authParams win; otherwise a permanent token is signalled with the value 1;
            // with neither, no auth-params tag is sent at all.
            if(S.isNotNull(authParams)) {
                ret.add(FixTags.AUTH_PARAMS.mkTag(authParams));
            }
            else if(uc.hasPermanentToken()) {
                ret.add(FixTags.AUTH_PARAMS.mkTag("1"));
            }
        }
        ret.add(FixTags.DEVICE_TAG.mkTag(newDeviceTag));
        ret.add(FixTags.APP_NAME.mkTag(appName));
        ret.add(FixTags.STATS_INFO.mkTag(statsInfo));
        ret.add(FixTags.EMAIL_ADDRESS.mkTag(emailAddr));
        ret.add(FixTags.COMPETING_STATE.mkTag(competeState ? FORCE_LOGIN : STANDARD_LOGIN));
        ret.add(FixTags.CLIENT_ID.mkTag(clientId));
        ret.add(FixTags.FIRST_TIME_USER.mkTag(firstTimeUser));
        // REDIRECTED is only ever sent as true, when either flag is set, and left out otherwise.
        if (disableRedirect || redirected) {
            ret.add(FixTags.REDIRECTED.mkTag(true));
        }   
        if (Control.whiteLabeled()) {
            ret.add(FixTags.WHITE_LABELED_WB_TWS.mkTag(true));    
        }
        // A zero mask is omitted rather than sent; a mask built from ClientCapabilities such as
        // SUPPORTS_SSL | READONLY_ACCESS goes out as 33280.
        if(clientCapabilities != 0) {
            ret.add(FixTags.CLIENT_CAPABILITIES.mkTag(clientCapabilities));
        }
        // A permanent token forces read-only mode even when rwSwitch is true; read-write mode is
        // requested only without a token and with rwSwitch set.
        if(uc.hasPermanentToken()) {
            ret.add(FixTags.READ_ONLY_ACCESS_MANAGEMENT.mkTag(ReadOnlyAccessKeyMessage.READ_ONLY_ACCESS_MODE));
        }
        else if(rwSwitch) {
            ret.add(FixTags.READ_ONLY_ACCESS_MANAGEMENT.mkTag(ReadOnlyAccessKeyMessage.READ_WRITE_ACCESS_MODE));
        }
        // Sent only for accounts that are neither free nor demo, and only when a timeout is given.
        if(!uc.isFreeUser() && !uc.isDemoUser() && autoLogoutTimeout != null) {
            ret.add(FixTags.AUTO_LOGOUT_TIMEOUT.mkTag(autoLogoutTimeout));
        }
        if(Control.instance().useSsl()) {
            ret.add(FixTags.USED_SSL.mkTag(true));
        }
        // Unlike the auto-logout rule, demo users do send their changeable capabilities.
        if(!uc.isFreeUser() && cs != null) {
            ret.add(FixTags.CHANGEABLE_CAPABILITY.mkTag(StatusMessage.capabilitiesToStream(cs)));
        }
        return ret;
    }
    
    /**
     * Carries only a request id, COMPETING_STATE 2 and version 1, with no user name.
     */
    public static LoginMessage createClientDisconnectRequest() {
        LoginMessage ret = new LoginMessage();
        ret.addRequestId();
        ret.add(FixTags.COMPETING_STATE.mkTag(DISCONNECT));
        ret.add(FixTags.VERSION.mkTag(1));
        
        return ret;
    }

    /**
     * Builds semicolon-terminated key=value pairs from whichever device facts are available, such
     * as d=abc;s=14; for identifier and OS version.
     */
    private static String generateStatsInfo() {
        BaseDeviceInfo deviceInfo = BaseDeviceInfo.instance();
        StringBuffer buff = new StringBuffer();
        try {
            // Phone number access may be denied; the exception is swallowed so the rest of the
            // stats are still collected.
            String phoneNumber = deviceInfo.phoneNumber();
            if (S.isNotNull(phoneNumber)) {
                buff.append("p=").append(phoneNumber).append(';');
            }
        } catch (AccessNonGrantedException e) {
        }
        String deviceIdentifier = deviceInfo.deviceIdentifier();
        if (S.isNotNull(deviceIdentifier)) {
            buff.append("d=").append(deviceIdentifier).append(';');
        }
        String systemVersion = deviceInfo.osVersion();
        if (S.isNotNull(systemVersion)) {
            buff.append("s=").append(systemVersion).append(';');
        }
        String macAddress = deviceInfo.macAddress();
        if (S.isNotNull(macAddress)) {
            buff.append("m=").append(macAddress).append(';');
        }
        String uid = deviceInfo.uid();
        if (S.isNotNull(uid)) {
            buff.append("u=").append(uid).append(';');
        }
        if (!VERSION_NORMAL.equals(VERSION_NORMAL)) buff.append("v=lite;");
        String carrier = deviceInfo.getNetworkName();
        if (S.isNotNull(carrier)) {
            buff.append("c=").append(carrier).append(';');
        }
        String ret = buff.toString();
        if (S.extLogEnabled()) {
            S.log(StringUtils.concatAll("StatsInfo: ", ret));
        }
        return ret;
    }
    /**
     * Sends the client id and the hex-encoded auth bytes, without a request id.
     */
    public static LoginMessage createClientAuthMessage(long clientId, byte[] authMessage) {
        LoginMessage ret = new LoginMessage();
        ret.add(FixTags.CLIENT_ID.mkTag(clientId));
        String hex = KsmaCrypt.bytesToHex(authMessage);
        ret.add(FixTags.AUTH_MESSAGE.mkTag(hex));
        return ret;
    }

    private LoginMessage() {
        super(TYPE);
    }
    
    @Override
    public String toString() {
        String username = FixTags.USERNAME.get(this);
        Integer competingState = FixTags.COMPETING_STATE.get(this);
        return StringUtils.concatAll("LoginMessage[", "username=", username, ", competingState=", competingState, "]");
    }            
    
    /**
     * Drops the first four bytes, the inverse of extendForAuthHandler; a 10-byte input yields 6
     * bytes, and an input shorter than four bytes throws NegativeArraySizeException.
     */
    public static byte[] trimForClientServer(byte[] fullMsg) {
        int cutLength = 4;
        byte[] res = new byte[fullMsg.length - cutLength];
        System.arraycopy(fullMsg, cutLength, res, 0, res.length);
        return res;
    }
    
    /**
     * Prepends four zero bytes, so 6 bytes become 10.
     */
    public static byte[] extendForAuthHandler(byte[] fullMsg) {
        int extendLength = 4;
        byte[] res = new byte[fullMsg.length + extendLength];
        System.arraycopy(fullMsg, 0, res, extendLength, fullMsg.length);
        return res;
    }
    
    /**
     * Like createClientAuthMessage but names the service, adding params and session id only when
     * present.
     */
    public static LoginMessage createClientSimpleAuthChallenge(long clientId, String service, byte[] authMessage, String params, Integer sessionId) {
        LoginMessage ret = new LoginMessage();
        ret.add(FixTags.CLIENT_ID.mkTag(clientId));
        ret.add(FixTags.SERVICE_NAME.mkTag(service));
        if(S.isNotNull(params)) {
            ret.add(FixTags.AUTH_PARAMS.mkTag(params));
        }
        ret.add(FixTags.AUTH_MESSAGE.mkTag(KsmaCrypt.bytesToHex(authMessage)));
        if(sessionId != null) {
            ret.add(FixTags.AUTH_SESSION_ID.mkTag(sessionId));
        }
        return ret;
    }
    
    /**
     * True only for a lastLogin strictly in the past and less than 86,400,000 ms ago: one hour ago
     * gives 3,600,000 and true, while a future time or exactly 24 hours gives false.
     */
    public static boolean logedInFor24Hours(long lastLogin) {
    	long time = System.currentTimeMillis();
		return
    		!S.isNull(lastLogin) && time > lastLogin && time - lastLogin < ILoginListener.HOUR_24;
    }
}
