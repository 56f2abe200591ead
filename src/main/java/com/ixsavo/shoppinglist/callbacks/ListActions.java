package com.ixsavo.shoppinglist.callbacks;

import android.content.Context;

import com.ixsavo.shoppinglist.data.AllList;

/**
 * Callbacks that a list screen offers to its adapters and helpers.
 */
public interface ListActions {

    void showMessage(String msg);

    void setRefreshing(boolean loading);

    void updateList(int listId, AllList.ListInfo listInfo);

    void shareList(Context context, int type, String title, String url);

    void deleteList(AllList.ListInfo listInfo);

    void setEditMode(boolean mode);

    boolean canDeleteList(AllList.ListInfo listInfo);

    /**
     * isSync is a boxed Boolean, so callers may also pass null.
     */
    void setLoading(Boolean isSync, boolean isRefresh);

    void refresh();

    String getSortOrder();

}
