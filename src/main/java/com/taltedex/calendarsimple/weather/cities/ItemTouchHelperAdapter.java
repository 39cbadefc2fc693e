/*
 * Drag-and-swipe callbacks for dismissing, moving and finishing touch-dragged list items.
 */
package com.taltedex.calendarsimple.weather.cities;

// touch调整城市位置
public interface ItemTouchHelperAdapter {

    void onItemDismiss(int position);

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemClear(int actionState);
}
