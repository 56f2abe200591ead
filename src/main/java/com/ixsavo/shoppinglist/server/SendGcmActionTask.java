/*
 * Posts one list action, with its details, names and category, to the server's "gcmAction"
 * endpoint. The constructor normalises its inputs, and doRequest posts them in the background
 * together with the device identifiers, the sender name and a timestamp. handleResult, on the main
 * thread, either calls the OnActionListener with a null second argument or shows the
 * connection-problem toast.
 */
package com.ixsavo.shoppinglist.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ixsavo.shoppinglist.R;
import com.ixsavo.shoppinglist.enums.Action;
import com.ixsavo.shoppinglist.listeners.HttpRequest;
import com.ixsavo.shoppinglist.messages.SimpleResponseMessage;
import com.ixsavo.shoppinglist.utils.ListUtils;
import com.google.gson.Gson;

public class SendGcmActionTask extends AsyncTask<OnActionListener, Void, Boolean> {

  public Context context;
  public OnActionListener listener;

  private String tag = "SendCGMAction";

  private Action action;

  private String randomServerId = "";
  private String randomId = "";

  private String items = "";
  private String actionDetails = "";
  private String category = "";

  private String oldName = "";
  private String newName = "";

  private SimpleResponseMessage response;

  public SendGcmActionTask(Context context, String randomServerId, String randomId, Action action,
      String actionDetails, String oldName, String newName, String category) {
    this.context = context;
    this.randomServerId = randomServerId;
    this.randomId = randomId;
    // action must be non-null, because the check below calls equals on it and a null action would
    // throw from the constructor.
    this.action = action;

    // for multiple added items the details are sent as the item list instead
    if(action.equals(Action.ADDED_MULTIPLE)) {
      // Example: ADDED_MULTIPLE with details "a,b" sends gcm_items "a,b" and an empty
      // gcm_action_details.
      this.actionDetails = "";
      this.items = actionDetails;
    } else {
      this.actionDetails = actionDetails;
      this.items = "";
    }

    this.oldName = oldName;
    this.newName = newName;

    // A null category is sent as an empty string; oldName and newName are stored as given.
    if(category == null) {
      category = "";
    }
    this.category = category;
  }

  protected Boolean doRequest(OnActionListener... param) {
    if (param[0] == null) {
      return false;
    } else {
      this.listener = param[0];

      // The sender name comes from the support-library default preferences, while the FCM id is
      // read through the framework PreferenceManager.
      SharedPreferences user_name_prefs =
          android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context);

      try {
        long time = System.currentTimeMillis();
        // A null server id, random id or action is sent as an empty string; gcm_time comes from
        // ListUtils.currentTimestamp().
        String response_string = new HttpRequest()
            .addParam("adv_id", HttpRequest.getAdvId())
            .addParam("adv_id_limit", HttpRequest.isAdvIdLimit() ? Integer.toString(1) : Integer.toString(0))
            .addParam("identifier_imei", HttpRequest.getIdentifierImei())
            .addParam("gcm_reg_id", PreferenceManager.getDefaultSharedPreferences(context)
                .getString("shared_pref_fcm_reg_id", ""))
            .addParam("random_server_id", randomServerId != null ? randomServerId : "")
            .addParam("random_id", randomId != null ? randomId : "")
            .addParam("gcm_action", action != null ? action.toString() : "")
            .addParam("gcm_action_details", actionDetails)
            .addParam("gcm_sender", user_name_prefs.getString(context.getString(R.string.settings_username_key), "user'"))
            .addParam("gcm_time", ListUtils.currentTimestamp())
            .addParam("gcm_old_name", oldName)
            .addParam("gcm_new_name", newName)
            .addParam("gcm_category", category)
            .addParam("gcm_items", items)
            .post("gcmAction");
        // Any exception becomes false; a null reply parses to a null response.
        response = new Gson().fromJson(response_string, SimpleResponseMessage.class);
        return true;
      } catch (Exception e) {
        return false;
      }
    }
  }

  protected void handleResult(Boolean result) {
    // Any failure, missing reply or status without "success" shows the connection-problem toast;
    // this task has no separate auth-problem case.
    if (!result || listener == null || response == null || response.getStatus() == null || !response.getStatus()
        .contains("success")) {
      Toast.makeText(context, context.getApplicationContext().getString(R.string.connection_problems), Toast.LENGTH_LONG)
          .show();
    } else if (result && listener != null && response != null && response.getStatus() != null && response.getStatus()
        .contains("success")) {
      // This branch is the exact complement of the check above, so the callback runs whenever no
      // toast is shown, always with null as its second argument.
      listener.onResult(result, null);
    }
  }

  @Override
  protected Boolean doInBackground(OnActionListener... params) {
    return doRequest(params);
  }

  @Override
  protected void onPostExecute(Boolean result) {
    handleResult(result);
  }
}
