package com.taltedex.calendarsimple.weather.entities;

import android.support.v7.widget.RecyclerView;

/** Starts dragging a tile of the city manager when its handle is touched. */
public interface ItemDragStarter {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
