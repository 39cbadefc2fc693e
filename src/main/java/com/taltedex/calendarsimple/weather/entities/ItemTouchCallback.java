package com.taltedex.calendarsimple.weather.entities;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.taltedex.calendarsimple.weather.cities.ItemTouchHelperAdapter;

/**
 * Passes drag and swipe events to the ItemTouchHelperAdapter. Holders that implement
 * LocationCallback are also told when a drag starts and when it finishes.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;

    public ItemTouchCallback(ItemTouchHelperAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    // Draws the child, except while it is being swiped
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE)
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

        // Holders whose view types differ never swap. Returning false rejects the move before the
        // adapter is told.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        //Notify the adapter of the move
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    //Defines the supported move directions.
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        viewHolder.getAdapterPosition();

        // Only the layout manager type decides the result. The holder never affects it.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    // Tells the item when it is picked up and the adapter when it is released
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof LocationCallback) {
                ((LocationCallback) viewHolder).onStart();
            }
        } else {
            // On this path actionState is always 0.
            adapter.onItemClear(actionState);
        }
        // The base class handles every state change, and only after the holder has been told it
        // started.
        super.onSelectedChanged(viewHolder, actionState);
    }

    // An item was swiped away
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    //Long press does not start a drag
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    //Enable units swipe to dismiss
    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The base class cleanup runs first, then onFinish.
        if (viewHolder instanceof LocationCallback) {
            // Tell the view holder it's time to restore the idle state
            ((LocationCallback) viewHolder).onFinish();
        }
    }
}
