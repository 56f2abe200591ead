package com.ixsavo.shoppinglist.listeners;

/**
 * Lets a list decide whether a drag may move an item, and reports item edits by position.
 */
public interface ItemListener {
    boolean canMoveItem(int fromPosition, int toPosition);
    void onItemUpdated(int position);
}
