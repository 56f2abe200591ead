/*
 * Application subclass that installs MultiDex while the base context is attached, before onCreate
 * runs, and then stores the application context. It also builds a single analytics tracker when
 * one is first asked for and shares it through a static field.
 */
package com.ixsavo.shoppinglist;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MyApplication extends Application {

	private static String logTag ="MyApplication";
	private static boolean initialized = false;
	public static Tracker tracker;
	private static Context appContext;


	/**
	 * Is the application initialized.
	 * @return If the application is initialized
	 */
	public static boolean isInitialized() {
		return initialized;
	}



	/**
	 * Gets the Google Analytics tracker.
	 */
	synchronized public Tracker getTracker() {
		// The tracker is static and is built once from the global_tracker XML config, so each
		// later call returns the same instance. The method is synchronized on the application
		// object so that two threads cannot both see null.
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
		}
		return tracker;
	}

	// Application Lifecycle Management Methods

	@Override
	public void onCreate() {
		super.onCreate();

		appContext = getApplicationContext();

	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installing here loads the secondary dex files before onCreate or any class they contain
		// is used.
		MultiDex.install(this);
	}

}
