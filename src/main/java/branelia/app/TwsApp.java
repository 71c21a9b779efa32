/*
 * Android application object that stores itself as a static singleton and, in onCreate, sets up
 * shared factories, configuration, language, core settings, crash handling and error listeners
 * before calling the framework's onCreate.
 */
package branelia.app;

import amc.AmCoreSettings;

import android.app.Application;
import android.util.Log;

import build.BuildId;

import lang.CL;

import messages.FixErrorHandler;

import branelia.shared.activity.login.LanguageManager;
import branelia.shared.app.FixErrorListener;
import branelia.shared.i18n.APlatformLang;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.log.ALogImplementation;
import branelia.shared.persistent.Config;
import branelia.shared.util.CoreSorter;

import utils.CoreSettings;

public class TwsApp extends Application {

	private static TwsApp app;
	private boolean correctStartFlag;

	
	/**
	 * Null until onCreate has run.
	 */
	public static TwsApp instance() { 
		return app;
	}

	public static boolean correctStartUp() { 
		// Reports false while no instance exists, whatever flag was set.
		return ( app == null) ? false : app.correctStartFlag;
	}

	public void correctStartUp( boolean correctStartFlag) { 
		this.correctStartFlag = correctStartFlag;
	}

	public TwsApp() {
		BuildId.IS_TABLET = false;
		Log.d( ALogImplementation.TAG, "TwsApp()");
	}

	@Override
	public void onCreate() {
		Log.d( ALogImplementation.TAG, "TwsApp.onCreate()");
		// first initialize static app instance
		app = this;

		SharedFactory.setFactoryImpl( new SharedFactoryImpl() );
        Config.init( this);
		LanguageManager.setAppPreferredLanguage(this);
		CoreSettings.s_colorAlphaMode = true;
		AmCoreSettings.configMapSeparator( SEPARATOR);
		AmCoreSettings.collectionSorter( new CoreSorter() );
		new TwsUncaughtExceptionHandler( this);
		L.initInstance( this);
		FixErrorHandler.setFixErrorListener( new FixErrorListener() );
		CL.initPlatformLang( new APlatformLang() );
		super.onCreate();
	}
	
	@Override
	public void onTerminate() {
		Log.e( ALogImplementation.TAG, "TwsApp.onTerminate()");
		super.onTerminate();
	}
	
	/**
	 * A static final field is set when the class initializes, so it already holds its
	 * one-character value when onCreate passes it on, though it is declared below.
	 */
	private static final String SEPARATOR = new String( new char[] { 0xFFFC } );
}
