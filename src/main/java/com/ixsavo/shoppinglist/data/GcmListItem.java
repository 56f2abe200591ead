package com.ixsavo.shoppinglist.data;

/**
 * One item sent in a push: its random id and its name, serialized as JSON.
 */
public class GcmListItem {
    private String randomId;
    private String name;

    public GcmListItem(String randomId, String name) {
        this.randomId = randomId;
        this.name = name;
    }

    public String getRandomId() {
        return randomId;
    }

    public String getName() {
        return name;
    }
}
