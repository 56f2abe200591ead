/*
 * Applies shopping-list actions that arrive as JSON in the "extra_fcm_content" extra to the local
 * ShoppingDatabase, then tells the app to refresh. onHandleIntent sets up a fresh database helper
 * for each intent and passes the JSON to processNotificationAction. That method parses the JSON
 * with Gson and branches on the action. Participant and list-change actions only broadcast or
 * notify. Item actions first locate the list by server id and the item by random id, then update
 * the database. Item actions that get past that lookup end with an SH_REFRESH broadcast, which
 * ReloadListBroadcastReceiver relays to ChangeNotifier observers. The dbHelper field is shared by
 * both methods and is opened and closed around each group of database calls.
 */
package com.ixsavo.shoppinglist.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.preference.PreferenceManager;

import com.ixsavo.shoppinglist.AppConstants;
import com.ixsavo.shoppinglist.MainActivity;
import com.ixsavo.shoppinglist.R;
import com.ixsavo.shoppinglist.data.AllList;
import com.ixsavo.shoppinglist.data.Category;
import com.ixsavo.shoppinglist.data.ShoppingDatabase;
import com.ixsavo.shoppinglist.data.ShoppingList;
import com.ixsavo.shoppinglist.data.ShoppingListMin;
import com.ixsavo.shoppinglist.enums.Action;
import com.ixsavo.shoppinglist.messages.GcmReceivedAction;
import com.ixsavo.shoppinglist.utils.ListUtils;
import com.google.gson.Gson;

import java.sql.SQLException;

/**
 * Service that applies incoming FCM actions to the local lists and shows notifications.
 */
public class GCMNotificationIntentService extends IntentService {

	private static String TAG = "GCMNotificationIntentSe";

    /**
     * Replaced on every onHandleIntent; processNotificationAction relies on it having been set
     * first.
     */
    private ShoppingDatabase dbHelper;
	
	public GCMNotificationIntentService() {
		// The name given to the superclass labels the worker thread on which onHandleIntent runs.
		super("GcmIntentService");
	}

    /**
     * Builds the title from two string resources placed around the list name, and uses the
     * action's data as the body text. Nothing is shown if the notifications setting is off; a
     * missing setting counts as on.
     */
    public void showListChangedNotification(GcmReceivedAction receivedAction) {
        String title = getResources().getString(R.string.list_changed_part_1) + " " + receivedAction.getList_name() + " " + getResources().getString(R.string.list_changed_part_2);
        String text = receivedAction.getData();
        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(this);
        if (sh.getBoolean(getString(R.string.settings_notifications_key), true)) {

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(title)
                            .setContentText(text);
            NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            // Opening the notification shows the changed list
            Intent resultIntent = new Intent(this, MainActivity.class);
            // MainActivity receives the list's server random id under INTENT_ARG_RANDOM_LIST_ID.
            resultIntent.putExtra(AppConstants.INTENT_ARG_RANDOM_LIST_ID, receivedAction.getRandom_server_id());
            // With request code 0 and FLAG_UPDATE_CURRENT, a pending intent still held from an
            // earlier notification takes this intent's extras, so tapping it opens the most
            // recently changed list.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setOngoing(false);
            // Auto-cancel removes the notification once it is tapped.
            mBuilder.setAutoCancel(true);
            // Id 13 is also used by showNewParticipantNotification, so whichever notification
            // comes later replaces the one already shown.
            nm.notify(13, mBuilder.build());

        }
    }
	
