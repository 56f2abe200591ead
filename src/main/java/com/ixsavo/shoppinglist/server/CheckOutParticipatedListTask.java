/*
 * Posts a "participating_checkout" request for one shared list, identified by its server random
 * id, and reports the result on the main thread. doRequest runs in the background, sending the
 * device identifiers and FCM registration id and parsing the JSON reply into response.
 * handleResult hides MainActivity's progress indicator, then either shows a toast or calls the
 * callback given to execute.
 */
package com.ixsavo.shoppinglist.server;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ixsavo.shoppinglist.MainActivity;
import com.ixsavo.shoppinglist.R;
import com.ixsavo.shoppinglist.data.ShoppingDatabase;
import com.ixsavo.shoppinglist.listeners.HttpRequest;
import com.ixsavo.shoppinglist.messages.SimpleResponseMessage;
import com.google.gson.Gson;

public class CheckOutParticipatedListTask extends AsyncTask<CheckOutCallback, Void, Boolean> {

  private String tag = "CheckOutParticipatedListTaks";
  public Context context;
  public CheckOutCallback listener;
  private String serverRandom;
  private SimpleResponseMessage response;
  private ShoppingDatabase database;

  public CheckOutParticipatedListTask(Context context, String serverRandom) {
    this.context = context;
    this.serverRandom = serverRandom;
  }

  protected Boolean doRequest(CheckOutCallback... param) {
    if (param[0] == null) {
      return false;
    } else {
      this.listener = param[0];

      database = new ShoppingDatabase(context);

      try {
        // adv_id_limit is sent as "1" or "0", and a missing FCM registration id is sent as an
        // empty string.
        String response_string = new HttpRequest()
            .addParam("adv_id", HttpRequest.getAdvId())
            .addParam("adv_id_limit", HttpRequest.isAdvIdLimit() ? Integer.toString(1) : Integer.toString(0))
            .addParam("identifier_imei", HttpRequest.getIdentifierImei())
            .addParam("random_server_id", serverRandom)
            .addParam("gcm_reg_id", PreferenceManager.getDefaultSharedPreferences(context)
                .getString("shared_pref_fcm_reg_id", ""))
            .post("participating_checkout");
        // Any exception from the request or parsing becomes a false result; Gson returns null for
        // a null reply, which handleResult treats like a failure.
        response = new Gson().fromJson(response_string, SimpleResponseMessage.class);
        return true;
      } catch (Exception e) {
        return false;
      }
    }
  }

  /**
   * The cast requires the task to be built with a MainActivity context, and hideProgress runs on
   * every outcome.
   */
  protected void handleResult(Boolean result) {
    ((MainActivity)context).hideProgress();

    // Failure, no reply, or a status other than "success" or "authentification_failed" shows the
    // auth-problem toast.
    if (!result || response == null || (!"success".equals(response.getStatus()) && !"authentification_failed"
        .equals(response.getStatus()))) {
      Toast.makeText(context, context.getApplicationContext().getString(R.string.auth_problem), Toast.LENGTH_LONG)
          .show();
    } else if (result && listener != null && response != null && response.getStatus() != null &&
        response.getStatus().contains("success")) {
      listener.onResult(result);
    } else {
      // Reached for "authentification_failed", which passes the first check but does not contain
      // "success", so it shows the connection-problem toast.
      Toast.makeText(context, context.getApplicationContext().getString(R.string.connection_problems), Toast.LENGTH_LONG)
          .show();
    }
  }

  @Override
  protected Boolean doInBackground(CheckOutCallback... params) {
    return doRequest(params);
  }

  @Override
  protected void onPostExecute(Boolean result) {
    handleResult(result);
  }
}
