/*
 * Prepares the device identifiers that HttpRequest sends and records app updates, keeping
 * everything in the "UserDetails" shared preferences. initialize is the entry point. On a first
 * run it hashes and saves the device id, then starts AdvertisingIdTask, whose callback may set
 * identity_flag and copy the stored values into HttpRequest. Later runs copy the stored values at
 * once. It then compares the stored version code with the installed one to detect an update.
 */
package com.ixsavo.shoppinglist.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixsavo.shoppinglist.listeners.HttpRequest;
import com.ixsavo.shoppinglist.server.AdIdCallback;
import com.ixsavo.shoppinglist.server.AdvertisingIdTask;

public class IdentityManager {
	
	private static String logTag = "Identity";
	private Context context;
	private boolean identityFlag;
	private String deviceId;
	private String advertisingId;
	private String imei;
	private boolean appUpdated;
	
	public IdentityManager(Context context) {
		this.context = context;
		identityFlag = false;
		deviceId = "";
		advertisingId = "";
		imei = "";
		appUpdated = false;
	}
	
	
	private void fetchDeviceIdentity() {
		// Get IMEI

		imei = AndroidUtils.getImeiOrEmpty(context);
		// getImeiOrEmpty can pass through a null from getDeviceId, so null is made empty before
		// equals is called.
		if (imei == null) {
			imei = "";
		}
		// Hash only a non-empty IMEI
		if (!imei.equals("")) {
			try {
				// Create hashed value for IMEI
				imei = Sha1Util.sha1(imei);
			} catch (Exception e) {
				// Returning here skips both the save and the advertising id task, so identity_flag
				// stays false and the next initialize tries again.
				return;
			}
		}
		// Save
		SharedPreferences sp = context.getSharedPreferences("UserDetails",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("identifier_imei", imei);
		// apply writes asynchronously and does not report failure.
		editor.apply();
		
		// Get advertising Id
		AdvertisingIdTask adv_id_task = new AdvertisingIdTask(context);
		// The callback runs only after the task finishes, so on a first run HttpRequest receives
		// its values at that later point.
		adv_id_task.execute(new AdIdCallback() {
			
			@Override
			public void onResult(Boolean result) {
				if (imei != "" || result) {
					SharedPreferences sp = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("identity_flag", true);
					editor.apply();
					storeAdvertisingIds();
				}
			}
		});
		
	}
	
	/**
	 * Copies the stored adv_id, adv_id_limit and identifier_imei into HttpRequest, using an empty
	 * string or false when a key is missing.
	 */
	private void storeAdvertisingIds() {
		// Set identities variables
		HttpRequest.setAdvId(
				context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE)
						.getString(
								"adv_id",
								""));
		HttpRequest.setAdvIdLimit(
				context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).getBoolean(
						"adv_id_limit",
						false));
		HttpRequest.setIdentifierImei(
				context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).getString(
						"identifier_imei", ""));
	}
	
	
	public void initialize() {
		// A missing flag reads false, so a fresh install takes the fetch path.
		identityFlag = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).getBoolean("identity_flag", false);
		// Fetch device identity unless it was stored before
		if (identityFlag == false) {
			fetchDeviceIdentity();
		} else {
			storeAdvertisingIds();
		}
		
		// Check if app has been updated
		int last_version_code = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).getInt("shared_pref_last_app_version", 1);
		int current_version_code = last_version_code;
		PackageInfo pi;
		// If the package lookup fails, current_version_code keeps the stored value and no update
		// is recorded.
		try {
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			current_version_code = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// Only a higher installed version counts; an equal or lower one leaves the stored code and
		// appUpdated unchanged.
		if (last_version_code < current_version_code) {
			SharedPreferences sp = context
					.getSharedPreferences("UserDetails",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("shared_pref_last_app_version", current_version_code);
			editor.commit();
			appUpdated = true;
		}
	}
	
}
