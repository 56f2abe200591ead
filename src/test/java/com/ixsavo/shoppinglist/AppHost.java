package com.ixsavo.shoppinglist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.ixsavo.shoppinglist.gcm.GCMNotificationIntentService;
import com.ixsavo.shoppinglist.gcm.MyFirebaseMessagingService;
import com.ixsavo.shoppinglist.listeners.HttpRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.function.BooleanSupplier;

import listserver.ListServer;

/**
 * The device's and the outside world's part around the app under Robolectric: the server
 * stand-in on loopback, the push service handing queued pushes to the app, and the wait for the
 * app's background tasks.
 */
public final class AppHost {

    public static ListServer server;

    private AppHost() {
    }

    /** Starts the server stand-in on a free loopback port and points the app at it. */
    public static ListServer startServer() throws Exception {
        server = new ListServer();
        server.start(0);
        HttpRequest.listUrl = server.listUrl();
        return server;
    }

    /** Hands each push queued for the token to the app, as the device's push service would. */
    public static int deliverPushes(String token) {
        Application app = RuntimeEnvironment.getApplication();
        int count = 0;
        for (Map<String, String> data : server.takePushes(token)) {
            Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
            Intent intent = shadowOf(app).getNextStartedService();
            Robolectric.buildIntentService(GCMNotificationIntentService.class, intent).create().handleIntent();
            count++;
        }
        idle();
        return count;
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static boolean idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Re-creates the activity, as a rotation does, and returns the new one once it has settled. */
    public static MainActivity recreate(ActivityController<MainActivity> controller) {
        controller.recreate();
        idle();
        return controller.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
