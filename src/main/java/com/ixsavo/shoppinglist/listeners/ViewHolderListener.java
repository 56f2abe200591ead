/*
 * Lets a view holder ask its owner to start dragging it.
 */
package com.ixsavo.shoppinglist.listeners;

import android.support.v7.widget.RecyclerView;

public interface ViewHolderListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
