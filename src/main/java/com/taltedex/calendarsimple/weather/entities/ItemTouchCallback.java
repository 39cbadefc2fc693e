package com.taltedex.calendarsimple.weather.entities;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.taltedex.calendarsimple.weather.cities.ItemTouchHelperAdapter;

/**
 * Passes drag and swipe events to the ItemTouchHelperAdapter. Holders that implement
 * LocationCallback are also told when a drag starts and when it finishes.
 */
public class ItemTouchCallback extends android.support.v7.widget.x1.a_2.f_2 {

    private final ItemTouchHelperAdapter adapter;

    public ItemTouchCallback(ItemTouchHelperAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    // Draws the child, except while it is being swiped
    @Override
    public void a(Canvas c, RecyclerView recyclerView, RecyclerView.e0 viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState != 1)
            super.a(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.e0 source, RecyclerView.e0 target) {

        // Holders whose j() values differ never swap. Returning false rejects the move before the
        // adapter is told.
        if (source.j() != target.j()) {
            return false;
        }

        //Notify the adapter of the move
        adapter.onItemMove(source.h(), target.h());
        return true;
    }

    //Defines the supported move directions.
    @Override
    public int c(RecyclerView recyclerView, RecyclerView.e0 viewHolder) {

        viewHolder.h();

        // Only the layout manager type decides the result. The holder never affects it.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return d(15, 0);
        }

        return d(3, 48);
    }

    // Tells the item when it is picked up and the adapter when it is released
    @Override
    public void a(RecyclerView.e0 viewHolder, int actionState) {
        if (actionState != 0) {
            if (viewHolder instanceof LocationCallback) {
                ((LocationCallback) viewHolder).onStart();
            }
        } else {
            // On this path actionState is always 0.
            adapter.onItemClear(actionState);
        }
        // The base class handles every state change, and only after the holder has been told it
        // started.
        super.a(viewHolder, actionState);
    }

    // An item was swiped away
    @Override
    public void b(RecyclerView.e0 viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.h());
    }

    //Long press does not start a drag
    @Override
    public boolean b() {
        return false;
    }

    //Enable units swipe to dismiss
    @Override
    public boolean c() {
        return true;
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.e0 viewHolder) {
        super.a(recyclerView, viewHolder);
        // The base class cleanup runs first, then onFinish.
        if (viewHolder instanceof LocationCallback) {
            // Tell the view holder it's time to restore the idle state
            ((LocationCallback) viewHolder).onFinish();
        }
    }
}
