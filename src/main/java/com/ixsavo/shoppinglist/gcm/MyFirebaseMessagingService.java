/*
 * Forwards the "m" entry of each incoming Firebase data message to GCMNotificationIntentService,
 * which parses and applies it on a worker thread. Messages with only a notification payload
 * trigger nothing.
 */
package com.ixsavo.shoppinglist.gcm;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            Intent fcmIntent = new Intent(this, GCMNotificationIntentService.class);
            // The payload goes in as a string extra under the key that onHandleIntent reads back.
            fcmIntent.putExtra("extra_fcm_content", remoteMessage.getData().get("m").toString());
            this.startService(fcmIntent);

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
        }

    }
}
