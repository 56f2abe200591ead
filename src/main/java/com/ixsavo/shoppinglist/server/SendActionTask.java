/*
 * Sends one list action to the server in the background and reports the outcome on the UI thread.
 * The constructor stores every field of the request, and execute takes the listener, which
 * doInBackground wraps in an array for sendAction. sendAction posts the fields to gcmActionToUser
 * and parses the JSON reply into the response field. onPostExecute then passes the boolean to
 * handleResult, which reads that response and the listener saved earlier. A status containing
 * "success" calls the listener with a null second argument; any other outcome shows the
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

public class SendActionTask extends AsyncTask {
	private String taskName = "SendCGMActionToUser";
	public Context context;
	public OnActionListener listener;
	private String randomServerId = "";
	private String randomId = "";
	private String actionDetails = "";
	private Action action;
	private String oldName = "";
	private String newName = "";
	private int userId = 0;

	private SimpleResponseMessage response;

	public SendActionTask(Context context, String randomServerId, String randomId, Action action, String actionDetails, String oldName, String newName, int userId) {
		this.context = context;
		this.randomServerId = randomServerId;
		this.randomId = randomId;
		this.action = action;
		this.actionDetails = actionDetails;
		this.oldName = oldName;
		this.newName = newName;
		this.userId = userId;
	}

	/**
	 * Returns false without posting if the listener is null; a true return only means no exception
	 * was thrown, since any network or JSON failure is caught and mapped to false.
	 */
	protected Boolean sendAction(OnActionListener... actionListener) {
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
			// Null server and item ids become empty strings, and userId is sent as its decimal
			// text, so the default 0 arrives as "0".
			String json = request.addParam("adv_id", HttpRequest.getAdvId())
					.addParam("adv_id_limit", HttpRequest.isAdvIdLimit() ? Integer.toString(1) : Integer.toString(0))
					.addParam("identifier_imei", HttpRequest.getIdentifierImei())
					.addParam("gcm_reg_id", PreferenceManager.getDefaultSharedPreferences(context).getString("shared_pref_fcm_reg_id", ""))
					.addParam("random_server_id", randomServerId != null ? randomServerId : "")
					.addParam("random_id", randomId != null ? randomId : "")
					.addParam("gcm_action", action != null ? action.toString() : "")
					.addParam("gcm_action_details", actionDetails)
					.addParam("gcm_sender", prefs.getString(context.getString(R.string.settings_username_key), "user'"))
					.addParam("gcm_time", ListUtils.currentTimestamp())
					.addParam("gcm_old_name", oldName)
					.addParam("gcm_new_name", newName)
					.addParam("user_id", String.valueOf(userId))
					.post("gcmActionToUser");

			Gson gson = new Gson();
			response = gson.fromJson(json, SimpleResponseMessage.class);
			status = true;
		} catch (Exception e) {
			status = false;
		}
		return status;
	}

	protected void handleResult( Boolean result ) {		
		// The status only has to contain "success", so a longer status string that includes that
		// word also counts as success.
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
		return sendAction( new OnActionListener[] { (OnActionListener) params[0] } );
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult( (Boolean) result );
	}

}
