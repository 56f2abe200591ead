/*
 * Drives MainActivity under Robolectric against the local server that AppHost starts, while the
 * test posts requests as a second device whose push token is OTHER. Each test first calls start:
 * the second device shares "Party", the activity launches, and the app joins by code when asked.
 * The server queues pushes, and AppHost.deliverPushes hands them to the app's Firebase token.
 * Results are read three ways: rows() turns the laid-out RecyclerView into short strings, stored()
 * reads the database, and pushed() decodes what the server queued for another device. stopServer
 * runs after every test, so each start brings up a fresh server.
 */
package com.ixsavo.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.ixsavo.shoppinglist.data.Category;
import com.ixsavo.shoppinglist.data.ShoppingDatabase;
import com.ixsavo.shoppinglist.data.ShoppingListMin;
import com.ixsavo.shoppinglist.dialogs.PreferencesFragment;
import com.ixsavo.shoppinglist.gcm.ChangeNotifier;
import com.ixsavo.shoppinglist.gcm.MyFirebaseInstanceIDService;
import com.ixsavo.shoppinglist.listeners.HttpRequest;
import com.ixsavo.shoppinglist.messages.GcmReceivedAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Pushes from the other participants reach the app; the push token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Token the second device sends with every post; pushed(OTHER) reads what the app relayed back
     * to that device.
     */
    private static final String OTHER = "other-device-token-0001";
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    /**
     * Server code of the shared list, parsed from the share_list reply in start; joinByCode types
     * it and push addresses actions to it.
     */
    private String code;

    @After
    public void stopServer() {
        // The activities of earlier tests would stay registered with the process-wide notifier.
        ChangeNotifier.getInstance().deleteObservers();
        // Stops the server started by start, so the next test's AppHost.startServer begins again.
        AppHost.server.stop();
    }

    /** The other device shares "Party" (Milk); the app starts and, if asked, joins it by code. */
    private void start(boolean join) throws Exception {
        AppHost.startServer();
        // The reply is JSON text, and the regex keeps only the value of "random_id". If a reply
        // lacks that field, replaceAll finds no match and code holds the whole reply.
        code = post("share_list", OTHER, "name", "Party", "random_id", "PARTYTBL", "shopping_list",
                "{\"items\":[{\"n\":\"Milk\",\"s\":\"init\",\"m\":0,\"r\":\"milk1\",\"mod\":\"1\",\"c\":\"\"}]}")
                .replaceAll(".*\"random_id\":\"(\\w+)\".*", "$1");
        // Granted before launch so that joining does not stop at the phone-permission request;
        // SharedListTest shows that request comes first otherwise.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for HttpRequest.getAdvId to become non-null before any join is attempted.
        AppHost.idleUntil(() -> HttpRequest.getAdvId() != null);
        if (join) {
            joinByCode(); // the first try only stores the push token (FcmRegistrationHelper)
            // The second attempt, now that a token is stored, performs the join.
            joinByCode();
            // A successful join shows up as exactly one list in the overview grid.
            assertTrue(AppHost.idleUntil(() -> grid().getCount() == 1));
        }
    }

    private void joinByCode() {
        // The FAB opens the new-list dialog, and after idling it is the latest dialog ShadowDialog
        // knows. The enter-code button switches it to code entry, then the code is typed and
        // confirmed.
        activity.findViewById(R.id.fab).performClick();
        AppHost.idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.button_dialog_new_list_enter_code).performClick();
        ((EditText) dialog.findViewById(R.id.editText_dialog_new_list_name)).setText(code);
        dialog.findViewById(R.id.button_enter).performClick();
        AppHost.idle();
    }

    private android.widget.Adapter grid() {
        // The grid's adapter count is the number of lists on the overview.
        return ((GridView) activity.findViewById(R.id.grid_view_lists)).getAdapter();
    }

    private void openList() {
        // Builds the view for position 0 and clicks it, which opens the only list; the wait
        // succeeds once the shop-list fragment is the visible one.
        grid().getView(0, null, null).performClick();
        assertTrue(AppHost.idleUntil(() -> "tag_fragment_shop_list".equals(activity.getVisibleFragmentTag())));
    }

    /** Form-encoded POST to the server as another device's app would send it. */
    private static String post(String endpoint, String token, String... kv) throws Exception {
        // The body starts with '&', a fixed version=17 and the raw token. Each following pair adds
        // "&key=value" with only the value URL-encoded: ("name", "Party & Co") adds
        // "&name=Party+%26+Co". An odd number of kv entries throws ArrayIndexOutOfBoundsException
        // at kv[i + 1].
        StringBuilder body = new StringBuilder("&version=17&gcm_reg_id=" + token);
        for (int i = 0; i < kv.length; i += 2) {
            body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // Endpoint names are appended straight to the server's list URL.
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.server.listUrl() + endpoint).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // Reads the whole reply; for an error status of 400 or above getInputStream throws, which
        // fails the test.
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** The other device sends an item action on the list; the app receives what is pushed to it. */
    private void push(String action, String randomId, String... kv) throws Exception {
        // Six fixed entries come first, then kv. push("MARKED", "milk1") posts
        // random_server_id=code, gcm_action=MARKED, random_id=milk1.
        String[] all = new String[kv.length + 6];
        System.arraycopy(new String[] {"random_server_id", code, "gcm_action", action, "random_id", randomId}, 0, all, 0, 6);
        System.arraycopy(kv, 0, all, 6, kv.length);
        post("gcmAction", OTHER, all);
        // Each action must produce exactly one push to the app's current token.
        assertEquals(1, AppHost.deliverPushes(FirebaseInstanceId.getInstance().getToken()));
    }

    /** Rows shown: name, "~" when struck through, "*" when marked, and the category line. */
    private List<String> rows() {
        // Measuring and laying out at 1080 by 4000 pixels makes the RecyclerView create child
        // views; only rows inside that height are read.
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.textView_item_name);
            TextView category = rv.getChildAt(i).findViewById(R.id.textView_category);
            out.add(name.getText() + ((name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0 ? "~" : "")
                    + (name.getBackground() != null ? "*" : "") + "/" + category.getText());
        }
        return out;
    }

    /** Stored rows of the joined list: name/status/marked/category. */
    private String stored() throws Exception {
        // Each item becomes "name/status/mark/category " with a trailing space, in database order,
        // followed by "|" and each category name. An item with no category gives "Milk/init/0/ ".
        ShoppingDatabase db = new ShoppingDatabase(app).open();
        StringBuilder sb = new StringBuilder();
        for (ShoppingListMin.Item i : db.getMinShoppingList("PARTYTBL").getItems()) {
            sb.append(i.getN()).append('/').append(i.getS()).append('/').append(i.getM()).append('/').append(i.getC()).append(' ');
        }
        for (Category c : db.getCategories()) {
            sb.append('|').append(c.getName());
        }
        // The database is closed before returning, so each call opens its own connection.
        db.close();
        return sb.toString();
    }

    /** Taps a shown row: with the default setting a tap buys or returns the item. */
    private void tapRow(int index) {
        // Called only for its layout pass, so the child at index exists before it is clicked.
        rows();
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(index)
                .findViewById(R.id.relative_lay_complete_item).performClick();
    }

    /** The pushes queued for a device, each as action/item id and the items it carries. */
    private static List<String> pushed(String token) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> data : AppHost.server.takePushes(token)) {
            // The "m" value of each queued push is parsed as a GcmReceivedAction. It yields
            // "BOUGHT/milk1", or e.g. "ADDED_MULTIPLE/…" followed by the item list as JSON when
            // that list is not empty.
            GcmReceivedAction a = new Gson().fromJson(data.get("m"), GcmReceivedAction.class);
            out.add(a.getGcm_action() + "/" + a.getRandom_id() + (a.getGcm_items().isEmpty() ? "" : new Gson().toJson(a.getGcm_items())));
        }
        return out;
    }

    private List<Notification> notifications() {
        // Reads the notifications posted through the shadowed NotificationManager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void itemPushesChangeTheListClosedOrOpen() throws Exception {
        start(true);
        // The six categories the database already holds; pushed categories are appended after
        // them.
        String categories = "|Fruit and veg|Dairy|Bakery|Meat and fish|Drinks|Household";
        push("ADDED", "eggs1", "gcm_action_details", "Eggs");
        // An ADDED item gets an empty category and the mark 0.
        assertEquals("Milk/init/0/ Eggs/init/0/ " + categories, stored());
        openList();
        // An empty category is shown as "General".
        assertEquals(List.of("Milk/General", "Eggs/General"), rows());

        // The same ADDED push again leaves Eggs stored once, as the next stored() check shows.
        push("ADDED", "eggs1", "gcm_action_details", "Eggs");
        // ADDED_MULTIPLE carries an empty random_id; each item brings its own id, and gcm_category
        // applies to both.
        push("ADDED_MULTIPLE", "", "gcm_category", "Party food",
                "gcm_items", "[{\"randomId\":\"b1\",\"name\":\"Bread\"},{\"randomId\":\"c1\",\"name\":\"Cake\"}]");
        push("MARKED", "milk1");
        push("BOUGHT", "b1");
        push("RENAMED", "c1", "gcm_action_details", "Pie", "gcm_old_name", "Cake", "gcm_new_name", "Pie");
        push("CATEGORY_CHANGED", "eggs1", "gcm_category", "Fridge");
        // Pie keeps Cake's place and id c1, and the new categories follow the defaults in the
        // order they arrived.
        assertEquals("Milk/init/1/ Eggs/init/0/Fridge Bread/bought/0/Party food Pie/init/0/Party food "
                + categories + "|Party food|Fridge", stored());
        // The screen order differs from storage: bought Bread is shown last, struck through.
        assertEquals(List.of("Milk*/General", "Eggs/Fridge", "Pie/Party food", "Bread~/Party food"), rows());

        push("UNMARKED", "milk1");
        push("RETURNED", "b1");
        push("REMOVED", "eggs1");
        assertEquals("Milk/init/0/ Bread/init/0/Party food Pie/init/0/Party food " + categories + "|Party food|Fridge", stored());
        // Once returned, Bread is shown again in its stored position, before Pie.
        assertEquals(List.of("Milk/General", "Bread/Party food", "Pie/Party food"), rows());
    }

    @Test
    public void pushesForAnUnknownItemOrListChangeNothing() throws Exception {
        start(true);
        openList();
        // Both pushes are delivered, and push asserts one delivery each, but they name no stored
        // item and change no row.
        push("MARKED", "unknown");
        push("REMOVED", "unknown");
        assertEquals(List.of("Milk/General"), rows());
        activity.onBackPressed();
        AppHost.idle();
        // A push still queued when the user deletes the list arrives for a list the app no longer has.
        post("gcmAction", OTHER, "random_server_id", code, "gcm_action", "ADDED", "random_id", "eggs1", "gcm_action_details", "Eggs");
        GridView grid = activity.findViewById(R.id.grid_view_lists);
        // Lays out the grid so that child 0, the Party tile, exists to be clicked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(0).findViewById(R.id.frame_lay_grid_view).performClick(); // options, delete, confirm
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.button_popup_delete).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.button_popup_delete).performClick();
        // Waits until the deletion has emptied the overview before the queued push is delivered.
        assertTrue(AppHost.idleUntil(() -> grid().getCount() == 0));
        // The push posted before the deletion is delivered only now.
        assertEquals(1, AppHost.deliverPushes(FirebaseInstanceId.getInstance().getToken()));
        ShoppingDatabase db = new ShoppingDatabase(app).open();
        // The push for the deleted list did not recreate it in the database.
        assertEquals(0, db.getAllLists().getListInfos().size());
        db.close();
        assertEquals(0, grid().getCount());
    }

    @Test
    public void theAppsItemChangesAreRelayedToTheOtherParticipant() throws Exception {
        start(true);
        openList();
        // On the list screen the FAB opens the add-item input; Eggs is entered there.
        activity.findViewById(R.id.fab).performClick();
        AppHost.idle();
        ((EditText) activity.findViewById(R.id.editText_add_new_item)).setText("Eggs");
        activity.findViewById(R.id.button_add_new_item_enter).performClick();
        // Row 0 is Milk, and with the default setting a tap buys it.
        tapRow(0);
        List<String> sent = new ArrayList<>();
        // Pushes can arrive over several idle rounds, so each round's batch is added until three
        // are collected.
        assertTrue(AppHost.idleUntil(() -> sent.addAll(pushed(OTHER)) && sent.size() == 3));
        // The first push announces the app's own join to the other device.
        assertTrue(sent.get(0).startsWith("NEW_PARTICIPANT/"));
        // A single added item is still relayed as ADDED_MULTIPLE, with its name in the item list.
        assertTrue(sent.get(1), sent.get(1).matches("ADDED_MULTIPLE/.*\"name\":\"Eggs\".*"));
        assertEquals("BOUGHT/milk1", sent.get(2));
    }

    @Test
    public void listChangedNotificationFollowsTheSettingAndOpensTheList() throws Exception {
        start(true);
        String token = FirebaseInstanceId.getInstance().getToken();
        // The settings screen is reached through the nav_gallery menu item.
        MenuItem settings = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_gallery);
        activity.onNavigationItemSelected(settings);
        AppHost.idle();
        Preference notificationsOn = ((PreferencesFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("tag_fragment_preferences")).findPreference(app.getString(R.string.settings_notifications_key));
        // The first click switches notifications off, so the next LIST_CHANGED push shows nothing.
        notificationsOn.performClick();
        post("notifyParticipants", OTHER, "random_server_id", code, "gcm_action", "LIST_CHANGED", "gcm_message", "Milk is bought");
        AppHost.deliverPushes(token);
        assertEquals(0, notifications().size());

        // A second click switches them back on.
        notificationsOn.performClick();
        post("notifyParticipants", OTHER, "random_server_id", code, "gcm_action", "LIST_CHANGED", "gcm_message", "Milk is bought");
        AppHost.deliverPushes(token);
        Notification n = notifications().get(0);
        assertEquals("The list Party has changed", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Milk is bought", n.extras.getString(Notification.EXTRA_TEXT));
        // Relaunches the activity with the intent saved in the notification's PendingIntent. The
        // Milk row on screen proves it opens the Party list.
        activity = Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        AppHost.idle();
        assertEquals(List.of("Milk/General"), rows());
    }

    @Test
    public void newParticipantIsAnnouncedAndGetsTheOpenListsLocalChanges() throws Exception {
        start(true);
        String token = FirebaseInstanceId.getInstance().getToken();
        // The second device checks out, leaving the app as the only participant.
        post("participating_checkout", OTHER, "random_server_id", code);
        post("participate_list", "first-newcomer-token-01", "random_server_id", code);
        AppHost.deliverPushes(token);
        // "user" appears because the newcomer never set a name.
        assertEquals("user joined to Party .", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        // The app had no unsent changes, so the first newcomer got no push from it.
        assertEquals(List.of(), pushed("first-newcomer-token-01"));
        post("participating_checkout", "first-newcomer-token-01", "random_server_id", code);

        // Alone on the list, the app keeps its changes to itself until someone joins.
        openList();
        tapRow(0);
        // The newcomer's join reply has no "bought", so the server never got the purchase made
        // while the app was alone.
        assertFalse(post("participate_list", "second-newcomer-token-2", "random_server_id", code).contains("bought"));
        // Delivering the join announcement makes the app send its held change to the newcomer.
        AppHost.deliverPushes(token);
        List<String> sent = new ArrayList<>();
        assertTrue(AppHost.idleUntil(() -> sent.addAll(pushed("second-newcomer-token-2"))));
        assertEquals(List.of("BOUGHT/milk1"), sent);
    }

    @Test
    public void itemBoughtAndReturnedIsNoChangeForANewParticipant() throws Exception {
        start(true);
        openList();
        tapRow(0);
        tapRow(0);
        List<String> sent = new ArrayList<>();
        // Waits until the buy and the return have both been relayed, then discards them so that
        // only the newcomer's pushes are counted.
        assertTrue(AppHost.idleUntil(() -> sent.addAll(pushed(OTHER)) && sent.contains("RETURNED/milk1")));
        sent.clear();
        post("participate_list", "second-newcomer-token-2", "random_server_id", code);
        AppHost.deliverPushes(FirebaseInstanceId.getInstance().getToken());
        tapRow(0); // its push follows whatever the newcomer was sent on joining
        assertTrue(AppHost.idleUntil(() -> sent.addAll(pushed("second-newcomer-token-2")) && sent.contains("BOUGHT/milk1")));
        // Only the purchase after joining arrives; the earlier buy-and-return pair sent the
        // newcomer nothing.
        assertEquals(List.of("BOUGHT/milk1"), sent);
    }

    @Test
    public void newPushTokenIsStoredAndSentWithTheNextRequest() throws Exception {
        start(false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String token = FirebaseInstanceId.getInstance().getToken();
        // Without a stored token the first join stops with this toast and stores the current
        // token.
        joinByCode();
        assertEquals(app.getString(R.string.nepostojeci_regId_new), ShadowToast.getTextOfLatestToast());
        assertEquals(token, prefs.getString("shared_pref_fcm_reg_id", null));

        // Puts a different token in place of the stored one.
        prefs.edit().putString("shared_pref_fcm_reg_id", "stale-token-of-an-earlier-run").commit();
        // onTokenRefresh writes the current token back over the stale one.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        assertEquals(token, prefs.getString("shared_pref_fcm_reg_id", null));
        joinByCode();
        assertTrue(AppHost.idleUntil(() -> grid().getCount() == 1));
        push("ADDED", "eggs1", "gcm_action_details", "Eggs");
        // The push went to the current token, and the stale token received nothing.
        assertEquals(List.of(), pushed("stale-token-of-an-earlier-run"));
    }
}
