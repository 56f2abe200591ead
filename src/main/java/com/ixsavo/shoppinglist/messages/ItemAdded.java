/*
 * Carries the name and random identifier of one added item as two mutable Strings with plain
 * getters and setters. Both stay null until set.
 */
package com.ixsavo.shoppinglist.messages;

public class ItemAdded {

    private String item_name;
    private String item_random_id;

    public ItemAdded(){}

    public String getItem_name() {
        return item_name;
    }

    public String getItem_random_id() {
        return item_random_id;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public void setItem_random_id(String item_random_id) {
        this.item_random_id = item_random_id;
    }
}
