/*
 * Relays SH_REFRESH broadcasts, such as those sent by GCMNotificationIntentService, to
 * ChangeNotifier, so observers receive the whole intent and its extras.
 */
package com.ixsavo.shoppinglist.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReloadListBroadcastReceiver extends BroadcastReceiver
	{

		private static String TAG = "ReloadListBroadcastReceiver";

        public ReloadListBroadcastReceiver() {
        }

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if (intent.getAction().equals("SH_REFRESH")) {
                ChangeNotifier.getInstance().publish(intent);
            }
		}
	
	}
