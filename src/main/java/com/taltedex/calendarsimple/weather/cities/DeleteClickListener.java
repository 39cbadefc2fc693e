/*
 * Handles a row's delete button by blocking removal of the only entry with a toast, or by opening
 * a confirmation dialog whose positive button runs ConfirmDeleteListener, which reads this
 * object's adapter, city and position.
 */
package com.taltedex.calendarsimple.weather.cities;

import android.view.View;
import android.widget.Toast;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.view.CustomDialog;
import com.taltedex.calendarsimple.weather.entities.WeatherCity;

class DeleteClickListener implements View.OnClickListener {
    final WeatherManagerAdapter adapter;
    final WeatherCity city;
    final int position;

    DeleteClickListener(WeatherManagerAdapter adapter, WeatherCity city, int position) {
        this.adapter = adapter;
        this.city = city;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // While editing, the add tile is taken out of cities, so a size of one means this is the
        // last stored city.
        if (adapter.cities != null && adapter.cities.size() == 1) {
            Toast.makeText(adapter.context, adapter.context.getResources().getString(R.string.tip),
                    Toast.LENGTH_SHORT).show();
        } else {
            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(adapter.context);
            builder.setTitle("");
            builder.setMessage("确定要删除“" + city.getCityName() + "”天气信息吗？");
            builder.setPositiveButton(R.string.alert_dialog_ok,
                    new ConfirmDeleteListener(this));
            builder.setNegativeButton(R.string.cancel, null);
            CustomDialog dialog = builder.create();
            dialog.show();
        }
    }
}
