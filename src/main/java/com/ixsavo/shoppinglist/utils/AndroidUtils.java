/*
 * Gathers static Android helpers that share no state. They cover screen size, an eight-character
 * random id, checking and requesting READ_PHONE_STATE, turning off keyboard suggestions, reading
 * the device id, checking for a connected network and showing an offline toast. getImeiOrEmpty
 * ties two of them together by calling readImei only after its own permission check passes.
 */
package com.ixsavo.shoppinglist.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.Display;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ixsavo.shoppinglist.R;

import java.util.Random;

public class AndroidUtils {

    private static String logTag = "Util";

    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // Fills size with the default display's width and height in pixels.
        display.getSize(size);
        return size;
    }

    public static String generateRandomId() {
        // Each of the 8 characters is drawn independently and uniformly from this string with a
        // fresh Random, so two calls can return the same id.
        char[] chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxy1234567890".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 8; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        return sb.toString();
    }

    public static boolean hasPhonePermission(Context context) {
        // Returns true only for PERMISSION_GRANTED; a denied permission gives false.
        if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }
    
    /**
     * Every path ends in the same request with code 678, and the activity receives the answer in
     * its permission-result callback under that code.
     */
    public static void requestPhoneStatePermission(final Activity activity) {
		// Show an explanation first when the system suggests it
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE)) {
        	 // Explain why you need this permission
        	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        	builder.setTitle(activity.getApplicationContext().getString(R.string.permission_explanation_title));
        	builder.setMessage(activity.getApplicationContext().getString(R.string.permission_explanation_phone_state));
        	// Cancel and OK both dismiss the dialog and then make the same request, so the
        	// explanation never keeps the system prompt from appearing.
        	builder.setNegativeButton(activity.getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 678);
				}
        		
			});
        	builder.setPositiveButton(activity.getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 678);
				}
        		
			});
        	
        	// show() returns at once; in this branch the request is made only when a button is
        	// clicked.
        	builder.show();
        } 
        else {
            // No explanation needed, we can request the permission.
        	ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 678);
        }
	}

    public static void disableSuggestions(EditText editText) {
        // Below API level N the input type is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Sets only the missing flag and keeps every other input-type bit. For example,
            // TYPE_CLASS_TEXT becomes TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_NO_SUGGESTIONS, and an
            // input that already has the flag is not touched.
            if ((editText.getInputType() & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) {
                editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            }
        }
    }

    /**
     * Without the permission it returns an empty string rather than calling readImei.
     */
    public static String getImeiOrEmpty(Context context) {
        if (checkPhonePermission(context)) {
            return readImei(context);
        }
        return "";
    }

    private static boolean checkPhonePermission(Context context) {
        // Also counts as granted when the calling process holds the permission, unlike
        // hasPhonePermission, which checks only this context.
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static String readImei(Context context) {

        String imei;
        try {
            TelephonyManager phonemanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service or any exception gives an empty string, but getDeviceId
            // can still return null, so callers must handle null as well.
            imei = (null != phonemanager) ? phonemanager.getDeviceId() : "";
        } catch (Exception e) {
            imei = "";
        }

        return imei;
    }

	public static boolean isNetworkConnected(Context app_context) {
		ConnectivityManager connectivityManager = 
		        (ConnectivityManager) app_context.getSystemService(app_context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network and one that is not connected both give false.
		return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
	}

	public static void showNoConnectionMessage(Activity activity) {
		// Uses the activity as context and shows the localized offline text for the long toast
		// duration.
		Toast.makeText(activity, activity.getString(R.string.device_offline), Toast.LENGTH_LONG).show();
	}


}
