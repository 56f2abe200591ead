/*
 * Looks up the device's advertising id and its limit-tracking flag through Google Play services,
 * hashes the id and stores both in the private "UserDetails" preferences. doInBackground delegates
 * to doRequest, which runs off the main thread and fills the adv_id fields. onPostExecute then
 * calls handleResult on the main thread, which saves only on success and reports the outcome to
 * the callback passed to execute.
 */
package com.ixsavo.shoppinglist.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ixsavo.shoppinglist.utils.Sha1Util;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdTask extends AsyncTask<AdIdCallback, Void, Boolean> {

  /**
   * Written by doRequest on the background thread and read by handleResult afterwards, carrying
   * the lookup result between the two phases.
   */
  String adv_id = null;
  boolean adv_id_limit = false;

  Context context;
  private AdIdCallback listener;

  public AdvertisingIdTask(Context context) {
    this.context = context;
  }

  private void saveAdvId(String adv_id, boolean adv_id_limit) {
    // The parameter shadows the field; the SHA-1 digest from Sha1Util is what gets stored under
    // "adv_id", not the raw id.
    adv_id = Sha1Util.sha1(adv_id);
    SharedPreferences.Editor editor = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit();
    editor.putString("adv_id", adv_id);
    editor.putBoolean("adv_id_limit", adv_id_limit);
    editor.apply();
  }

  protected Boolean doRequest(AdIdCallback... param) {
    // Without a callback nothing is looked up and the listener stays null, so handleResult neither
    // saves nor reports.
    if (param[0] == null) {
      return false;
    } else {
      this.listener = param[0];

      AdvertisingIdClient.Info adInfo = null;
      try {
        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
      } catch (GooglePlayServicesNotAvailableException e) {
        e.printStackTrace();
        return false;
      } catch (GooglePlayServicesRepairableException e) {
        e.printStackTrace();
        return false;
      } catch (IOException e) {
        e.printStackTrace();
        return false;
      }
      // A null adInfo makes getId throw NullPointerException, which is caught and reported as a
      // failed lookup.
      try {
        adv_id = adInfo.getId();
        adv_id_limit = adInfo.isLimitAdTrackingEnabled();
      } catch (NullPointerException e) {
        e.printStackTrace();
        return false;
      }
      return true;
    }
  }

  protected void handleResult(Boolean result) {
    if (result) {
      saveAdvId(adv_id, adv_id_limit);
    }

    if (listener != null) {
      listener.onResult(result);
    }
  }

  @Override
  protected Boolean doInBackground(AdIdCallback... params) {
    return doRequest(params);
  }

  @Override
  protected void onPostExecute(Boolean result) {
    handleResult(result);
  }
}
