/*
 * Callbacks for a connection being established with its id, dropped with its failure, a failed
 * redirection, and log text.
 */
package connect;

/** callbacks */
public interface IConnectionListener {
    
    public void onConnected (long connectionId);
    
    public void onDisconnected (CommunicationFailure failure);
    
    public void onRedirectionFailed ();
    
    public void log (String msg);
    
}
