package com.ixsavo.shoppinglist.dialogs;

/**
 * Reports what a dialog or a server call changed: a reason (such as "rename" or "delete") and an
 * optional value that goes with it.
 */
public interface CategoryChangeListener {
    void onChange(String reason, String value);
}