	/**
	 * Uses the same preference check as showListChangedNotification, but builds the text in code
	 * and sets no content intent, so tapping it opens nothing.
	 */
	public void showNewParticipantNotification(String user_name, String list_name) {
        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(this);
        if (sh.getBoolean(getString(R.string.settings_notifications_key), true)) {
            String title = "New user joined to one of your list";
            String text = user_name + " joined to " + list_name + " .";

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(title)
                            .setContentText(text);
            NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            mBuilder.setOngoing(false);
            mBuilder.setAutoCancel(true);
            nm.notify(13, mBuilder.build());
        }
    }
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
        // A new helper is created for each intent but not opened here; each database step in
        // processNotificationAction opens and closes it.
        dbHelper = new ShoppingDatabase(getApplicationContext());
		try {
            // Any runtime failure while parsing or applying the payload is caught below and
            // printed, and the message is dropped without retry.
            String intent_content = intent.getStringExtra("extra_fcm_content");
            processNotificationAction(intent_content);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
	}
	
	private void processNotificationAction(String intent_content) {
        // Gson fills only fields whose JSON names match GcmReceivedAction's fields; absent fields
        // keep their default values.
        GcmReceivedAction receivedAction = new Gson().fromJson(intent_content, GcmReceivedAction.class);
        // PING messages carry no work and are ignored.
        if (receivedAction.getGcm_action() != Action.PING) {
            if (receivedAction.getGcm_action() == Action.NEW_PARTICIPANT) {
                // This refresh broadcast carries the participant details as extras, which
                // ReloadListBroadcastReceiver passes on inside the intent to ChangeNotifier
                // observers.
                Intent intent = new Intent("SH_REFRESH");
                Bundle b = new Bundle();
                b.putString("gcm_action", "NEW_PARTICIPANT");
                b.putString("random_server_id", receivedAction.getRandom_server_id());
                b.putInt("user_id", receivedAction.getUser_id());
                b.putString("user_name", receivedAction.getUser_name());
                intent.putExtras(b);
                sendBroadcast(intent);
                showNewParticipantNotification(receivedAction.getUser_name(), receivedAction.getList_name());
            }
            else if (receivedAction.getGcm_action() == Action.LIST_CHANGED) {
                // LIST_CHANGED only notifies; it changes no local data and sends no refresh
                // broadcast.
                showListChangedNotification(receivedAction);
            }
            else {
                // These defaults give the switch below objects to use if the lookup throws before
                // filling them; both positions stay -1 until a match is found.
                AllList lists = new AllList();
                ShoppingListMin min = new ShoppingListMin();
                AllList.ListInfo li = new AllList.ListInfo();
                int position_in_lists = -1;
                int position_in_list = -1;
                try {
                    dbHelper.open();
                    lists = dbHelper.getAllLists();

                    // Scans every list and keeps the last one whose server random id equals the
                    // message's. For example, ids [a, b, c] with incoming b give position_in_lists
                    // 1.
                    for (int i = 0; i < lists.getListInfos().size(); i++) {
                        if (lists.getListInfos().get(i).getServer_random().equals(receivedAction.getRandom_server_id()))
                            position_in_lists = i;

                    }
                    if (position_in_lists >= 0) {
                        li = lists.getListInfos().get(position_in_lists);
                        // Loads the matched list's compact items, each compared by getR() against
                        // the message's random id.
                        min = dbHelper.getMinShoppingList(li.getRand_name());
                        for (int i = 0; i < min.getItems().size(); i++) {
                            if (min.getItems().get(i).getR().equals(receivedAction.getRandom_id()))
                                position_in_list = i;
                        }
                        // Additions continue even when no item matches, since the item may not
                        // exist yet; every other action needs an existing item and returns early
                        // otherwise.
                        if (position_in_list >= 0 || receivedAction.getGcm_action().equals(Action.ADDED) || receivedAction.getGcm_action().equals(Action.ADDED_MULTIPLE)) {
                            // The lookup connection is closed here; each case below reopens the
                            // helper for its own writes.
                            dbHelper.close();

                        }
                        else { //No item is found, we don't need to do anything
                            dbHelper.close();
                            return;
                        }
                    }
                    else { //No list is found, we don't need to do anything
                        dbHelper.close();
                        return;
                    }
                }
				catch (SQLException ex) { //Assume the list is found but just position not, in case something goes wrong with his actions
					// After a lookup failure, execution still reaches the switch, with li, min and
					// both positions holding whatever was set before the exception.
					ex.printStackTrace();
				}
                // Each case opens the helper, applies one kind of change to the matched list's
                // table, then closes it; an SQLException is printed and ends that case.
                switch (receivedAction.getGcm_action()) {
                    case ADDED_MULTIPLE:
                        // Without an item array, ADDED_MULTIPLE does nothing apart from the
                        // refresh broadcast at the end.
                        if (receivedAction.getGcm_items() != null) {
                            try {
                                dbHelper.open();
                                for (int i = 0; i < receivedAction.getGcm_items().size(); i++) {
                                    // Items already present by random id are skipped, so a
                                    // repeated message does not insert duplicates.
                                    if (!dbHelper.hasItem(li.getRand_name(), receivedAction.getGcm_items().get(i).getRandomId())) {
                                        ShoppingList.Item newItem = new ShoppingList.Item();
                                        newItem.setItem_name(receivedAction.getGcm_items().get(i).getName());
                                        newItem.setItem_random_id(receivedAction.getGcm_items().get(i).getRandomId());
                                        // The modified time is the local time at which the message
                                        // is applied.
                                        newItem.setItem_modified(ListUtils.currentTimestamp());
                                        newItem.setItem_comment(receivedAction.getGcm_category()); //Here we keep the category temporary
                                        dbHelper.insertItem(newItem, li.getRand_name());
                                        if (receivedAction.getGcm_category() != null && receivedAction.getGcm_category().length() > 0) {
                                            if (!dbHelper.categoryExists(receivedAction.getGcm_category())) {
                                                // A new category goes after all existing ones. For
                                                // example, if the highest position is 4, it gets
                                                // position 5; later items in the same message then
                                                // find it existing.
                                                Category newCategory = new Category(receivedAction.getGcm_category(), dbHelper.getMaxCategoryPosition() + 1);
                                                dbHelper.insertCategory(newCategory);
                                            }
                                        }
                                    }
                                }
                                dbHelper.close();
                            }
                            catch (SQLException ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                    case ADDED:
                        try {
                            dbHelper.open();
                            // A single ADDED item takes its name from gcm_action_details and its
                            // id from random_id, unlike the per-item fields used by
                            // ADDED_MULTIPLE.
                            if (!dbHelper.hasItem(li.getRand_name(), receivedAction.getRandom_id())) {
                                ShoppingList.Item newItem = new ShoppingList.Item();
                                newItem.setItem_name(receivedAction.getGcm_action_details());
                                newItem.setItem_random_id(receivedAction.getRandom_id());
                                newItem.setItem_modified(ListUtils.currentTimestamp());
                                newItem.setItem_comment(receivedAction.getGcm_category()); //Here we keep the category temporary
                                dbHelper.insertItem(newItem, li.getRand_name());
                                if (receivedAction.getGcm_category() != null && receivedAction.getGcm_category().length() > 0) {
                                    if (!dbHelper.categoryExists(receivedAction.getGcm_category())) {
                                        Category newCategory = new Category(receivedAction.getGcm_category(), dbHelper.getMaxCategoryPosition() + 1);
                                        dbHelper.insertCategory(newCategory);
                                    }
                                }
                            }
                            dbHelper.close();
                        }
                        catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case REMOVED:
                        try {
                            dbHelper.open();
                            // The database is checked for the item again before the item object
                            // found earlier at position_in_list is deleted.
                            if (dbHelper.hasItem(li.getRand_name(), receivedAction.getRandom_id()))
                                dbHelper.deleteItem(lists.getListInfos().get(position_in_lists).getRand_name(), min.getItems().get(position_in_list));
                            dbHelper.close();
                        }
                        catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case MARKED:
                        try {
                            dbHelper.open();
                            // Sets m to 1 and refreshes mod on the in-memory item; updateMarked
                            // and updateModified then write these two values in separate calls.
                            min.getItems().get(position_in_list).setM(1);
                            min.getItems().get(position_in_list).setMod(ListUtils.currentTimestamp());
                            dbHelper.updateMarked(lists.getListInfos().get(position_in_lists).getRand_name(), min.getItems().get(position_in_list));
                            dbHelper.updateModified(lists.getListInfos().get(position_in_lists).getRand_name(), min.getItems().get(position_in_list));
                            dbHelper.close();
                        }
                        catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case UNMARKED:
                        try {
                            dbHelper.open();
                            // Same as MARKED, but with m set to 0.
                            min.getItems().get(position_in_list).setM(0);
                            min.getItems().get(position_in_list).setMod(ListUtils.currentTimestamp());
                            dbHelper.updateMarked(lists.getListInfos().get(position_in_lists).getRand_name(), min.getItems().get(position_in_list));
                            dbHelper.updateModified(lists.getListInfos().get(position_in_lists).getRand_name(), min.getItems().get(position_in_list));
                            dbHelper.close();
                        }
                        catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case BOUGHT:
                        try {
                            dbHelper.open();
                            // BOUGHT stores "bought" through setS; RETURNED below writes "init"
                            // the same way.
                            min.getItems().get(position_in_list).setS("bought");
                            min.getItems().get(position_in_list).setMod(ListUtils.currentTimestamp());
                            dbHelper.updateStatus(lists.getListInfos().get(position_in_lists).getRand_name(), min.getItems().get(position_in_list));
                            dbHelper.updateModified(lists.getListInfos().get(position_in_lists).getRand_name(), min.getItems().get(position_in_list));
                            dbHelper.close();
                        }
                        catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case RETURNED:
                        try {
                            dbHelper.open();
                            min.getItems().get(position_in_list).setS("init");
                            min.getItems().get(position_in_list).setMod(ListUtils.currentTimestamp());
                            dbHelper.updateStatus(lists.getListInfos().get(position_in_lists).getRand_name(), min.getItems().get(position_in_list));
                            dbHelper.updateModified(lists.getListInfos().get(position_in_lists).getRand_name(), min.getItems().get(position_in_list));
                            dbHelper.close();
                        }
                        catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case RENAMED:
                        try {
                            dbHelper.open();
                            // The new name comes from gcm_action_details, not from gcm_new_name.
                            min.getItems().get(position_in_list).setN(receivedAction.getGcm_action_details());
                            min.getItems().get(position_in_list).setMod(ListUtils.currentTimestamp());
                            dbHelper.updateItem(lists.getListInfos().get(position_in_lists).getRand_name(), min.getItems().get(position_in_list));
                            dbHelper.close();
                        }
                        catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                        String notificationText = receivedAction.getGcm_old_name() + " is renamed as " + receivedAction.getGcm_new_name();
                        break;
                    case CATEGORY_CHANGED:
                        // Only a non-empty category is applied; a null or empty one leaves the
                        // item unchanged.
                        if (receivedAction.getGcm_category() != null && receivedAction.getGcm_category().length() > 0) {
                            try {
                                dbHelper.open();
                                min.getItems().get(position_in_list).setC(receivedAction.getGcm_category());
                                min.getItems().get(position_in_list).setMod(ListUtils.currentTimestamp());
                                dbHelper.updateItem(lists.getListInfos().get(position_in_lists).getRand_name(), min.getItems().get(position_in_list));
                                // The category row goes after all current positions. For example,
                                // a highest position of 2 gives 3.
                                int max_position = dbHelper.getMaxCategoryPosition() + 1;
                                Category catToAdd = new Category(receivedAction.getGcm_category(), max_position);
                                dbHelper.insertCategory(catToAdd);
                                dbHelper.close();
                            }
                            catch (SQLException ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Sent after every switch branch, even when a case failed, so observers reload
                // from the database; unlike the NEW_PARTICIPANT broadcast, it has no extras.
                Intent intent = new Intent("SH_REFRESH");
                sendBroadcast(intent);
            }

        }
	}

	
}
