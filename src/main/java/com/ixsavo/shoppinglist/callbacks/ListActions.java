/*
 * Declares callbacks through which callers remove or show fragments, open a list dialog, toggle
 * sync and the warning highlight, check a list for item pairs, reload the shop list, hide the FAB
 * and read the visible fragment's tag.
 */
package com.ixsavo.shoppinglist.callbacks;

import android.content.Context;

import com.ixsavo.shoppinglist.data.AllList;

public interface ListActions {

    void removeFragment(String tag);

    void setSyncEnabled(boolean enabled);

    void showFragment(int value, AllList.ListInfo listInfo);

    void showListDialog(Context context, int mode, String random_name, String name);

    void setListInfo(AllList.ListInfo listInfo);

    void setWarningHighlighted(boolean highlighted);

    boolean hasItemPairs(AllList.ListInfo listInfo);

    /**
     * scrollToEnd is a boxed Boolean, so callers may also pass null.
     */
    void reloadShopList(Boolean scrollToEnd, boolean syncEnabled);

    void hideFab();

    String getVisibleFragmentTag();

}
