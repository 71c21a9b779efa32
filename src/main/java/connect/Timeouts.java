package connect;

public class Timeouts {
    
    /** first message in system */
    public static final long FIRST_MESSAGE_TIMEOUT = 30000;
    
    public static final long AD_LOAD_TIMEOUT = 10000;
    
    /** this generic timeout when other timeout are not defined */
    public static final long DEFAULT_TIMEOUT = 30000;
    
    /**
     * Declared int, unlike the other values here, which are long.
     */
    public static final int UPLOAD_TIMEOUT = 60000;
    
    /**
     * -1 means no timeout. Sender starts no request timer for a message whose timeout() is -1.
     */
    public static final long NO_TIMEOUT = -1;
    
    /** Whitelabeled logo load timeout */
    public static final long WHITE_LABELED_LOGO_LOAD_TIMEOUT = 5000;
    
    /** Maximum time of redirection waiting before reconnect */
    public static final long REDIRECT_MAX_TIME = 60000;
    
    public static final long REDIRECT_TIME = 5000;
}
