package com.ixsavo.shoppinglist.listeners;

/**
 * Reports to a list that a drag moved an item or a swipe dismissed one, by position.
 */
public interface ItemListener {
    boolean onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
