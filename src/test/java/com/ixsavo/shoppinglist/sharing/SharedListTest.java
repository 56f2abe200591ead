/*
 * Tests the app's list sharing end to end under Robolectric: the local server runs through
 * AppHost, MainActivity is the app, and b() posts B's requests with token tokenB. start shares
 * "Weekend" as B and launches the app, and with join it also imports the list through an invite
 * link. Helpers read state back from the app's database (items), from the server through B's
 * participate_list reply (serverItems), and from the screen (row), and they drive the UI through
 * option popups or dialogs, the FAB's code dialog and the settings. The field activity changes
 * whenever start relaunches the app, and code holds the list's server code that b() and the
 * assertions use.
 */
package com.ixsavo.shoppinglist.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsavo.shoppinglist.AppHost;
import com.ixsavo.shoppinglist.MainActivity;
import com.ixsavo.shoppinglist.R;
import com.ixsavo.shoppinglist.data.AllList;
import com.ixsavo.shoppinglist.data.ShoppingDatabase;
import com.ixsavo.shoppinglist.data.ShoppingListMin;
import com.ixsavo.shoppinglist.gcm.MyFirebaseInstanceIDService;
import com.ixsavo.shoppinglist.listeners.HttpRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sharing jobs from the app's start. The test plays the other participant, "B", by posting
 * what B's device would post; B shares the list "Weekend" (Milk, Bread, Eggs).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class SharedListTest {

    private MainActivity activity;
    private String code = "";

    /** B's request: endpoint, then name/value pairs (the list's code unless given); the JSON reply. */
    private JsonObject b(String endpoint, String... params) {
        // Each request carries tokenB and the current code. Pairs passed later are added after
        // these two.
        HttpRequest request = new HttpRequest().addParam("gcm_reg_id", "tokenB").addParam("random_server_id", code);
        for (int i = 0; i < params.length; i += 2) request.addParam(params[i], params[i + 1]);
        return new JsonParser().parse(request.post(endpoint)).getAsJsonObject();
    }

    /**
     * Starts the server with B's list and the app. With join, the phone permission and the push
     * token are in place and "Weekend" is joined by opening B's invite link.
     */
    private void start(boolean join) throws Exception {
        AppHost.startServer();
        code = b("share_list", "name", "Weekend", "random_id", "WEEKENDX", "shopping_list",
                "{items:[{n:Milk,r:m1},{n:Bread,r:b1},{n:Eggs,r:e1}]}").get("random_id").getAsString();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the app has set the identity_flag preference in "UserDetails" before going
        // on.
        assertTrue(AppHost.idleUntil(() -> activity.getSharedPreferences("UserDetails", 0).getBoolean("identity_flag", false)));
        if (join) {
            // Both the permission and the token must be in place before the link is opened;
            // joinByCode's test shows each one otherwise stops the join.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(HttpRequest.baseUrl + "participate/" + code));
            // The activity field now points to the instance launched with the invite link, not the
            // first one.
            activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
            // The import is complete once all three of B's items are stored under the code.
            assertTrue(AppHost.idleUntil(() -> items(code).size() == 3));
        }
    }

    /** The items stored here for the shared list with this code ("name status mark"); none if absent. */
    private List<String> items(String serverRandom) {
        List<String> out = new ArrayList<>();
        try {
            ShoppingDatabase db = new ShoppingDatabase(activity).open();
            for (AllList.ListInfo list : db.getAllLists().getListInfos()) {
                // Matches every list whose server code equals the argument, so items("") returns
                // the lists that have no server code.
                if (list.getServer_random().equals(serverRandom)) {
                    for (ShoppingListMin.Item i : db.getMinShoppingList(list.getRand_name()).getItems()) out.add(i.getN() + " " + i.getS() + " " + i.getM());
                }
            }
            db.close();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
        return out;
    }

    /** The items of the list with this code on the server, as B gets them ("name status mark"). */
    private List<String> serverItems(String serverRandom) {
        List<String> out = new ArrayList<>();
        // The server's stored list comes back as a JSON string inside the reply and is parsed a
        // second time for its items.
        String list = b("participate_list", "random_server_id", serverRandom).get("shoppinglist").getAsString();
        for (JsonElement e : new JsonParser().parse(list).getAsJsonObject().getAsJsonArray("items")) {
            JsonObject i = e.getAsJsonObject();
            out.add(i.get("n").getAsString() + " " + i.get("s").getAsString() + " " + i.get("m").getAsInt());
        }
        return out;
    }

    /** The row shown for the item or list with this name (lists on the overview), or null. */
    private View row(String name) {
        // Runs 50 ms of main-looper work first, so rows reflect the latest updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ViewGroup rows = activity.findViewById(R.id.recyclerView);
        // The item RecyclerView is used only while it is shown; otherwise the overview grid is
        // searched.
        rows = rows != null && rows.isShown() ? rows : activity.findViewById(R.id.grid_view_lists);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Only child views that already exist are searched; a row not yet created is reported
            // as null.
            TextView text = rows.getChildAt(i).findViewById(rows instanceof GridView ? R.id.textView_shopplist_name : R.id.textView_item_name);
            if (text.getText().toString().equals(name)) return rows.getChildAt(i);
        }
        return null;
    }

    /** Taps the options of the row with this name, then the button with this id; returns the options' view. */
    private View option(String name, int buttonId) {
        View row = row(name);
        // Only overview tiles have frame_lay_grid_view, and tapping it opens a popup. Item rows
        // open a dialog from their image instead.
        if (row.findViewById(R.id.frame_lay_grid_view) != null) {
            row.findViewById(R.id.frame_lay_grid_view).performClick();
            View popup = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
            popup.findViewById(buttonId).performClick();
            AppHost.idle();
            return popup;
        }
        row.findViewById(R.id.imageView_item_image).performClick();
        AppHost.idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(buttonId).performClick();
        AppHost.idle();
        // The dialog is returned so callers can fill in and confirm what the button opened.
        return dialog;
    }

    /** Joins by typing the code in the overview's FAB dialog. */
    private void joinByCode(String typed) {
        activity.findViewById(R.id.fab).performClick();
        AppHost.idle();
        // After idling, the FAB's dialog is the latest one ShadowDialog knows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_dialog_new_list_enter_code).performClick();
        ((EditText) dialog.findViewById(R.id.editText_dialog_new_list_name)).setText(typed);
        dialog.findViewById(R.id.button_enter).performClick();
        AppHost.idle();
    }

    /** Sets the user name "Alice" in the settings. */
    private void setUserNameAlice() {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_gallery));
        AppHost.idle();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag("tag_fragment_preferences");
        settings.findPreference(activity.getString(R.string.settings_username_key)).performClick();
        AppHost.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("Alice");
        // Confirming the preference dialog is what stores and sends the new name.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The toast the step shows once its request is answered. */
    private String toastOf(Runnable step) {
        // Resetting first makes the count start at zero, so the wait ends on this step's toast.
        ShadowToast.reset();
        step.run();
        assertTrue(AppHost.idleUntil(() -> ShadowToast.shownToastCount() > 0));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void repliesWithoutStatusEndInAToast() throws Exception {
        start(true);
        ShoppingDatabase db = new ShoppingDatabase(activity).open();
        // Adds an unshared local list for the share step below.
        AllList.ListInfo groceries = new AllList.ListInfo();
        groceries.setName("Groceries");
        db.createList(groceries, false);
        db.close();
        // A second server on a free port answers every path with 200 and the two-byte body "{}",
        // which carries no status.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", e -> { e.sendResponseHeaders(200, 2); e.getResponseBody().write("{}".getBytes()); e.close(); });
        server.start();
        // All later list requests from the app and from b() go to that server.
        HttpRequest.listUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        String auth = activity.getString(R.string.auth_problem), connection = activity.getString(R.string.connection_problems);

        setUserNameAlice();
        // Switches the visible fragment before the rows are looked up.
        activity.showFragment(2, null);
        // Each step's "{}" reply ends in either the auth-problem or the connection-problems toast,
        // as asserted per step.
        assertEquals(auth, toastOf(() -> option("Groceries", R.id.button_popup_share)));
        assertEquals(auth, toastOf(() -> option("Weekend", R.id.button_popup_details)));
        assertEquals(connection, toastOf(() -> joinByCode("ABCDEFGH")));
        assertEquals(connection, toastOf(() -> row("Weekend").performClick()));
        assertEquals(auth, toastOf(() -> activity.onBackPressed()));
        // Opens the Weekend tile's popup and taps delete; the tap inside the next toastOf confirms
        // it.
        option("Weekend", R.id.button_popup_delete);
        assertEquals(auth, toastOf(() -> shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.button_popup_delete).performClick()));
        server.stop(0);
    }

    @Test
    public void sharingLocalListStoresItUnderTheServersCode() throws Exception {
        start(false);
        ShoppingDatabase db = new ShoppingDatabase(activity).open();
        AllList.ListInfo groceries = new AllList.ListInfo();
        groceries.setName("Groceries");
        db.createList(groceries, false);
        // The newly created list is the only one, so index 0 is Groceries.
        String randName = db.getAllLists().getListInfos().get(0).getRand_name();
        db.insertItem(new ShoppingListMin.Item("Apples", "init", 0, "a1", ""), randName);
        db.close();
        activity.showFragment(2, null);
        // Permission and token are put in place before sharing.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();

        option("Groceries", R.id.button_popup_share);

        // Sharing is done once the tile shows a server-code text view.
        assertTrue(AppHost.idleUntil(() -> row("Groceries").findViewById(R.id.textView_shopplist_random_server_name) != null));
        String shown = ((TextView) row("Groceries").findViewById(R.id.textView_shopplist_random_server_name)).getText().toString();
        // The server's code is eight characters long.
        assertEquals(8, shown.length());
        assertEquals(Arrays.asList("Apples init 0"), items(shown));
        assertEquals(Arrays.asList("Apples init 0"), serverItems(shown));
    }

    @Test
    public void inviteSendsTheParticipateLinkWithTheCode() throws Exception {
        start(true);
        option("Weekend", R.id.button_popup_share);
        // Inviting starts a send intent whose text must contain the participate link.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(HttpRequest.baseUrl + "participate/" + code));
    }

    @Test
    public void invitationLinkAtStartImportsTheList() throws Exception {
        start(true);
        assertEquals(Arrays.asList("Milk init 0", "Bread init 0", "Eggs init 0"), items(code));
        // The imported tile shows the server code under the list's name.
        assertEquals(code, ((TextView) row("Weekend").findViewById(R.id.textView_shopplist_random_server_name)).getText().toString());
    }

    @Test
    public void joiningByCodeAsksForPhonePermissionAndPushTokenFirst() throws Exception {
        start(false);
        // The first attempt only asks for READ_PHONE_STATE.
        joinByCode(code);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Hands the grant result back to the activity as the system would.
        activity.onRequestPermissionsResult(678, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.permission_allowed_try_again), ShadowToast.getTextOfLatestToast());
        joinByCode(code);
        // The second attempt stops at a missing push token and stores one.
        assertEquals(activity.getString(R.string.nepostojeci_regId_new), ShadowToast.getTextOfLatestToast());
        // The third attempt joins and stores all three of B's items.
        joinByCode(code);
        assertTrue(AppHost.idleUntil(() -> row("Weekend") != null));
        assertEquals(Arrays.asList("Milk init 0", "Bread init 0", "Eggs init 0"), items(code));
    }

    @Test
    public void joiningIsRefusedForWrongCodesAndTooManyLists() throws Exception {
        start(true);
        joinByCode(code);
        // Typing the code of a list already joined is refused locally.
        assertEquals(activity.getString(R.string.already_participate), ShadowToast.getTextOfLatestToast());
        joinByCode("ZZZZ9999");
        // For an unknown code the app shows whatever message the server returns, fetched here by
        // asking as B.
        String unknown = b("participate_list", "random_server_id", "ZZZZ9999").get("message").getAsString();
        assertTrue(AppHost.idleUntil(() -> unknown.equals(ShadowToast.getTextOfLatestToast())));
        // A seven-character code is rejected before any request is made.
        joinByCode("ZZZZ999");
        assertEquals(activity.getString(R.string.random_id_not_correct), ShadowToast.getTextOfLatestToast());
        ShoppingDatabase db = new ShoppingDatabase(activity).open();
        // Nine more shared lists with made-up codes join Weekend, giving ten.
        for (int i = 0; i < 9; i++) {
            AllList.ListInfo list = new AllList.ListInfo();
            list.setShared_list(true);
            list.setServer_random("OTHER00" + i);
            db.createList(list, false);
        }
        db.close();
        String other = b("share_list", "name", "Other", "random_id", "OTHERLST", "shopping_list", "{items:[]}").get("random_id").getAsString();
        joinByCode(other);
        // With ten shared lists the join is refused, and nothing of Other is stored.
        assertEquals(activity.getString(R.string.shared_lists_limit), ShadowToast.getTextOfLatestToast());
        assertTrue(items(other).isEmpty());
    }

    @Test
    public void openingSharedListBringsInWhatTheOtherParticipantChanged() throws Exception {
        start(true);
        b("gcmAction", "gcm_action", "ADDED", "random_id", "c1", "gcm_action_details", "Cheese");
        b("gcmAction", "gcm_action", "REMOVED", "random_id", "b1");
        b("gcmAction", "gcm_action", "RENAMED", "random_id", "e1", "gcm_action_details", "Duck eggs");
        b("gcmAction", "gcm_action", "BOUGHT", "random_id", "m1");
        b("gcmAction", "gcm_action", "MARKED", "random_id", "e1");

        row("Weekend").performClick();

        assertTrue(AppHost.idleUntil(() -> row("Cheese") != null));
        assertNull(row("Bread"));
        assertNotNull(row("Duck eggs"));
        // After opening: Bread is gone, Eggs is renamed and marked, Milk is bought, and Cheese is
        // appended last.
        assertEquals(Arrays.asList("Milk bought 0", "Duck eggs init 1", "Cheese init 0"), items(code));
    }

    @Test
    public void openingListTheServerDoesNotKnowMakesItLocal() throws Exception {
        start(true);
        // Starting the server again makes the next open be sent to a server expected not to know
        // the list.
        AppHost.startServer();
        row("Weekend").performClick();
        assertTrue(AppHost.idleUntil(() -> "tag_fragment_shop_list".equals(activity.getVisibleFragmentTag())));
        assertEquals(activity.getString(R.string.not_participate), ShadowToast.getTextOfLatestToast());
        assertTrue(items(code).isEmpty());
        // The list is kept under an empty server code with its items unchanged.
        assertEquals(Arrays.asList("Milk init 0", "Bread init 0", "Eggs init 0"), items(""));
    }

    @Test
    public void leavingSharedListSyncsItAndLeavesPendingDuplicatesAlone() throws Exception {
        start(true);
        row("Weekend").performClick();
        assertTrue(AppHost.idleUntil(() -> row("Milk") != null));
        activity.findViewById(R.id.fab).performClick();
        AppHost.idle();
        ((EditText) activity.findViewById(R.id.editText_add_new_item)).setText("Milk");
        activity.findViewById(R.id.button_add_new_item_enter).performClick();
        b("gcmAction", "gcm_action", "RENAMED", "random_id", "m1", "gcm_action_details", "Oat milk");
        b("gcmAction", "gcm_action", "BOUGHT", "random_id", "b1");
        // Discards what B had queued so far, so the check at the end sees only pushes sent after
        // it.
        AppHost.server.takePushes("tokenB");

        activity.onBackPressed();
        AppHost.idle();
        // Two back presses, with an idle between them, leave the list and trigger the sync.
        activity.onBackPressed();

        // B's rename of Milk does not appear, Bread's purchase does, and the local duplicate Milk
        // stays. The same four rows are expected locally and on the server.
        List<String> synced = Arrays.asList("Milk init 0", "Bread bought 0", "Eggs init 0", "Milk init 0");
        assertTrue(AppHost.idleUntil(() -> synced.equals(items(code))));
        assertTrue(AppHost.idleUntil(() -> synced.equals(serverItems(code))));
        // Leaving also tells B, through a LIST_CHANGED push, that the list changed.
        assertTrue(AppHost.server.takePushes("tokenB").toString().contains("LIST_CHANGED"));
    }

    @Test
    public void itemChangesOnOpenSharedListReachTheServer() throws Exception {
        start(true);
        row("Weekend").performClick();
        assertTrue(AppHost.idleUntil(() -> row("Milk") != null));
        activity.findViewById(R.id.fab).performClick();
        AppHost.idle();
        EditText input = activity.findViewById(R.id.editText_add_new_item);
        input.setText("Cheese");
        activity.findViewById(R.id.button_add_new_item_enter).performClick();
        // A comma-separated entry adds Jam and Honey as separate items.
        input.setText("Jam,Honey");
        activity.findViewById(R.id.button_add_new_item_enter).performClick();
        activity.onBackPressed();

        option("Milk", R.id.button_bought_return);
        // Each change done twice (Cheese bought then returned, Jam marked then unmarked) must
        // leave the item as it was.
        option("Cheese", R.id.button_bought_return);
        option("Cheese", R.id.button_bought_return);
        option("Bread", R.id.button_mark);
        option("Jam", R.id.button_mark);
        option("Jam", R.id.button_mark);
        View rename = option("Eggs", R.id.button_edit);
        ((EditText) rename.findViewById(R.id.editText_dialog_new_item_name)).setText("Duck eggs");
        rename.findViewById(R.id.button_dialog_new_item_enter).performClick();
        option("Honey", R.id.button_delete).findViewById(R.id.view_delete_confirm_confirm).performClick();
        option("Bread", R.id.button_change_category);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);

        List<String> expected = Arrays.asList("Milk bought 0", "Bread init 1", "Duck eggs init 0", "Cheese init 0", "Jam init 0");
        // The server must hold both the items and Bread's new category.
        assertTrue(AppHost.idleUntil(() -> expected.equals(serverItems(code))
                && b("participate_list").get("shoppinglist").getAsString().contains("\"c\":\"Dairy\"")));
    }

    @Test
    public void deletingSharedListLeavesItOnTheServerOnlyWhenOnline() throws Exception {
        start(true);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real network can be restored after the offline attempt.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        option("Weekend", R.id.button_popup_delete);
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.button_popup_delete).performClick();
        assertEquals(activity.getString(R.string.must_to_be_online), ShadowToast.getTextOfLatestToast());
        // Offline, the deletion is refused with a toast and all three items stay.
        assertEquals(3, items(code).size());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        option("Weekend", R.id.button_popup_delete);
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.button_popup_delete).performClick();
        assertTrue(AppHost.idleUntil(() -> items(code).isEmpty() && row("Weekend") == null));
        // Online, the server keeps the list with one participant left, B.
        assertEquals(1, b("getParticipants", "random_id", code).getAsJsonArray("friends").size());
    }

    @Test
    public void detailsShowTheParticipantsNames() throws Exception {
        start(true);
        b("setUsername", "username", "Bob");
        option("Weekend", R.id.button_popup_details);
        ViewGroup names = ShadowDialog.getLatestDialog().findViewById(R.id.lin_lay_details_participants);
        // Names are filled in after a request, so the wait runs until both participants are
        // listed, with Bob first.
        assertTrue(AppHost.idleUntil(() -> names.getChildCount() == 2));
        assertEquals("Bob", ((TextView) names.getChildAt(0)).getText().toString());
    }

    @Test
    public void userNameChangedInSettingsIsStoredOnServer() throws Exception {
        start(true);
        setUserNameAlice();
        // Waits until the server lists Alice among Weekend's participants.
        assertTrue(AppHost.idleUntil(() -> b("getParticipants", "random_id", code).toString().contains("Alice")));
    }
}
