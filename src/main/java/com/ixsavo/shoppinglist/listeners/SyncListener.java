package com.ixsavo.shoppinglist.listeners;

/**
 * Tells a view holder when a drag or swipe selects it and when it is released.
 */
public interface SyncListener {
    void onItemSelected();
    void onItemClear();
}
