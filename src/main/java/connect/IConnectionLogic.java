/*
 * Contract that connection code uses to read its settings and to report lifecycle events. The
 * settings are timeouts, hot-backup use, the attempt number shown to the user and connection
 * parameters, which come either keyed by user type and farm or as the next set. The events are
 * socket opening, login, reconnection attempts, drops, logout, network availability, DNS start,
 * redirection and progress text with an end time.
 */
package connect;

import login.UserType;

/** callbacks */
public interface IConnectionLogic {
    
    public long getTimeout();
    
    /**
     * Parameters are keyed by user type and custom farm, and the lookupNextOnly flag is passed along
     * with them.
     */
    public ConnectionParams getOrCreateConnectionParams(final UserType userType, final String customFarm, final boolean lookupNextOnly);
    
    public ConnectionParams getNextConnectionParams();
    
    public boolean useHotBackup();
    
    public int connectionAttemptForUI();
    
    public long socketOpenTimeout();
    
    public void onOpeningSocket();
    
    public void onLoggedIn();

    public void notifyProgress(String text, String textNoCountdown, long endTimeMillis);
    
    public void onReconnectionAttempt();
    
    public void onConnectionDrop();
    
    public void onLogoutDisconnect();
    
    public void networkStatusChanged(boolean isAvailable);
    
    public void startDnsResolution();
    
    public void destroy();
    
    public void dump();
    
    public void noCoverageOnReconnect();
    
    public void onRedirection(String host);
    
    public void onRedirectionFailed();

    public void onNSAuthorizationStart();

    public int getAuthTimeout();
    
}
