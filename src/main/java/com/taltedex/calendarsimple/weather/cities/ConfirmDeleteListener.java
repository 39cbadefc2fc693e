/*
 * Confirms a delete chosen in DeleteClickListener. It removes the city from CityListStore and
 * clears the "location" preferences when it was the located city. It then drops the row at the
 * captured position and broadcasts so listeners rebuild.
 */
package com.taltedex.calendarsimple.weather.cities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.taltedex.calendarsimple.weather.entities.CityListStore;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DeleteClickListener deleteListener;

    ConfirmDeleteListener(DeleteClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CityListStore.deleteCity(deleteListener.adapter.context, deleteListener.city.getCityId(), deleteListener.city.isLocation());
        if (deleteListener.city.isLocation()) {
            deleteListener.adapter.context.getSharedPreferences("location", Context.MODE_PRIVATE).edit().clear().apply();
        }
        // The position was captured at bind time, so the row is removed only while that index
        // still exists. savedCount drops with it to keep onBindViewHolder's MAX_CITIES test in
        // step.
        if (deleteListener.adapter.cities != null && deleteListener.adapter.cities.size() > deleteListener.position) {
            deleteListener.adapter.cities.remove(deleteListener.position);
            deleteListener.adapter.savedCount--;
            deleteListener.adapter.notifyDataSetChanged();
        }
        // The weather screen and the widget rebuild their cities without this one.
        deleteListener.adapter.context.sendBroadcast(new Intent("com.taltedex.calendarsimple.weather.action.delete.sequence"));
    }
}
