/*
 * Replaces the process default uncaught exception handler while keeping the previous one. On a
 * crash it logs the error, shuts down the platform, and tries to relaunch LauncherActivity three
 * seconds later through AlarmManager. A marker file in the app files directory is written on the
 * first crash and blocks further restarts, so a second crash before the marker is deleted goes to
 * the previous handler. Startup code can read the marker's existence and timestamp, and
 * deleteCrashReport clears it only if it existed when the handler was installed.
 */
package branelia.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import branelia.activity.launcher.LauncherActivity;
import branelia.shared.log.ALogImplementation;
import branelia.util.UIUtil;

import utils.S;

public final class TwsUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
	private static final String CRASH_FILE_NAME = "/crash.log";
	/**
	 * Set through platform(...) and used during a crash to tear down data layer threads; if it is
	 * unset, that call throws, but the finally blocks still decide on restart.
	 */
	private static TwsPlatform platform;
	/**
	 * Captured once in the constructor and used so deleteCrashReport removes only a marker left by
	 * an earlier run.
	 */
	private static boolean hadCrashOnStart;

	public static void platform(TwsPlatform p) {
		platform = p;
	}
	
	private static String getFilesDirPath() {
		return TwsApp.instance().getFilesDir().getAbsolutePath();
	}
	
	private final Thread.UncaughtExceptionHandler defaultHandler;
	private final TwsApp app;
	
	TwsUncaughtExceptionHandler( TwsApp app)  {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		this.app = app;
		Thread.setDefaultUncaughtExceptionHandler( this);
		hadCrashOnStart = crashFileExists();
	}

    @Override
    public void uncaughtException( Thread aThread, Throwable aThrowable ) {
        // The nested finally blocks make the restart or the hand-off to the previous handler
        // happen even if logging or teardown throws.
        boolean shouldRestart = false;
        try {
			S.err("Uncaught exception in thread " + aThread.getName(), aThrowable);
            logException( "Uncaught exception in thread " + aThread.getName(), aThrowable);
            if( aThrowable instanceof OutOfMemoryError) {
                UIUtil.dumpApplicationInfo();
            }
            
            // dispose data layer threads
            platform.destroyApp( true, false);
        }
        finally {
            try {
                shouldRestart = scheduleRestart();
            }
            finally {
            	if( shouldRestart) {
            		Process.killProcess( Process.myPid() );
            		// The process is killed outright with exit code 10, and the previous handler
            		// is not called, so the pending alarm alone brings the app back.
            		System.exit( 10);
            	} else {
					defaultHandler.uncaughtException( aThread, aThrowable);
            	}
            }
        }
    } 
    
	private boolean scheduleRestart() {
		// A marker already present means this run follows a crash, so no restart is set; a marker
		// that cannot be written also blocks the restart.
		if( !crashFileExists() && writeCrashMarker()) {
	        Context ctx = app.getBaseContext();
	        final PendingIntent pendingIntent = PendingIntent.getActivity( ctx, -1,
	        		new Intent( ctx, LauncherActivity.class),
	                PendingIntent.FLAG_CANCEL_CURRENT);
	        final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	        // The RTC alarm goes off 3000 ms after the crash by wall-clock time;
	        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code -1.
	        alarmManager.set( AlarmManager.RTC, System.currentTimeMillis() + 3000L , pendingIntent);
	        return true;
		}
		return false;
	}

	private boolean writeCrashMarker() {
    	try
    	{
    		String fname = getFilesDirPath() + CRASH_FILE_NAME;
    		File f = new File( fname);
    		// Opened without append, so the marker is a single byte each time it is written.
    		FileOutputStream fos = new FileOutputStream( f, false);
    		try {
    			int b = 1;
    			fos.write( b);
    			fos.flush(); 
    		} finally {
    			fos.close();
    		}
    		logMessage( "Crash report updated");
    		return true;
		} catch( Exception e) {
			logException( "Failed to update crash report!", e);
		} catch( Throwable e) {
			logException( "Failed to update crash report!", e);
		}
		// Any failure returns false, which makes scheduleRestart skip the relaunch.
		return false;
	}

	public static boolean crashFileExists() {
    	try
    	{
    		String fname = getFilesDirPath() + CRASH_FILE_NAME;
    		File f = new File( fname);
			return f.exists();
		} catch( Throwable e) {
			logException( "Failed to get last crash report timestamp", e);
		}
		// An error while checking counts as no marker.
		return false;
    }

	public static long crashFileTimeStamp() {
    	try
    	{
    		String fname = getFilesDirPath() + CRASH_FILE_NAME;
    		File f = new File( fname);
    		if( f.exists() ) {
    			return f.lastModified();
    		}
		} catch( Throwable e) {
			logException( "Failed to get last crash report timestamp", e);
		}
		// Returns 0 when the marker is missing or cannot be read.
		return 0L;
    }
	
	public static void deleteCrashReport() {
		if( hadCrashOnStart) {
	    	try
	    	{
	    		String fname = getFilesDirPath() + CRASH_FILE_NAME;
	    		File f = new File( fname);
	    		f.delete();
			} catch( Throwable e) {
				logException( "Failed to delete last crash report", e);
			}
			// Cleared even if the delete failed, so later calls in this process do nothing.
			hadCrashOnStart = false;
		}
    }
	
	private static void logMessage(final String message) {
        Log.e( ALogImplementation.TAG, message);
	}
	
	private static void logException(final String message, final Throwable e) {
		logMessage( message);
        Log.e( ALogImplementation.TAG, utils.Log.errorDetails( e) );
	}
}
