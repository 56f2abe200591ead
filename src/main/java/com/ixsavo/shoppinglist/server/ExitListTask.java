/*
 * Leaves a shared list on the server and sends a compact copy of the list along with the request.
 * The constructor loads that copy from ShoppingDatabase by the list's rand name, so it touches the
 * database on the calling thread. doRequest then posts it as JSON to "exitList" in the background.
 * handleResult, on the main thread, updates the local entry when the server reports the list gone
 * and then chooses between the callback and an error toast.
 */
package com.ixsavo.shoppinglist.server;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ixsavo.shoppinglist.MainActivity;
import com.ixsavo.shoppinglist.R;
import com.ixsavo.shoppinglist.data.AllList;
import com.ixsavo.shoppinglist.data.ShoppingDatabase;
import com.ixsavo.shoppinglist.data.ShoppingListMin;
import com.ixsavo.shoppinglist.listeners.HttpRequest;
import com.ixsavo.shoppinglist.messages.ServerChangesResponseMessage;
import com.google.gson.Gson;

import java.sql.SQLException;

public class ExitListTask extends AsyncTask<ExitListCallback, Void, Boolean> {

  private String tag = "ExitListTask ";
  public Context context;
  public ExitListCallback listener;
  private ShoppingListMin shoppingList;
  private AllList.ListInfo listInfo;
  private ShoppingDatabase database;
  private ServerChangesResponseMessage response;

  public ExitListTask(Context context, AllList.ListInfo info) {
    this.context = context;
    this.listInfo = info;

    database = new ShoppingDatabase(context);
    try {
      database.open();
      // If open or the lookup throws SQLException, the exception is only logged, close is skipped
      // and shoppingList stays null, so Gson sends the text "null".
      shoppingList = database.getMinShoppingList(info.getRand_name());
      database.close();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  protected Boolean doRequest(ExitListCallback... param) {
    if (param[0] == null) {
      return false;
    } else {
      this.listener = param[0];

      try {
        String shoppingListJson = new Gson().toJson(shoppingList);
        String response_string = new HttpRequest()
            .addParam("adv_id", HttpRequest.getAdvId())
            .addParam("adv_id_limit", HttpRequest.isAdvIdLimit() ? Integer.toString(1) : Integer.toString(0))
            .addParam("identifier_imei", HttpRequest.getIdentifierImei())
            .addParam("random_server_id", listInfo.getServer_random())
            .addParam("shopping_list", shoppingListJson)
            .addParam("gcm_reg_id", PreferenceManager.getDefaultSharedPreferences(context)
                .getString("shared_pref_fcm_reg_id", ""))
            .addParam("name", listInfo.getName())
            .post("exitList");
        // No null check on the reply here; Gson turns a null reply into a null response, which
        // handleResult treats as failure.
        response = new Gson().fromJson(response_string, ServerChangesResponseMessage.class);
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

    // Same local rewrite as EnterListTask for a successful "LIST_DONT_EXISTS" reply; getMessage is
    // null-checked first because equals is called on it.
    if (result && response != null && response.getMessage() != null && "success".equals(response.getStatus())
        && response.getMessage().equals("LIST_DONT_EXISTS")) {
      ShoppingDatabase database = new ShoppingDatabase(context);
      try {
        database.open();
        database.updateList(new AllList.ListInfo(listInfo.getId(), listInfo.getName(), listInfo.getRand_name(), "",
            listInfo.getServer_id(), false, listInfo.getModified(), listInfo.getParticipants()));
        database.close();
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }

    // This check runs after the rewrite, so a rewritten list still reaches the callback below.
    if (result && response != null && ("success".equals(response.getStatus()) || "authentification_failed"
        .equals(response.getStatus()))) {
      if (result && listener != null && response != null && response.getStatus() != null && response.getStatus()
          .contains("success")) {
        listener.onResult(result, response);
      } else {
        // Reached for "authentification_failed" or when no callback was set, and shows the
        // connection-problem toast, not the auth one.
        Toast.makeText(context, context.getApplicationContext().getString(R.string.connection_problems),
            Toast.LENGTH_LONG).show();
      }
    } else {
      // Failure, no reply, or any other status shows the auth-problem toast.
      Toast.makeText(context, context.getApplicationContext().getString(R.string.auth_problem), Toast.LENGTH_LONG)
          .show();
    }
  }

  @Override
  protected Boolean doInBackground(ExitListCallback... params) {
    return doRequest(params);
  }

  @Override
  protected void onPostExecute(Boolean result) {
    handleResult(result);
  }
}
