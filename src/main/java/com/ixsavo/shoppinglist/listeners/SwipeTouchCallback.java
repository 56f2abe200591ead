/*
 * Adapts ItemTouchHelper gestures on a RecyclerView to an ItemListener: a completed move calls
 * onItemMove with both adapter positions, and a swipe calls onItemDismiss. Grids allow dragging in
 * all four directions with no swipe, while other layouts drag vertically and swipe horizontally.
 * Long-press drag and swipe-on-touch are both disabled, so gestures start only when code calls the
 * helper's startDrag or startSwipe. Holders that implement SyncListener are told when they are
 * picked up and when they are released.
 */
package com.ixsavo.shoppinglist.listeners;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class SwipeTouchCallback extends ItemTouchHelper.Callback {

    private final ItemListener actions;

    public SwipeTouchCallback(ItemListener listener) {
        this.actions = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Items may only move over targets of the same view type; returning false leaves the
        // listener uncalled.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        actions.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int drags;
        int swipe;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            drags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipe = 0;
        } else {
            drags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipe = ItemTouchHelper.START | ItemTouchHelper.END;
        }
        return makeMovementFlags(drags, swipe);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        actions.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Restores full opacity, since onChildDraw fades the view while it is swiped.
        viewHolder.itemView.setAlpha(1.0F);
        if (viewHolder instanceof SyncListener) {
            ((SyncListener) viewHolder).onItemClear();
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // a drag or swipe has started on this holder
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof SyncListener) {
                ((SyncListener) viewHolder).onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }


    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // During a swipe the view follows dX with alpha 1 - |dX| / width: on a 400-pixel-wide
        // item, dX of -100 gives 0.75, and a full-width swipe gives 0.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            //when swiping (left, right), draw translucent item
            final float alpha = 1.0F - Math.abs(dX) / (float) viewHolder.itemView
                    .getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            // Drags and other states use the default drawing.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

}
