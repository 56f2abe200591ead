/*
 * Sends a notification about one shared list through HttpRequest in the background and reports the
 * outcome on the UI thread. The caller passes the listener to execute; doInBackground wraps it in
 * an array for sendNotification, which builds the form fields, posts to notifyParticipants and
 * parses the JSON reply into the response field. onPostExecute then hands the boolean to
 * handleResult, which reads the listener and response fields set on the background thread, so
 * handleResult only makes sense after sendNotification has run. Only a reply whose status contains
 * "success" reaches the listener; every other outcome shows the connection-problem toast.
 */
package com.ixsavo.shoppinglist.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ixsavo.shoppinglist.R;
import com.ixsavo.shoppinglist.data.AllList;
import com.ixsavo.shoppinglist.enums.Action;
import com.ixsavo.shoppinglist.listeners.HttpRequest;
import com.ixsavo.shoppinglist.messages.SimpleResponseMessage;
import com.ixsavo.shoppinglist.utils.ListUtils;
import com.google.gson.Gson;

public class NotifyParticipantsTask extends AsyncTask {
	private String taskName = "SendCGMNotificationToPa";
	public Context context;
	public OnActionListener listener;
	private Action action;
	private AllList.ListInfo listInfo;
	private String actionDetails = "";

	private SimpleResponseMessage response;

	public NotifyParticipantsTask(Context context, Action action, AllList.ListInfo listInfo, String actionDetails) {
		this.context = context;
		this.action = action;
		this.listInfo = listInfo;
		this.actionDetails = actionDetails;
	}

	/**
	 * Returns false with no request if the listener is null; true only means the post and parse
	 * threw nothing, and handleResult still checks the server status.
	 */
	protected Boolean sendNotification(OnActionListener... actionListener) {
		Boolean status = false;

		// check that we have all listeners
		if (actionListener[0] == null) {			
			return false;
		} else {
			listener = actionListener[0];
		}
		
		SharedPreferences prefs = android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context);

		try {
			HttpRequest request = new HttpRequest();
			// A null server id or action is sent as an empty string, and an unset username setting
			// falls back to the default string given here.
			String json = request.addParam("adv_id", HttpRequest.getAdvId())
					.addParam("adv_id_limit", HttpRequest.isAdvIdLimit() ? Integer.toString(1) : Integer.toString(0))
					.addParam("identifier_imei", HttpRequest.getIdentifierImei())
					.addParam("gcm_reg_id", PreferenceManager.getDefaultSharedPreferences(context).getString("shared_pref_fcm_reg_id", ""))
					.addParam("random_server_id", listInfo.getServer_random() != null ? listInfo.getServer_random() : "")
					.addParam("gcm_action", action != null ? action.toString() : "")
					.addParam("gcm_action_details", actionDetails)
					.addParam("gcm_sender", prefs.getString(context.getString(R.string.settings_username_key), "user'"))
					.addParam("gcm_time", ListUtils.currentTimestamp())
					.addParam("gcm_message", "")
					.post("notifyParticipants");
			
			Gson gson = new Gson();
			response = gson.fromJson(json, SimpleResponseMessage.class);
			status = true;
		} catch (Exception e) {
			status = false;
		}
		return status;
	}
	
	protected void handleResult( Boolean result ) {		
		// A false result, a missing listener, or a null response or status all lead to the toast;
		// the listener's second argument is always null here.
		if( result && listener != null && response != null && response.getStatus() != null && response.getStatus().contains("success")) {
			listener.onResult(result, null);
		}
		else{
			Toast.makeText(context, context.getApplicationContext().getString(R.string.connection_problems), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// execute(listener) hands in an Object[], so its element is cast, not the array.
		return sendNotification( new OnActionListener[] { (OnActionListener) params[0] } );
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult( (Boolean) result );
	}

}
