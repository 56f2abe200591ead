/*
 * Gathers the list operations that talk to the server. Each runs through an asynchronous task
 * whose callback updates the local database, shows a toast or notifies a listener. Most methods
 * check connectivity first and only show an offline toast when there is none. Server changes reach
 * the local database through applyChanges, which loadList and refreshList both use.
 * getLocalChanges works the other way, diffing the database against the snapshot that ListDiff
 * loaded. Joining and sharing also enforce a limit of ten shared lists and need a stored FCM
 * registration id before they contact the server.
 */
package com.ixsavo.shoppinglist.listeners;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ixsavo.shoppinglist.MainActivity;
import com.ixsavo.shoppinglist.R;
import com.ixsavo.shoppinglist.callbacks.ListActions;
import com.ixsavo.shoppinglist.data.AllList;
import com.ixsavo.shoppinglist.data.ShoppingDatabase;
import com.ixsavo.shoppinglist.data.ShoppingListMin;
import com.ixsavo.shoppinglist.dialogs.CategoryChangeListener;
import com.ixsavo.shoppinglist.enums.Action;
import com.ixsavo.shoppinglist.messages.ParticipateListResponseMessage;
import com.ixsavo.shoppinglist.messages.ServerChangesResponseMessage;
import com.ixsavo.shoppinglist.server.CheckOutCallback;
import com.ixsavo.shoppinglist.server.CheckOutParticipatedListTask;
import com.ixsavo.shoppinglist.server.EnterListCallback;
import com.ixsavo.shoppinglist.server.EnterListTask;
import com.ixsavo.shoppinglist.server.ExitListCallback;
import com.ixsavo.shoppinglist.server.ExitListTask;
import com.ixsavo.shoppinglist.server.NotifyParticipantsTask;
import com.ixsavo.shoppinglist.server.OnActionListener;
import com.ixsavo.shoppinglist.server.OnResponseListener;
import com.ixsavo.shoppinglist.server.ParticipateListCallback;
import com.ixsavo.shoppinglist.server.ParticipateListTask;
import com.ixsavo.shoppinglist.server.SendActionTask;
import com.ixsavo.shoppinglist.server.SendGcmActionTask;
import com.ixsavo.shoppinglist.server.ShareListTask;
import com.ixsavo.shoppinglist.utils.AndroidUtils;
import com.ixsavo.shoppinglist.utils.Changes;
import com.ixsavo.shoppinglist.utils.FcmRegistrationHelper;

import java.sql.SQLException;
import java.util.ArrayList;

public class ServerCalls {
    private static String logTag = "ServerCalls";


