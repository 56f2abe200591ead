/*
 * Sends the chosen username and device identifiers to the setUsername endpoint in the background
 * and passes the server's data string to a listener on the UI thread. sendUsername stores the
 * listener and the parsed reply in fields that handleResult reads after the background step.
 */
package com.ixsavo.shoppinglist.server;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.ixsavo.shoppinglist.listeners.HttpRequest;
import com.ixsavo.shoppinglist.messages.SimpleResponseMessage;
import com.google.gson.Gson;

public class SetUsernameTask extends AsyncTask {
	private String taskName = "SetUsernameTask";
	public Context context;
	public OnResponseListener listener;
	private String username;

	private SimpleResponseMessage response;

	public SetUsernameTask(Context context, String username) {
		this.context = context;
		this.username = username;
	}

	/**
	 * Returns false before posting if the listener is null; exceptions from the request or the
	 * parse also yield false.
	 */
	protected Boolean sendUsername(OnResponseListener... actionListener) {
		Boolean status = false;

		// check that we have all listeners
		if (actionListener[0] == null) {			
			return false;
		} else {
			listener = actionListener[0];
		}

		try {
			HttpRequest request = new HttpRequest();
			String json = request.addParam("adv_id", HttpRequest.getAdvId())
					.addParam("adv_id_limit", HttpRequest.isAdvIdLimit() ? Integer.toString(1) : Integer.toString(0))
					.addParam("identifier_imei", HttpRequest.getIdentifierImei())
					.addParam("username", username)
					.addParam("gcm_reg_id", PreferenceManager.getDefaultSharedPreferences(context).getString("shared_pref_fcm_reg_id", ""))
					.post("setUsername");

			Gson gson = new Gson();
			response = gson.fromJson(json, SimpleResponseMessage.class);
			status = true;
		} catch (Exception e) {
			status = false;
		}
		return status;
	}

	protected void handleResult( Boolean result ) {
		// An "authentification_failed" status passes this check but not the inner "success" test,
		// so like every failure it ends silently, with no toast and no callback.
		if(result &&
				response != null &&
				("success".equals(response.getStatus()) ||
						"authentification_failed".equals(response.getStatus()))){
			if( result && listener != null && response != null && response.getStatus() != null && response.getStatus().contains("success")) {
				// A null data field is passed on as an empty string.
				listener.onResult(result, response.getData() != null ? response.getData() : "");
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The whole params array is cast, so it must have been created as an OnResponseListener
		// array.
		return sendUsername( (OnResponseListener[]) params );
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult( (Boolean) result );
	}

}
