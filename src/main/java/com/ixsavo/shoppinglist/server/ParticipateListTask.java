/*
 * Joins a shared list by its server random id and imports the list the server sends back.
 * doRequest posts to "participate_list" in the background and parses the reply. handleResult, on
 * the main thread, stores the received list through ShoppingDatabase before calling the callback,
 * or else shows a toast. The database object is created in the constructor and is opened and
 * closed only inside handleResult.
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
import com.ixsavo.shoppinglist.messages.ParticipateListResponseMessage;
import com.google.gson.Gson;

import java.sql.SQLException;

public class ParticipateListTask extends AsyncTask<ParticipateListCallback, Void, Boolean> {

  private String tag = "ParticipateListTask ";
  public Context context;
  public ParticipateListCallback listener;
  private String randomId;
  private ParticipateListResponseMessage response;
  private ShoppingDatabase database;

  public ParticipateListTask(Context context, String randomId) {
    this.context = context;
    this.randomId = randomId;
    database = new ShoppingDatabase(context);
  }

  protected Boolean doRequest(ParticipateListCallback... param) {
    if (param[0] == null) {
      return false;
    } else {
      this.listener = param[0];

      try {
        String response_string = new HttpRequest()
            .addParam("adv_id", HttpRequest.getAdvId())
            .addParam("adv_id_limit", HttpRequest.isAdvIdLimit() ? Integer.toString(1) : Integer.toString(0))
            .addParam("identifier_imei", HttpRequest.getIdentifierImei())
            .addParam("random_server_id", randomId)
            .addParam("gcm_reg_id", PreferenceManager.getDefaultSharedPreferences(context)
                .getString("shared_pref_fcm_reg_id", ""))
            .post("participate_list");
        // Any exception becomes false; a null reply parses to a null response.
        response = new Gson().fromJson(response_string, ParticipateListResponseMessage.class);
        return true;
      } catch (Exception e) {
        return false;
      }
    }
  }

  /**
   * hideProgress runs first on every outcome, so the context must be a MainActivity.
   */
  protected void handleResult(Boolean result) {
    ((MainActivity)context).hideProgress();

    // With result already true, this reduces to: a reply exists and its status is not
    // "authentification_failed", which also lets a null status through.
    if (result && response != null && (!result || !"authentification_failed".equals(response.getStatus()))) {
      if (result && listener != null && response != null && response.getStatus() != null && response.getStatus()
          .contains("success")) {
        // A storage failure is only logged, and the callback does not run.
        try {
          database.open();
          // Runs on the main thread and imports the whole reply into the local database before the
          // caller is told.
          database.importShoppingList(response);
        } catch (SQLException e) {
          e.printStackTrace();
          return;
        } finally {
          // Also runs when the catch returns, so the database is closed on both paths.
          database.close();
        }
        listener.onResult(result, response);
      } else if (result && response.getMessage() != null) {
        // Any other status that comes with a message, including a null status, shows the server's
        // message text as is.
        Toast.makeText(context, response.getMessage(), Toast.LENGTH_LONG).show();
      } else {
        // No success status and no message: the connection-problem toast.
        Toast.makeText(context, context.getApplicationContext().getString(R.string.connection_problems),
            Toast.LENGTH_LONG).show();
      }
    } else {
      // Failure, no reply, or "authentification_failed" shows the auth-problem toast.
      Toast.makeText(context, context.getApplicationContext().getString(R.string.auth_problem), Toast.LENGTH_LONG)
          .show();
    }
  }

  @Override
  protected Boolean doInBackground(ParticipateListCallback... params) {
    return doRequest(params);
  }

  @Override
  protected void onPostExecute(Boolean result) {
    handleResult(result);
  }
}
