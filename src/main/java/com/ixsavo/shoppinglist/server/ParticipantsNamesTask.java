/*
 * Fetches the participant names for a list, identified by a random id, from the server's
 * "getParticipants" endpoint. doRequest posts the device identifiers and FCM registration id in
 * the background and parses the reply into response. handleResult then runs on the main thread and
 * passes the friends list to the callback given to execute.
 */
package com.ixsavo.shoppinglist.server;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ixsavo.shoppinglist.R;
import com.ixsavo.shoppinglist.listeners.HttpRequest;
import com.ixsavo.shoppinglist.messages.ParticipantsNamesMessage;
import com.google.gson.Gson;

public class ParticipantsNamesTask extends AsyncTask<ParticipantsCallback, Void, Boolean> {

  private String tag = "ParticipantsNamesTask";
  public Context context;
  public ParticipantsCallback listener;
  private String randomId;
  private ParticipantsNamesMessage response;

  public ParticipantsNamesTask(Context context, String randomId) {
    this.context = context;
    this.randomId = randomId;
  }

  protected Boolean doRequest(ParticipantsCallback... param) {
    if (param[0] == null) {
      return false;
    } else {
      this.listener = param[0];
      try {
        String response_string = new HttpRequest()
            .addParam("adv_id", HttpRequest.getAdvId())
            .addParam("adv_id_limit", HttpRequest.isAdvIdLimit() ? Integer.toString(1) : Integer.toString(0))
            .addParam("identifier_imei", HttpRequest.getIdentifierImei())
            .addParam("random_id", randomId)
            .addParam("gcm_reg_id", PreferenceManager.getDefaultSharedPreferences(context)
                .getString("shared_pref_fcm_reg_id", ""))
            .post("getParticipants");
        // Any exception becomes false; a null reply parses to a null response.
        response = new Gson().fromJson(response_string, ParticipantsNamesMessage.class);
        return true;
      } catch (Exception e) {
        return false;
      }
    }
  }

  /**
   * No MainActivity cast here, so any Context works and no progress indicator is hidden.
   */
  protected void handleResult(Boolean result) {
    if (!result || response == null || (!"success".equals(response.getStatus()) && !"authentification_failed"
        .equals(response.getStatus()))) {
      Toast.makeText(context, context.getApplicationContext().getString(R.string.auth_problem), Toast.LENGTH_LONG)
          .show();
    } else if (result && listener != null && response != null && response.getStatus() != null &&
        response.getStatus().contains("success") && response.getFriends() != null) {
      // Only a status containing "success" with a non-null friends list reaches the callback;
      // "authentification_failed" or a missing list ends with neither a toast nor a callback.
      listener.onResult(result, response.getFriends());
    }
  }

  @Override
  protected Boolean doInBackground(ParticipantsCallback... params) {
    return doRequest(params);
  }

  @Override
  protected void onPostExecute(Boolean result) {
    handleResult(result);
  }
}
