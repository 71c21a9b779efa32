/*
 * Declares the device facts a platform layer must supply and a global instance that layer
 * registers, plus shared helpers built on them. hardwareInfo and composePhoneEmail combine the
 * abstract getters into derived strings, while the static MAC and UID helpers turn a 64-bit
 * fallback value into a stable identifier when no saved or hardware value exists.
 */
package utils;

public abstract class BaseDeviceInfo {
  
	private static BaseDeviceInfo s_instance;

    private static final String MAC_SEPARATOR = ":";
    private static final int MAC_BYTES = 6;
    protected static final int UID_LENGTH = 8;
    
    
    /**
     * Null until a subclass registers itself through instance(BaseDeviceInfo).
     */
    public static BaseDeviceInfo instance() {
    	
        return s_instance;
    }

    protected static void instance(BaseDeviceInfo instance) {
    	
    	s_instance = instance;
    }

    
    public abstract boolean isDevelopmentVersion();
    public abstract boolean haveCoverage();
    public abstract String macAddress();
    public abstract String deviceIdentifier();
    public abstract String ipAddress();
    public abstract String location();

    public abstract String uid();
    public abstract String realBuildId();
    public abstract String buildId();
    public abstract String osVersion();
    public abstract String phoneNumber() throws AccessNonGrantedException;
    public abstract String getNetworkName();
    public abstract String getImei();
    
    
    public abstract void localAddress(String address);
    public abstract void logRadioInfo();
    
    
    public String hardwareInfo() {
        
        String uid = uid();
        String mac = macAddress();
        
        // Gives "uid|mac" only when both parts are present, else null.
        return S.isNotNull(uid) && S.isNotNull(mac) ? StringUtils.concatAll(uid, "|", mac) : null;
    }
    
    
    /**
     * Returns "" when the number or network name is missing, when reading the number is not
     * granted, or when the helper below finds no match.
     */
    public String composePhoneEmail() {
        
        String phoneEmail = "";
        try {
            String phoneNumber = phoneNumber();
            String networkName = getNetworkName();
            
            phoneEmail = (phoneNumber == null || networkName == null ? "" : composePhoneEmail(phoneNumber, networkName));
        }
        catch(AccessNonGrantedException e) {
        }
        
        return phoneEmail;
    }
    
    private String composePhoneEmail(String phoneNumber, String networkName) {
        
        StringBuffer ret = new StringBuffer();
        
        // Keeps digits only and drops a leading 1 from an 11-digit number, e.g. "12345678901"
        // becomes "2345678901".
        String phone = StringUtils.removeExcept(phoneNumber, StringUtils.DIGITS);
        if(phone.length() == 11 && phone.charAt(0) == '1')
        	phone = phone.substring(1);
        if(phone.length() == 0){
            // With no digits left, development builds use a fixed number and other builds give up.
            if (isDevelopmentVersion()) {
                phone = "5555555555";
            }else return "";
        }

        ret.append(phone);
        
        ret.append('@');
        
        // The domain part is picked by the network name's prefix; only four prefixes are known and
        // any other network yields "".
        if(networkName.startsWith("Verizon"))
            ret.append("vtext.com");
        else if(networkName.startsWith("AT&T"))
            ret.append("txt.att.net");
        else if(networkName.startsWith("Sprint"))
            ret.append("messaging.sprintpcs.com");
        else if(networkName.startsWith("T-Mobile"))
            ret.append("tmomail.net");
        else return "";
        
        return ret.toString();
    }
    
    
    public static String normalizeMAC(String hardwareMac, long fallbackUID) {
        
        String result = hardwareMac;
        
        // The literal text "null" is treated like a missing address.
        if (S.isNull(hardwareMac) || ("null".equals(hardwareMac))) {
            result = generateMAC(fallbackUID);
        }
        
        return result;
    }


    /**
     * Folds 64 bits into 48 by xoring the value shifted right 16 with its low 48 bits. It then
     * clears bit 40 and sets bit 41 (the flag bits of the first printed octet), giving a unicast,
     * locally administered address.
     */
    public static String generateMAC(long random64bit) {

        // compose MAC
 
        long msb = random64bit >> 16;
        long result = msb^(random64bit & 0xFFFFFFFFFFFFL);
        // The 48-bit mask also clears bits 48 and up, so sign bits brought in by the arithmetic
        // shift above never reach the result.
        result &= 0xFEFFFFFFFFFFL;
        result |= 0x020000000000L;

        int[] macBytes = new int[MAC_BYTES];

        for(int i = 0; i < macBytes.length; i++){
            // Index 0 holds the least significant byte; the formatter prints in reverse order.
            macBytes[i] = (int)((result >> (i*8)) & 0xFF);
        }

        return macAddressToString(macBytes);
    }


    /**
     * Each byte is inserted at the front, so the most significant byte comes first: bytes
     * 01,00,00,00,00,02 print as "02:00:00:00:00:01".
     */
    protected static String macAddressToString(int[] address) {

        StringBuffer b = new StringBuffer();

        for (int i = 0; i < MAC_BYTES; i++) {
            String hex = Integer.toHexString(address[i]);
            if (hex.length() == 1) { hex = "0" + hex; }
            else if (hex.length() == 0) { hex = "00"; }
            b.insert(0, hex);
            if(i < MAC_BYTES - 1) {
                b.insert(0, MAC_SEPARATOR);
            }
        }
        return b.toString();
    }
    

    public String normalizeUid(String savedUid, long fallbackUID){

        String result = savedUid;

        // A saved value is kept when it has at least UID_LENGTH characters, longer ones included.
        if(S.isNull(result) || result.length() < UID_LENGTH){

            result = generateUID(fallbackUID);
        }

        return result;
    }


    /**
     * XORs the high and low 32 bits and prints them in hex: 0x0000000100000002 gives 1 XOR 2 = 3,
     * padded to "00000003".
     */
    protected static String generateUID(long fallbackUID) {

        int msb = (int)(fallbackUID >> 32);
        int result = msb^(int)(fallbackUID & 0xFFFFFFFFL);
        String strResult = Integer.toHexString(result);

        return insertUidZerosIfNecessary(strResult);
    }


    /**
     * Left-pads with zeros to UID_LENGTH; longer strings are returned unchanged.
     */
    private static String insertUidZerosIfNecessary(String strResult) {

        if(strResult.length() < UID_LENGTH){
            int diff = UID_LENGTH - strResult.length();
            StringBuffer b = new StringBuffer();
            for(int i = 0; i < diff; i++) {
                b.append("0");
            }
            strResult = b.append(strResult).toString();
        }
        return strResult;
    }


    protected static String convertUID(int uid) {

        String strResult = Integer.toHexString(uid);

        return insertUidZerosIfNecessary(strResult);
    }
    
}
