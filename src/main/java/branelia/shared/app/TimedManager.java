/*
 * Runs a single delayed action once a timeout has passed, checked by polling. start records the
 * elapsedRealtime clock and the action, onTick runs the action once the timeout has passed, and
 * onResume cancels it. A non-null m_runnable is the only sign of a running timer. The static
 * s_stuck flag makes the next onTick post a notification and then block for ten minutes.
 */
package branelia.shared.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import control.Control;

import branelia.shared.R;
import branelia.shared.interfaces.SharedFactory;

import utils.S;

public abstract class TimedManager {
    public abstract void onPause();

    private long m_startTime;
    private long m_timeOut;
    private volatile Runnable m_runnable;

	/**
	 * When set, the next onTick on any instance clears it and enters the blocking branch.
	 */
	public static boolean s_stuck = false;

    protected boolean started() {
    	return m_runnable != null;
    }

	/**
	 * Uses elapsedRealtime, which keeps counting during deep sleep and does not change with the
	 * wall clock. A second call replaces the pending action and restarts the timer.
	 */
	protected void start( long timeout, Runnable runnable) {
        m_startTime = SystemClock.elapsedRealtime();
    	m_timeOut = timeout;
        m_runnable = runnable;
    }

    protected void stop() {
    	m_runnable = null;
    }

    /**
     * Set true from elsewhere; reset first so only one tick blocks per setting.
     */
    public void onTick() {
    	if ( s_stuck) {
    		s_stuck = false;
    		S.warning( "Tick will be stuck");

    		try {
    			Application appContext = SharedFactory.getTwsApp().instance();
        		String contentTitle = "this Tick will be stuck";
				String contentText = "this Tick will be stuck !!";
				Notification notification = new Notification(
	                    notifyIconResId(), 
	                    contentTitle,
	                    System.currentTimeMillis());
    			notification.flags |= Notification.FLAG_AUTO_CANCEL;
	            notification.setLatestEventInfo( 
	            		appContext,
	                    contentTitle,
	                    contentText,
	                    null); 

	            // Empty intent: selecting the notification opens nothing
	            PendingIntent contentIntent = PendingIntent.getActivity(
	            		appContext,
	                    0,
	                    new Intent(), 
	                    0);
	            notification.contentIntent = contentIntent;
	            
	            // Send the notification.
	            NotificationManager mManager = (NotificationManager)appContext.getSystemService( Context.NOTIFICATION_SERVICE);
	            // Id 123 is fixed, so a second such notification replaces the first.
	            mManager.notify( 123, notification);
	            
	    		S.warning( "notification sent");
	    		
				// Blocks the calling thread for ten minutes; errors here are only logged, and the
				// timeout check below still runs afterwards.
				Thread.sleep( 10 * 60 * 1000L);
    		} catch (Throwable t) {
    			S.err( "error in tick stuck: " + t, t);
    		}
    	}
    	
    	// Fires once the elapsed time reaches the timeout: started at 5000 with a 3000 timeout, a
    	// tick at 7999 does nothing and one at 8000 runs the action. The timer is cleared before
    	// the action runs, so the action can call start again.
    	if ( started() && SystemClock.elapsedRealtime() - m_startTime >= m_timeOut) {
    		Runnable toExecute = m_runnable;
    		stop();
    		toExecute.run();
    	}
    }

    /**
     * Coming back to the foreground cancels any pending action without running it; the log entry
     * is written only if one was pending.
     */
    public void onResume() {
    	if ( started()) {
            S.log( getClass().getName() + " stop");
    	}
    	stop();
    }

    /**
     * Runs the pending action at once, ignoring the timeout, then clears the timer.
     */
    void runImmediate() {
        if ( m_runnable != null) {
        	m_runnable.run();
        	stop();
		}
    }

    protected static int notifyIconResId() {
        return Control.whiteLabeled() 
        	? R.drawable.whitebrand
        	: R.drawable.ib_icon_24x24;
    }
}
