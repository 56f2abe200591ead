/*
 * Uploads one shopping list as JSON to share it and returns the random id from the server's reply
 * to a listener. The constructor reads the list from ShoppingDatabase synchronously on the calling
 * thread, so that read finishes before execute is called. doInBackground wraps the listener passed
 * to execute and calls shareList, which posts to share_list and parses the reply into the response
 * field. handleResult then runs on the UI thread, hides MainActivity's progress and chooses
 * between a toast and the callback.
 */
package com.ixsavo.shoppinglist.server;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ixsavo.shoppinglist.MainActivity;
import com.ixsavo.shoppinglist.R;
import com.ixsavo.shoppinglist.data.ShoppingDatabase;
import com.ixsavo.shoppinglist.data.ShoppingListMin;
import com.ixsavo.shoppinglist.listeners.HttpRequest;
import com.ixsavo.shoppinglist.messages.ShareListResponseMessage;
import com.google.gson.Gson;

import java.sql.SQLException;

public class ShareListTask extends AsyncTask {
    private String taskName = "ShareListTask";
    public Context context;
    public OnResponseListener listener;
    private ShoppingListMin shoppingList;
    private ShoppingDatabase database;
    private String listName;
    private String randomId;

    private ShareListResponseMessage response;

    public ShareListTask(Context context, String uniqId, String listName) {
        this.context = context;
        this.listName = listName;
        this.randomId = uniqId;
        database = new ShoppingDatabase(context);
        // If opening or reading throws SQLException, shoppingList stays null and Gson later
        // serialises it as the JSON text null.
        try {
            database.open();
            shoppingList = database.getMinShoppingList(uniqId);
            database.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false without posting if the listener is null; any exception during the post or the
     * parse also gives false.
     */
    protected Boolean shareList(OnResponseListener... responseListener) {
        Boolean status = false;

        // check that we have all listeners
        if (responseListener[0] == null) {
            return false;
        } else {
            listener = responseListener[0];
        }

        try {
            Gson gson = new Gson();
            String shoppingListJson = gson.toJson(shoppingList);

            HttpRequest request = new HttpRequest();
            String json = request.addParam("adv_id", HttpRequest.getAdvId())
                    .addParam("adv_id_limit", HttpRequest.isAdvIdLimit() ? Integer.toString(1) : Integer.toString(0))
                    .addParam("identifier_imei", HttpRequest.getIdentifierImei())
                    .addParam("shopping_list", shoppingListJson)
                    .addParam("name", listName)
                    .addParam("random_id", randomId)
                    .addParam("gcm_reg_id", PreferenceManager.getDefaultSharedPreferences(context).getString("shared_pref_fcm_reg_id", ""))
                    .post("share_list");

            response = gson.fromJson(json, ShareListResponseMessage.class);
            status = true;
        } catch (Exception e) {
            status = false;
        }
        return status;
    }

    protected void handleResult( Boolean result ) {
        ((MainActivity)context).hideProgress();

        // A failed request or any status other than "success" or "authentification_failed" shows
        // the auth-problem toast and stops here.
        if(result &&
                response != null &&
                ("success".equals(response.getStatus()) ||
                        "authentification_failed".equals(response.getStatus()))){
            //ok
        }
        else{
            Toast.makeText(context, context.getApplicationContext().getString(R.string.auth_problem), Toast.LENGTH_LONG).show();
            return;
        }

        // An "authentification_failed" status passed the check above but fails this one, so it
        // shows the connection-problem toast; a success sends the reply's random id to the
        // listener.
        if( result && listener != null && response != null && response.getStatus() != null && response.getStatus().contains("success")) {
            listener.onResult( result, response.getRandom_id() );
        }
        else{
            Toast.makeText(context, context.getApplicationContext().getString(R.string.connection_problems), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // execute(listener) hands in an Object[], so its element is cast, not the array.
        return shareList( new OnResponseListener[] { (OnResponseListener) params[0] } );
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult( (Boolean) result );
    }

}
