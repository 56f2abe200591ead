/*
 * Reads the current Firebase instance token and writes it to the application's default shared
 * preferences under a fixed key, where other code can read it. All work happens in one static
 * method with no state kept between calls.
 */
package com.ixsavo.shoppinglist.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Timer;
import java.util.TimerTask;

public class FcmRegistrationHelper {
	
	private static String logTag = "GcmMessaging";
	private static String pendingRegId = "";
	
	// Stores the FCM registration id; if it is not available yet, reads and stores it again after three seconds
	public static void storeFcmRegId(final Context context) {
		String regId = FirebaseInstanceId.getInstance().getToken();
		// A null or empty token goes to the timer branch instead of being stored.
		if (regId != null && !regId.equals("") && regId.length() >= 1) {
			// Uses the application context so the preferences are the app-wide defaults whatever
			// context was passed.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("shared_pref_fcm_reg_id", regId);
			editor.commit();
		}
		else {
			// The task runs once, on the timer's own thread, after 3000 ms. It stores whatever the
			// second read returns, and cancel then ends the timer so its thread can finish.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					String regId = FirebaseInstanceId.getInstance().getToken();
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("shared_pref_fcm_reg_id", regId);
					editor.commit();
					timer.cancel();
				}
			}, 3000);
		}
	}
 
	
}
