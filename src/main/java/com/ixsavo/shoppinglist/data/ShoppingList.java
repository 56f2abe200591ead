/*
 * Keeps a mutable list of shopping items and reorders it in place. The no-argument resortList
 * partitions items into status "init" first and everything else last. The three-argument version
 * first sorts by a chosen mode (alphabetical, category position or custom position), then applies
 * a stable sort that puts "init" items ahead of "bought" ones while keeping the mode's order
 * inside each group. When no mode is passed, it is read from default SharedPreferences.
 */
package com.ixsavo.shoppinglist.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.ixsavo.shoppinglist.AppConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ShoppingList {

    /**
     * getItems hands out this live list and both resortList overloads reorder it in place, so
     * anyone holding the reference sees the new order.
     */
    private ArrayList<Item> items = new ArrayList<>();

    public ArrayList<Item> getItems() {
        return items;
    }

    /**
     * Partitions by status without a comparator: "init" items fill a temporary array from the
     * front in their current order, and all others fill it from the back, which reverses their
     * order. For A(init), B(bought), C(init), D(bought) the result is A, C, D, B. Each status must
     * be non-null because equals is called on it.
     */
    public void resortList() {
        Item[] sorted_items;
        sorted_items = new Item[getItems().size()];
        int head = 0;
        int tail = getItems().size() - 1;
        for (int i = 0; i < getItems().size(); i++) {
            if (getItems().get(i).getItem_status().equals("init")) {
                sorted_items[head] = getItems().get(i);
                head++;
            } else {
                sorted_items[tail] = getItems().get(i);
                tail--;
            }
        }
        for (int i = 0; i < sorted_items.length; i++) {
            getItems().set(i, sorted_items[i]);
        }
    }

    public void resortList(Context context, String sortType, ArrayList<Category> catList) {
        SharedPreferences prefs;
        // A null or empty sortType means the last saved mode is used, defaulting to SORT_CUSTOM;
        // the context is needed only here.
        if (sortType == null || sortType.equals("") || sortType.length() < 1) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            sortType = prefs.getString("shared_pref_last_sorting_type", AppConstants.SORT_CUSTOM);
        }

        // Maps each category name to its position; a repeated name keeps the position of its last
        // occurrence.
        final Map<String, Integer> mapCategories = new HashMap<>();
        if (catList != null) {
            for (int i = 0; i < catList.size(); i++) {
                mapCategories.put(catList.get(i).getName(), catList.get(i).getPosition());
            }
        }

        // String.matches treats each constant as a regular expression that must match the whole
        // sortType.
        if ((sortType.matches(AppConstants.SORT_ALPHABETICALLY))) {
            Collections.sort(getItems(), new Comparator<Item>() {
                @Override
                public int compare(Item p1, Item p2) {
                    return p1.getItem_name().compareToIgnoreCase(p2.getItem_name());
                }
            });
        } else if ((sortType.matches(AppConstants.SORT_BY_CATEGORIES))) {
            // Without categories this mode falls back to the status partition and returns early,
            // skipping the final status sort that the partition already covers.
            if (catList == null) {
                resortList();
                return;
            }
            Collections.sort(getItems(), new Comparator<Item>() {
                @Override
                public int compare(Item p1, Item p2) {
                    // The item's comment is looked up as a category name, and unknown comments get
                    // 999 so they sort after lower positions. With Dairy at 0 and Fruit at 2,
                    // items commented Dairy, Fruit and "" order as 0, 2, 999.
                    int cat1 = (mapCategories.get(p1.getItem_comment()) == null) ? 999 : mapCategories.get(p1.getItem_comment());
                    int cat2 = (mapCategories.get(p2.getItem_comment()) == null) ? 999 : mapCategories.get(p2.getItem_comment());
                    return cat1 > cat2 ? 1 : (cat1 < cat2 ? -1 : 0);
                }
            });
        } else if ((sortType.matches(AppConstants.SORT_CUSTOM))) {
            Collections.sort(getItems(), new Comparator<Item>() {
                @Override
                public int compare(Item p1, Item p2) {
                    // Orders by item_position ascending; items left at the default -1 come before
                    // positioned ones.
                    return p1.getItem_position() > p2.getItem_position() ? 1
                            : (p1.getItem_position() < p2.getItem_position() ? -1 : 0);
                }
            });
        } else {
            // Any unrecognized mode uses the status partition.
            resortList();
        }

        // Collections.sort is stable, so this pass moves "init" items before "bought" ones while
        // keeping the order set above within each group; any other status compares equal to
        // everything.
        Collections.sort(getItems(), new Comparator<Item>() {
            @Override
            public int compare(Item p1, Item p2) {
                return (p1.getItem_status().equals("init") && p2.getItem_status().equals("init")) || (p1.getItem_status().equals("bought") && p2.getItem_status().equals("bought")) ? 0 : p1.getItem_status().equals("init") && p2.getItem_status().equals("bought") ? -1 : p1.getItem_status().equals("bought") && p2.getItem_status().equals("init") ? 1 : 0;
            }
        });
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public static class Item {
        private int item_id;
        private String item_random_id;
        private String item_name = "";
        private String item_image = "";
        /**
         * New items start with status "init", position -1, and quantity and marked 0;
         * item_random_id has no default and stays null unless set.
         */
        private String item_status = "init";
        private String item_comment = "";
        private int item_quantity = 0;
        private int item_marked = 0;
        private int item_position = -1;
        private String item_modified = "";

        ///////////////////////////
        //  CONSTRUCTORS         //
        ///////////////////////////

        public Item() {
        }

        /**
         * The argument order puts status before image, unlike the field order; each argument still
         * goes to its same-named field.
         */
        public Item(int item_id, String item_name, String item_status, String item_image, String item_comment, int item_quantity, int item_marked, int item_position, String item_random_id, String item_modified) {
            this.item_id = item_id;
            this.item_name = item_name;
            this.item_image = item_image;
            this.item_status = item_status;
            this.item_comment = item_comment;
            this.item_quantity = item_quantity;
            this.item_marked = item_marked;
            this.item_position = item_position;
            this.item_random_id = item_random_id;
            this.item_modified = item_modified;
        }

        /**
         * Sets only name, status, marked, random id and modified; the rest keep their defaults.
         */
        public Item(String item_name, String item_status, int item_marked, String item_random_id, String item_modified) {
            this.item_name = item_name;
            this.item_status = item_status;
            this.item_marked = item_marked;
            this.item_random_id = item_random_id;
            this.item_modified = item_modified;
        }

        ///////////////////////////
        //  GETTERS & SETTERS    //
        ///////////////////////////

        public String getItem_comment() {
            return item_comment;
        }

        public int getItem_id() {
            return item_id;
        }

        public String getItem_image() {
            return item_image;
        }

        public int getItem_marked() {
            return item_marked;
        }

        public String getItem_modified() {
            return item_modified;
        }

        public String getItem_name() {
            return item_name;
        }

        public int getItem_position() {
            return item_position;
        }

        public int getItem_quantity() {
            return item_quantity;
        }

        public String getItem_random_id() {
            return item_random_id;
        }

        public String getItem_status() {
            return item_status;
        }

        public void setItem_comment(String item_comment) {
            this.item_comment = item_comment;
        }

        public void setItem_id(int item_id) {
            this.item_id = item_id;
        }

        public void setItem_image(String item_image) {
            this.item_image = item_image;
        }

        public void setItem_marked(int item_marked) {
            this.item_marked = item_marked;
        }

        public void setItem_modified(String item_modified) {
            this.item_modified = item_modified;
        }

        public void setItem_name(String item_name) {
            this.item_name = item_name;
        }

        public void setItem_position(int item_position) {
            this.item_position = item_position;
        }

        public void setItem_quantity(int item_quantity) {
            this.item_quantity = item_quantity;
        }

        public void setItem_random_id(String item_random_id) {
            this.item_random_id = item_random_id;
        }

        public void setItem_status(String item_status) {
            this.item_status = item_status;
        }
    }

}
