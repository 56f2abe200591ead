/*
 * Defines the change kinds as string constants, and uses ItemChanges to pair a change kind with
 * the new and old state of a ShoppingListMin item. A Changes instance holds a list of such
 * entries. ServerChangesResponseMessage carries the same ItemChanges type in its changes list.
 */
package com.ixsavo.shoppinglist.utils;

import com.ixsavo.shoppinglist.data.ShoppingListMin;

import java.util.ArrayList;
import java.util.List;

public class Changes {

    /**
     * Values meant for ItemChanges.change; matching is by exact lower-case string.
     */
    public static String ADDED = "added";
    public static String REMOVED = "removed";
    public static String RENAMED = "renamed";
    public static String BOUGHT = "bought";
    public static String RETURNED = "returned";
    public static String MARKED = "marked";
    public static String UNMARKED = "unmarked";

    /**
     * Starts empty, so getItemChanges never returns null unless setItemChanges is given null.
     */
    private ArrayList<ItemChanges> itemChanges = new ArrayList<>();

    public Changes(){}

    /**
     * Static nested class, so entries can be built without a Changes instance.
     */
    public static class ItemChanges {
        private String change;
        private ShoppingListMin.Item item_new;
        private ShoppingListMin.Item item_old;

        /**
         * Takes the new item before the old one. Nothing is checked, so either item or the change
         * string may be null.
         */
        public ItemChanges(String change, ShoppingListMin.Item new_item, ShoppingListMin.Item old_item) {
            this.change = change;
            this.item_new = new_item;
            this.item_old = old_item;
        }

        public String getChange() {
            return change;
        }

        public ShoppingListMin.Item getItem_new() {
            return item_new;
        }

        public ShoppingListMin.Item getItem_old() {
            return item_old;
        }

        public void setChange(String change) {
            this.change = change;
        }

        public void setItem_new(ShoppingListMin.Item item_new) {
            this.item_new = item_new;
        }

        public void setItem_old(ShoppingListMin.Item item_old) {
            this.item_old = item_old;
        }
    }

    /**
     * Returns the stored list itself as a List, so callers that add or remove entries change this
     * object.
     */
    public List<ItemChanges> getItemChanges() {
        return this.itemChanges;
    }

    /**
     * Keeps the passed list by reference rather than copying it.
     */
    public void setItemChanges(ArrayList<ItemChanges> itemChanges) {
        this.itemChanges = itemChanges;
    }
}
