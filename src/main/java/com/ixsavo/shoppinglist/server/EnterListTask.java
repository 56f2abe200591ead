/*
 * Enters a shared list on the server and hands the server's reply to the caller. doRequest, on the
 * background thread, reads every local list from ShoppingDatabase, collects the server random ids
 * of the shared ones and posts them to "enterList" with this list's id, the device identifiers and
 * the username. handleResult, on the main thread, rewrites the local list entry when the server
 * reports LIST_DONT_EXISTS, then passes the result and reply to the callback.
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
import com.ixsavo.shoppinglist.listeners.HttpRequest;
import com.ixsavo.shoppinglist.messages.ServerChangesResponseMessage;
import com.google.gson.Gson;

import java.sql.SQLException;
import java.util.ArrayList;

public class EnterListTask extends AsyncTask<EnterListCallback, Void, Boolean> {

  private String tag = "EnterListTask ";
  public Context context;
  public EnterListCallback listener;
  private AllList.ListInfo listInfo;
  private ServerChangesResponseMessage response;

  public EnterListTask(Context context, AllList.ListInfo listInfo) {
    this.context = context;
    this.listInfo = listInfo;
  }

  protected Boolean doRequest(EnterListCallback... listeners) {
    if (listeners[0] == null) {
      return false;
    } else {
      this.listener = listeners[0];

      // lists keeps this fresh AllList when the database read throws SQLException, which is only
      // logged.
      AllList lists = new AllList();
      ShoppingDatabase database = new ShoppingDatabase(context);
      try {
        database.open();
        lists = database.getAllLists();
      } catch (SQLException e) {
        e.printStackTrace();
      }
      // Closed outside the try, so it also runs after a failed open or read.
      database.close();

      // Example: three local lists, two of them shared, send a JSON array holding those two server
      // random ids.
      ArrayList<String> shared_lists = new ArrayList<>();
      for (int i = 0; i < lists.getListInfos().size(); i++) {
        if (lists.getListInfos().get(i).isShared_list()) {
          shared_lists.add(lists.getListInfos().get(i).getServer_random());
        }
      }

      try {
        // The username setting falls back to "user"; it is read from the support-library
        // preferences, while the FCM id comes from the framework PreferenceManager.
        String response_string = new HttpRequest()
            .addParam("adv_id", HttpRequest.getAdvId())
            .addParam("adv_id_limit", HttpRequest.isAdvIdLimit() ? Integer.toString(1) : Integer.toString(0))
            .addParam("identifier_imei", HttpRequest.getIdentifierImei())
            .addParam("random_server_id", listInfo.getServer_random())
            .addParam("gcm_reg_id", PreferenceManager.getDefaultSharedPreferences(context)
                .getString("shared_pref_fcm_reg_id", ""))
            .addParam("shared_lists", new Gson().toJson(shared_lists))
            .addParam("username", android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getApplicationContext().getString(R.string.settings_username_key), "user"))
            .post("enterList");
        // A null reply counts as failure and leaves response null.
        if (response_string == null) {
          return false;
        } else {
          response = new Gson().fromJson(response_string, ServerChangesResponseMessage.class);
          return true;
        }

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

    // Only a successful reply with message "LIST_DONT_EXISTS" rewrites the local entry, keeping
    // id, names, server id, modified time and participants and putting an empty string and false
    // in the fourth and sixth constructor arguments.
    if (result && response != null && "success".equals(response.getStatus()) && "LIST_DONT_EXISTS".equals(response.getMessage())) {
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

    // The callback gets every outcome, including false with a null response, so the caller must
    // check both; the toast appears only when no callback was set.
    if (listener != null) {
      listener.onResult(result, response);
    } else {
      Toast.makeText(context, context.getApplicationContext().getString(R.string.connection_problems), Toast.LENGTH_LONG)
          .show();
    }
  }

  @Override
  protected Boolean doInBackground(EnterListCallback... params) {
    return doRequest(params);
  }

  @Override
  protected void onPostExecute(Boolean result) {
    handleResult(result);
  }
}
