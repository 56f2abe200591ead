/*
 * Compares a list's items as stored now with an earlier snapshot and produces the changes between
 * them. loadCurrentList reads the snapshot from the database into the shared static currentList.
 * diffLists then matches items by their R value, stays silent on identical ones, and lists field
 * changes for edited ones through compareItems. Items left unmatched are reported as added when
 * they exist only locally and as removed when they exist only in the snapshot. The snapshot is
 * process-wide, so it describes whichever list was loaded last.
 */
package com.ixsavo.shoppinglist.listeners;

import android.content.Context;

import com.ixsavo.shoppinglist.data.ShoppingDatabase;
import com.ixsavo.shoppinglist.data.ShoppingListMin;
import com.ixsavo.shoppinglist.utils.Changes;

import java.sql.SQLException;

public class ListDiff {

    private static String TAG = "NewListUtil";
    private static String checkedFlag = "checked";
    private static String noChangesFlag = "no_changes";

    /**
     * Stays null until loadCurrentList succeeds; diffLists overwrites its items' R values when it
     * is passed as the server side.
     */
    private static ShoppingListMin currentList;


    public static ShoppingListMin getCurrentList() {
        return currentList;
    }

    /**
     * Mutates the server argument: the R of each matched server item is replaced by the checked
     * marker, which is how the final loop tells matched items from unmatched ones. Example: local
     * [A, B] and server [A, C], with A's mod equal on both sides. A is marked checked, B reaches
     * the last server item unmatched and is reported added, and C is then reported removed.
     */
    public static Changes diffLists(ShoppingListMin local, ShoppingListMin server) {
        Changes changes = new Changes();
        for (int i = 0; i < local.getItems().size(); i++) {
            if (server.getItems().size() >= 1)
                for (int j = 0; j < server.getItems().size(); j++) {
                    if (local.getItems().get(i).getR().equals(server.getItems().get(j).getR())) {
                        // Equal mod values mean the item is unchanged; otherwise compareItems
                        // compares the fields one by one.
                        if (local.getItems().get(i).getMod().equals(server.getItems().get(j).getMod())) {
                            server.getItems().get(j).setR(checkedFlag);
                            break;
                        } else {
                            Changes itemChanges = compareItems(local.getItems().get(i), server.getItems().get(j));
                            if (itemChanges != null) {
                                for (int k = 0; k < itemChanges.getItemChanges().size(); k++) {
                                    changes.getItemChanges().add(itemChanges.getItemChanges().get((k)));
                                }
                            }
                            server.getItems().get(j).setR(checkedFlag);
                            break;
                        }
                    } else if(j == server.getItems().size()-1) {
                        changes.getItemChanges().add(new Changes.ItemChanges(Changes.ADDED,local.getItems().get(i),local.getItems().get(i)));
                        if (local.getItems().get(i).getS().equals(Changes.BOUGHT))
                            changes.getItemChanges().add(new Changes.ItemChanges(Changes.BOUGHT,local.getItems().get(i),local.getItems().get(i)));
                        if (local.getItems().get(i).getM() == 1)
                            changes.getItemChanges().add(new Changes.ItemChanges(Changes.MARKED,local.getItems().get(i),local.getItems().get(i)));
                    }
                }
            else {
                // An empty server list makes every local item new, with the same bought and marked
                // extras.
                changes.getItemChanges().add(new Changes.ItemChanges(Changes.ADDED,local.getItems().get(i),local.getItems().get(i)));
                if (local.getItems().get(i).getS().equals(Changes.BOUGHT))
                    changes.getItemChanges().add(new Changes.ItemChanges(Changes.BOUGHT,local.getItems().get(i),local.getItems().get(i)));
                if (local.getItems().get(i).getM() == 1)
                    changes.getItemChanges().add(new Changes.ItemChanges(Changes.MARKED,local.getItems().get(i),local.getItems().get(i)));
            }
        }

        // server items that were never matched are reported as removed
        for (int i = 0; i < server.getItems().size(); i++) {
            if (server.getItems().get(i).getR() != checkedFlag)
                changes.getItemChanges().add(new Changes.ItemChanges(Changes.REMOVED, server.getItems().get(i),server.getItems().get(i)));
        }

        return changes;

    }

    /**
     * Returns null rather than an empty Changes when nothing differs. Example: a rename together
     * with M going from 0 to 1 yields RENAMED followed by MARKED.
     */
    private static Changes compareItems(ShoppingListMin.Item localItem, ShoppingListMin.Item serverItem) {
        Changes changes = new Changes();
        if (!localItem.getN().equals(serverItem.getN()))
            changes.getItemChanges().add(new Changes.ItemChanges(Changes.RENAMED, localItem, serverItem));
        if (!localItem.getS().equals(serverItem.getS())) {
            // Any local status other than BOUGHT counts as returned.
            if (localItem.getS().equals(Changes.BOUGHT))
                changes.getItemChanges().add(new Changes.ItemChanges(Changes.BOUGHT, localItem, serverItem));
            else
                changes.getItemChanges().add(new Changes.ItemChanges(Changes.RETURNED, localItem, serverItem));
        }
        if (localItem.getM() != serverItem.getM()) {
            if (localItem.getM() == 1)
                changes.getItemChanges().add(new Changes.ItemChanges(Changes.MARKED, localItem, serverItem));
            else
                changes.getItemChanges().add(new Changes.ItemChanges(Changes.UNMARKED, localItem, serverItem));
        }

        if (changes.getItemChanges().size() < 1)
            return null;
        return changes;
    }

    /**
     * On SQLException the previous snapshot is kept.
     */
    public static void loadCurrentList(Context context, String list_id) {
        ShoppingDatabase db = new ShoppingDatabase(context);
        try {
            db.open();
            currentList = db.getMinShoppingList(list_id);
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