    /**
     * ListDiff.loadCurrentList must already have run for this list, since its snapshot serves as
     * the server side of the diff and has its items altered by it. If reading the database fails,
     * a freshly constructed ShoppingListMin is diffed instead.
     */
    public static Changes getLocalChanges(final Context mContext, String list_id){
        ShoppingDatabase db = new ShoppingDatabase(mContext);
        ShoppingListMin currentDbList = new ShoppingListMin();
        try
        {
            db.open();
            currentDbList = db.getMinShoppingList(list_id);
            db.close();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        Changes localChanges = ListDiff.diffLists(currentDbList, ListDiff.getCurrentList());
        if(localChanges.getItemChanges().size() > 0) {
            for (int i = 0; i < localChanges.getItemChanges().size(); i++) {

                switch (localChanges.getItemChanges().get(i).getChange()) {
                    case "added":
                        break;
                    case "removed":
                        break;
                    case "renamed":
                        break;
                    case "bought":
                        break;
                    case "returned":
                        break;
                    case "marked":
                        break;
                    case "unmarked":
                        break;
                }
            }
        }

        return localChanges;
    }


    /**
     * Repeats the exit call recursively while the server keeps reporting changes, applying each
     * batch before asking again. It stops at the first reply with no changes, a failure or a null
     * message.
     */
    public static void refreshList(final Context context, final AllList.ListInfo listInfo) {
        if (!AndroidUtils.isNetworkConnected(context)) {
            Toast.makeText(context, context.getApplicationContext().getString(R.string.device_offline), Toast.LENGTH_LONG).show();
        } else {
            ExitListTask exitListTask = new ExitListTask(context, listInfo);
            exitListTask.execute(new ExitListCallback() {
                @Override
                public void onResult(Boolean isOk, ServerChangesResponseMessage mess) {
                    if (isOk && mess != null) {

                        if (mess.is_changed()) {
                            applyChanges(context, listInfo, mess.getChanges());
                            refreshList(context, listInfo);
                        }
                    }
                }
            });
        }
    }

    /**
     * Changes are applied one at a time in list order. Added inserts the item, removed deletes it,
     * renamed updates its name, bought and returned update its status, and marked and unmarked
     * update its marked flag. Any other change string is ignored.
     */
    public static void applyChanges(Context context, AllList.ListInfo listInfo, ArrayList<Changes.ItemChanges> changes) {
        ShoppingDatabase db = new ShoppingDatabase(context);
        try
        {
            db.open();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        for (int i = 0; i < changes.size(); i++) {
            // A change is skipped when its item is pending locally, so unsent local edits win over
            // the server's. The id is taken from the old item for removals and from the new item
            // otherwise.
            if (!db.isItemPending(listInfo.getRand_name(), changes.get(i).getChange().equals("removed") ? changes.get(i).getItem_old().getR() : changes.get(i).getItem_new().getR())) {
                if (changes.get(i).getChange().equals("added")) {
                    db.insertItem(changes.get(i).getItem_new(), listInfo.getRand_name());
                } else if (changes.get(i).getChange().equals("removed")) {
                    db.deleteItem(listInfo.getRand_name(), changes.get(i).getItem_old());
                } else {
                    switch (changes.get(i).getChange()) {
                        case "renamed":
                            db.updateMinName(listInfo.getRand_name(),changes.get(i).getItem_new());
                            break;
                        case "bought":
                            db.updateStatus(listInfo.getRand_name(),changes.get(i).getItem_new());
                            break;
                        case "returned":
                            db.updateStatus(listInfo.getRand_name(),changes.get(i).getItem_new());
                            break;
                        case "marked":
                            db.updateMarked(listInfo.getRand_name(),changes.get(i).getItem_new());
                            break;
                        case "unmarked":
                            db.updateMarked(listInfo.getRand_name(),changes.get(i).getItem_new());
                            break;
                    }
                }
            }
        }
        db.close();
    }

    /**
     * The local list is dropped only after the server confirms the checkout. The server looks the
     * list up by server_random and the local database by rand name. On failure nothing changes and
     * no message is shown.
     */
    public static void deleteList(final Context context, final AllList.ListInfo listInfo, final CategoryChangeListener categoryChangeListener) {
        if (!AndroidUtils.isNetworkConnected(context)) {
            Toast.makeText(context, context.getApplicationContext().getString(R.string.device_offline), Toast.LENGTH_LONG).show();
        } else {
            final ShoppingDatabase db = new ShoppingDatabase(context);
            CheckOutParticipatedListTask checkOutParticipatedListTask = new CheckOutParticipatedListTask(context, listInfo.getServer_random());
            checkOutParticipatedListTask.execute(new CheckOutCallback() {
                @Override
                public void onResult(Boolean isOk) {
                    if (isOk) {
                        try {
                            db.open();
                            db.dropList(listInfo.getRand_name());
                            db.close();
                            if (categoryChangeListener != null) {
                                categoryChangeListener.onChange(null, null);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Every outcome ends with setListInfo then showFragment(3, ...): offline, connection failure,
     * missing list and success alike.
     */
    public static void loadList(final Context context, final AllList.ListInfo listInfo, final ListActions listActions) {
        if (!AndroidUtils.isNetworkConnected(context)) {
            Toast.makeText(context, context.getApplicationContext().getString(R.string.device_offline), Toast.LENGTH_LONG).show();
            listActions.setListInfo(listInfo);
            listActions.showFragment(3, listInfo);

        } else {
            ((MainActivity) context).showProgress(context.getApplicationContext().getString(R.string.app_name), context.getApplicationContext().getString(R.string.titleLoading));
            EnterListTask enterListTask = new EnterListTask(context, listInfo);
            enterListTask.execute(new EnterListCallback() {
                @Override
                public void onResult(Boolean isOk, ServerChangesResponseMessage mess) {
                    // Success needs all four: isOk, a non-null message, no LIST_DONT_EXISTS text,
                    // and a status containing "success". Example: isOk true with status "error"
                    // falls through to the connection-problems toast.
                    if (isOk && mess != null && !"LIST_DONT_EXISTS".equals(mess.getMessage()) && mess.getStatus() != null && mess.getStatus().contains("success")) {
                        // Sync is turned on only when the list has at least two
                        // participants.
                        if (mess.getNum_of_part() < 2) {
                            listActions.setSyncEnabled(false);
                        } else
                            listActions.setSyncEnabled(true);
                        // Changes are written to the database before the fragment opens, so it
                        // shows the merged items.
                        if (mess.is_changed()) {
                            applyChanges(context, listInfo, mess.getChanges());
                            listActions.setListInfo(listInfo);
                            listActions.showFragment(3,listInfo);
                        } else {
                            listActions.setListInfo(listInfo);
                            listActions.showFragment(3,listInfo);
                        }
                    } else if (isOk && mess != null && "LIST_DONT_EXISTS".equals(mess.getMessage())) {
                        Toast.makeText(context, context.getApplicationContext().getString(R.string.not_participate), Toast.LENGTH_LONG).show();
                        listActions.setListInfo(listInfo);
                        listActions.showFragment(3,listInfo);
                    } else {
                        Toast.makeText(context, context.getApplicationContext().getString(R.string.connection_problems), Toast.LENGTH_LONG).show();
                        listActions.setListInfo(listInfo);
                        listActions.showFragment(3,listInfo);
                    }
                }
            });

        }
    }

    /**
     * Notifies the list's participants of an action; the reply is ignored, so a failure shows
     * nothing.
     */
    public static void sendAction(Context context, Action action, AllList.ListInfo listInfo, String actionDetails) {
        NotifyParticipantsTask task = new NotifyParticipantsTask(context, action, listInfo, actionDetails);
        task.execute(new OnActionListener() {
            @Override
            public void onResult(Boolean isOk, String message) {

            }
        });
    }

    /**
     * Fire and forget, carrying the id of the user it is meant for; the result is ignored.
     */
    public static void sendIndexedItemAction(Context context, Action action, AllList.ListInfo listInfo, String itemId, String actionDetails, String oldName, String newName, int userId) {
        SendActionTask task = new SendActionTask(context, listInfo.getServer_random(), itemId, action, actionDetails, oldName, newName, userId);
        task.execute(new OnActionListener() {
            @Override
            public void onResult(Boolean isOk, String message) {

            }
        });
    }

    /**
     * Like sendIndexedItemAction, but it carries the item's category instead of a user id; the
     * result is ignored.
     */
    public static void sendTextItemAction(Context context, Action action, AllList.ListInfo listInfo, String itemId, String actionDetails, String oldName, String newName, String category) {
        SendGcmActionTask task = new SendGcmActionTask(context, listInfo.getServer_random(), itemId, action, actionDetails, oldName, newName, category);
        task.execute(new OnActionListener() {
            @Override
            public void onResult(Boolean isOk, String message) {

            }
        });
    }

    /**
     * Checks run in order: shared-list limit, already joined, offline, missing registration id.
     * The first that applies shows its toast and stops the join. addedLists starts at -1 and
     * sharedList at false, so a database error lets both of the first two checks pass.
     */
    public static void joinList(final Context context, String key, final CategoryChangeListener categoryChangeListener) {
        ShoppingDatabase db = new ShoppingDatabase(context);
        int addedLists = -1;
        boolean sharedList = false;
        try
        {
            db.open();
            addedLists = db.countSharedLists();
            sharedList = db.hasSharedList(key);
            db.close();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        // Ten or more shared lists block joining. Example: 10 stored lists give the limit toast,
        // while 9 let the join go on.
        if (addedLists >= 10) {
            Toast.makeText(context, context.getApplicationContext().getString(R.string.shared_lists_limit), Toast.LENGTH_LONG).show();
        } else if (sharedList){
            Toast.makeText(context, context.getApplicationContext().getString(R.string.already_participate), Toast.LENGTH_SHORT).show();
        } else if (!AndroidUtils.isNetworkConnected(context)) {
            Toast.makeText(context, context.getApplicationContext().getString(R.string.device_offline), Toast.LENGTH_LONG).show();
        } else {
            String REG_ID = PreferenceManager.getDefaultSharedPreferences(context).getString("shared_pref_fcm_reg_id", "");
            // An id that is empty or shorter than 10 characters counts as missing. Registration is
            // requested and a toast is shown, and no join is attempted, so the user has to try
            // again.
            if (REG_ID.equals("") || REG_ID.length() < 10) {
                FcmRegistrationHelper.storeFcmRegId(context);
                Toast.makeText(context, context.getApplicationContext().getString(R.string.nepostojeci_regId_new), Toast.LENGTH_LONG).show();
            } else {
                ((MainActivity) context).showProgress(context.getApplicationContext().getString(R.string.app_name), context.getApplicationContext().getString(R.string.titleLoading));
                ParticipateListTask task = new ParticipateListTask(context, key);
                task.execute(new ParticipateListCallback() {
                    @Override
                    public void onResult(Boolean isOk, ParticipateListResponseMessage mess) {
                        // Only a successful join notifies the listener; a failure shows nothing
                        // here.
                        if (isOk) {
                            if (categoryChangeListener != null) {
                                categoryChangeListener.onChange(null, null);
                            }
                        }
                    }
                });
            }

        }
    }

    /**
     * Shares an existing local list. It uses the same limit, offline and registration checks as
     * joinList, but has no already-shared check.
     */
    public static void addSharedList(final Context context, final String randName, String listName, final CategoryChangeListener categoryChangeListener) {
        ShoppingDatabase db = new ShoppingDatabase(context);
        int addedLists = -1;
        try
        {
            db.open();
            addedLists = db.countSharedLists();
            db.close();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        if (addedLists >= 10) {
            Toast.makeText(context, context.getApplicationContext().getString(R.string.shared_lists_limit), Toast.LENGTH_LONG).show();
        } else if (!AndroidUtils.isNetworkConnected(context)) {
            Toast.makeText(context, context.getApplicationContext().getString(R.string.device_offline), Toast.LENGTH_LONG).show();
        } else {
            final String REG_ID = PreferenceManager.getDefaultSharedPreferences(context).getString("shared_pref_fcm_reg_id", "");
            if (REG_ID.equals("") || REG_ID.length() < 10) {
                FcmRegistrationHelper.storeFcmRegId(context);
                Toast.makeText(context, context.getApplicationContext().getString(R.string.nepostojeci_regId_new), Toast.LENGTH_LONG).show();
            } else {
                ((MainActivity) context).showProgress(context.getApplicationContext().getString(R.string.app_name), context.getApplicationContext().getString(R.string.titleLoading));
                // The task is given the local rand name and the display name; on success, the
                // reply text is stored as the list's server id.
                ShareListTask shareListTask = new ShareListTask(context, randName, listName);
                shareListTask.execute(new OnResponseListener() {
                    @Override
                    public void onResult(Boolean isOk, String message) {
                        if (isOk) {
                            try {
                                // The database closed after the count above is opened again here,
                                // inside the callback.
                                db.open();
                                // Looks the list up by its rand name. On success the
                                // server's reply in message becomes its new server_random, and the
                                // list is marked shared.
                                AllList.ListInfo list = db.getListInfo(randName);
                                list.setShared_list(true);
                                list.setServer_random(message);
                                db.updateList(list);
                                db.close();
                                if (categoryChangeListener != null) {
                                    categoryChangeListener.onChange(null, null);
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

        }
    }

}
