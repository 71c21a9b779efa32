/*
 * Runs a four-state machine, DISCONNECTED, CONNECTED, LOGGEDIN and LOGGEDOUT, for connection
 * callbacks. Each callback picks the next state under m_statusChangeLock and records the calling
 * thread's name. Outside the lock it then runs the new state's enterAction: connecting triggers
 * doLogin, and login, logout and disconnect forward to the matching client handler. A disallowed
 * transition keeps the current state, logs an error with the last and current thread names, and
 * runs the current state's enterAction again.
 */
package branelia.shared.app;

import connect.CommunicationFailure;
import connect.IConnectionListener;

import branelia.shared.interfaces.IClient;

import utils.S;
import utils.StringUtils;

/**
 * ConnectionStatusListener tracks the connection state under a lock
 *   and delegates every transition to the interface IClient through the entered State.
 * Notifications are expected to arrive in the same order as they happened.
 */
public class ConnectionStatusListener implements IConnectionListener {
   private final Object m_statusChangeLock = new Object();
   /**
    * Starts as DISCONNECTED, so onConnected is the first valid event.
    */
   private IState m_state = DISCONNECTED;
   private String m_lastThread = "";
   private final IClient m_client;
   /**
    * Passed as opt to the states whose enterAction ignores it.
    */
   private static final Object NO_PARAM = null;
   
   public ConnectionStatusListener(IClient client) {
      m_client = client;
   }
   
   @Override
   public void log(String msg) {
   }

   @Override public void onRedirectionFailed() {
      m_client.onRedirectFailed();
   }
   
   public interface IState {
      void enterAction(IClient client, Object opt);
      String name();
   };

   public static final IState CONNECTED = new IState() {
      @Override public String name() { return "CONNECTED"; }
      @Override public void enterAction(IClient client, Object noParam) {
         client.doLogin();
      }
   };

   public static final IState DISCONNECTED = new IState() {
      @Override public String name() { return "DISCONNECTED"; }
      @Override public void enterAction(IClient client, Object fail) {
         client.onDisconnected((CommunicationFailure) fail); 
      }
   };

   public static final IState LOGGEDIN = new IState() {
      @Override public String name() { return "LOGGEDIN"; }
      @Override public void enterAction(IClient client, Object noParam) {
         client.onLoggedIn();
      }
   };

   public static final IState LOGGEDOUT = new IState() {
      @Override public String name() { return "LOGGEDOUT"; }
      @Override public void enterAction(IClient client, Object noParam) {
         client.onLoggedOut();
      }
   };
   
	public void onLoggedIn() {
	   final IState oldState, newState;
	   synchronized( m_statusChangeLock ) { 
         oldState = m_state;
	      IState _newState = oldState;
	      // Valid from CONNECTED or LOGGEDOUT. Example: from LOGGEDIN, an error is logged and
	      // client.onLoggedIn runs again.
	      if (oldState == CONNECTED || oldState == LOGGEDOUT)
	         _newState = LOGGEDIN;
	      else 
	         logError("onLoggedIn: ");
	      newState = m_state = _newState; // update the current state atomically
	      updateLastThread();
	   }
	   // enterAction runs after the lock is released, so client handlers never execute while
	   // m_statusChangeLock is held.
	   transferStates(oldState, newState, NO_PARAM);
	}
	
	public void onLoggedOut() {
	   final IState oldState, newState;
	   synchronized( m_statusChangeLock ) { 
	      oldState = m_state;
	      IState _newState = oldState;
	      if (oldState == CONNECTED || oldState == LOGGEDIN)
	         _newState = LOGGEDOUT;
	      else
	         logError("onLoggedOut: ");
	      newState = m_state = _newState;
          updateLastThread();
	   }
	   transferStates(oldState, newState, NO_PARAM);
	}
	
	@Override public void onConnected(long connId) {
	   final IState oldState, newState;
	   synchronized( m_statusChangeLock ) { 
	      oldState = m_state;
	      IState _newState = oldState;
	      // Valid only from DISCONNECTED. Example: onConnected while LOGGEDIN logs an error and
	      // calls client.onLoggedIn again.
	      if (oldState == DISCONNECTED)
	         _newState = CONNECTED;
	      else
	         logError("onConnected: ");
	      newState = m_state = _newState;
          updateLastThread();
	   }
	   transferStates(oldState, newState, NO_PARAM);
	}

   @Override public void onDisconnected(CommunicationFailure failed) {
      final IState oldState, newState;
      synchronized( m_statusChangeLock ) { 
         oldState = m_state;
         IState _newState = oldState;
         // Every state is listed here, so any disconnect moves to DISCONNECTED, including a
         // repeated one.
         if (oldState == CONNECTED || oldState == LOGGEDIN ||
             oldState == LOGGEDOUT || oldState == DISCONNECTED) // onDisconnect may be called several times, not such a big deal
            _newState = DISCONNECTED;
         else
            logError("onDisconnected: ");
         newState = m_state = _newState;
          updateLastThread();
      }
       // the state change was rejected: show the failure directly
       if (oldState == newState && oldState != DISCONNECTED)
           failed.show(false);

       // The failure travels as opt, so DISCONNECTED's enterAction casts it and passes it to
       // client.onDisconnected on every call.
       transferStates(oldState, newState, failed);
   }

   /**
    * Callers run this inside the lock before writing m_state, so it logs the state that rejected
    * the event.
    */
   private void logError(String txt) {
      S.err(StringUtils.concatAll("Invalid state on ", txt, m_state.name(), ". last=", m_lastThread, " curr=", currentThreadName()));
   }
   
   private void updateLastThread() {
       m_lastThread = currentThreadName();
   }

  private String currentThreadName() {
      return Thread.currentThread().getName();
  }

   private void transferStates(IState oldState, IState newState, Object fail) {
      if (S.extLogEnabled()) {
         S.log(StringUtils.concatAll(oldState.name(), "->", newState.name()));
      }
      newState.enterAction(m_client, fail);
   }   
}
