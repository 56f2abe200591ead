/*
 * Stores each refreshed Firebase registration token in the default shared preferences under a
 * fixed key.
 */
package com.ixsavo.shoppinglist.gcm;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Saving reg id to shared preferences
        saveTokenToPrefs(refreshedToken);

    }

    /**
     * Saving registration token to shared preferences
     * */
    private void saveTokenToPrefs(String regId){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        // Because the key is fixed, each refresh replaces the previously stored token; commit
        // below writes it synchronously.
        editor.putString("shared_pref_fcm_reg_id", regId);


        // commit changes
        editor.commit();
    }

}
