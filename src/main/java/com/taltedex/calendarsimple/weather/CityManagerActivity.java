/*
 * Manages the saved weather cities, shown as a three-column grid with a footer tile for adding a
 * city. Edit mode is one piece of shared state: editMode, the adapter's editing flag, the edit
 * button icon and the refresh icon's visibility change together. Edit mode starts from the edit
 * button or from a drag. Leaving it saves the order and broadcasts the change. Tapping a city
 * returns its position to the caller. The footer opens WeatherAddCity for a result, which
 * onActivityResult turns into an AddCityTask. The refresh area runs a WeatherUpdater, spinning the
 * icon and showing a progress dialog until a callback clears both.
 */
package com.taltedex.calendarsimple.weather;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.util.StatusBarUtils;
import com.taltedex.calendarsimple.view.CustomDialog;
import com.taltedex.calendarsimple.weather.cities.WeatherManagerAdapter;
import com.taltedex.calendarsimple.weather.entities.AddCityTask;
import com.taltedex.calendarsimple.weather.entities.ItemDragStarter;
import com.taltedex.calendarsimple.weather.entities.ItemTouchCallback;
import com.taltedex.calendarsimple.weather.entities.WeatherUpdater;
import com.taltedex.calendarsimple.weather.utils.NetworkUtil;

/**
 * Implementing ItemDragStarter lets a drag be started through onStartDrag, which hands the view
 * holder to this activity's ItemTouchHelper.
 */
public class CityManagerActivity extends AppCompatActivity implements ItemDragStarter, View.OnClickListener {

    TextView editButton;
    RecyclerView recyclerView;
    RelativeLayout updateLayout;
    ImageView updateImage;

    private ItemTouchHelper itemTouchHelper;
    WeatherManagerAdapter cityAdapter;


    /**
     * Must stay in step with the adapter's editing flag. Every place that flips it also swaps the
     * edit button background and shows or hides the refresh icon.
     */
    boolean editMode = false;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 不显示程序的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.navigation_menu);

        float density = getResources().getDisplayMetrics().density;

        cityAdapter = new WeatherManagerAdapter(this, this);

        updateLayout = (RelativeLayout) findViewById(R.id.update_layout);
        updateLayout.setOnClickListener(this);

        updateImage = (ImageView) findViewById(R.id.update_img);
        updateImage.setBackgroundResource(R.drawable.weather_update_icon);

        // Clears any animation on the refresh icon so it starts still. The update callbacks use
        // the same check to stop the spin.
        if (updateImage.getAnimation() != null) {
            updateImage.setAnimation(null);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(cityAdapter);
        // Three cities per row. The footer listener set next opens the add-city screen.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        cityAdapter.setFooterClickListener(addCityListener);

        ItemTouchCallback callback = new ItemTouchCallback(cityAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        // The touch helper wraps the adapter in an ItemTouchCallback. It must be attached to this
        // RecyclerView before onStartDrag can move items.
        itemTouchHelper.attachToRecyclerView(recyclerView);


        cityAdapter.setOnCityActionListener(new WeatherManagerAdapter.OnCityActionListener() {
            @Override
            public void onCityClick(String city, int position) {
                Intent intent = new Intent();
                intent.putExtra("position", position);
                // The caller gets the tapped grid position in the "position" extra with RESULT_OK.
                // The city name is not sent back.
                setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }

            @Override
            public boolean onDragStart(int position) {
                // 如果不是处于编辑状态，那么就切换到编辑状态
                if (!editMode) {
                    // editButton is assigned further down in onCreate. This listener only runs on
                    // a user drag, which happens after onCreate has returned.
                    editButton.setBackgroundResource(R.drawable.weather_finish_icon);
                    if (updateImage != null) {
                        updateImage.setVisibility(View.GONE);
                    }
                    cityAdapter.setEditing(true);
                    editMode = true;
                }
                return false;
            }
        });

        editButton = (TextView) findViewById(R.id.edit_weather);
        editButton.setBackgroundResource(R.drawable.weather_edit_icon);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    // Leaving edit mode brings back the refresh icon that was hidden during
                    // editing.
                    updateImage.setVisibility(View.VISIBLE);
                    editButton.setBackgroundResource(R.drawable.weather_edit_icon);
                    // The order is saved before the add-city tile comes back and before the
                    // broadcast goes out, so a receiver that reloads cities sees the new sequence.
                    cityAdapter.saveCityOrder();
                    cityAdapter.setEditing(false);
                    editMode = false;
                    sendBroadcast(new Intent("com.taltedex.calendarsimple.weather.action.delete.sequence"));
                    StatService.onEvent(CityManagerActivity.this,"NavigationMenu","编辑",1);

                } else {
                    // Entering edit mode hides the refresh icon, so a weather update cannot start
                    // while the order is being changed.
                    updateImage.setVisibility(View.GONE);
                    editButton.setBackgroundResource(R.drawable.weather_finish_icon);
                    cityAdapter.setEditing(true);
                    editMode = true;
                }


            }
        });

        TextView back = (TextView) findViewById(R.id.back_bt);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Forwards to the ItemTouchHelper attached in onCreate.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one addCityListener uses. Any result code other than 2 is ignored,
        // so cancelling the add screen does nothing here.
        if ((requestCode == 1 || requestCode == 3) && resultCode == 2) {

            String city = data.getStringExtra("city");
            String cityId = data.getStringExtra("cityid");
            boolean isLocation = data.getBooleanExtra("isLocation", false);
            boolean hasLocation = data.getBooleanExtra("hasLocation", false);

            // The dialog is indeterminate and can be cancelled by the user. Either AddCityTask
            // callback closes it if it is still showing.
            final ProgressDialog progressDialog = ProgressDialog.show(CityManagerActivity.this, "",
                    getResources().getString(R.string.weather_weather_waiting), true, true);
            AddCityTask addCityTask = new AddCityTask(this, false, new AddCityTask.AddCityListener() {

                @Override
                public void onComplete(Boolean success) {
                    // Reloads whatever success is, so the grid always reflects the stored city
                    // list after the task.
                    if (cityAdapter != null) {
                        cityAdapter.reloadCities(CityManagerActivity.this);
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                }


                @Override
                public void onStatus(Integer status) {
                    // A status report only closes the dialog. The grid is not reloaded on this
                    // path.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                }
            });
            addCityTask.addCity(city, "", cityId, isLocation);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling has already begun finishing the activity.
        StatusBarUtils.onExit(this);

    }

    View.OnClickListener addCityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatService.onEvent(CityManagerActivity.this, "添加城市", "添加城市");
            Intent intent = new Intent(CityManagerActivity.this, WeatherAddCity.class);
            // Uses request code 1, which onActivityResult accepts together with result code 2.
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bt:
                StatusBarUtils.onExit(this);
                break;
            case R.id.update_layout:

                // The check comes before the rotation starts, so an offline tap neither spins the
                // icon nor opens a dialog.
                if (!NetworkUtil.isNetworkAvailable(CityManagerActivity.this)) {
                    Toast.makeText(getApplicationContext(), R.string.please_check_network_status, Toast.LENGTH_SHORT).show();
                    return;
                }

                Animation rotate = AnimationUtils.loadAnimation(CityManagerActivity.this, R.anim.weather_rotate_anim);
                updateImage.startAnimation(rotate);

                final ProgressDialog progressDialog = ProgressDialog.show(CityManagerActivity.this, "",
                        getResources().getString(R.string.weather_weather_waiting), true, true);

                WeatherUpdater updater = new WeatherUpdater(CityManagerActivity.this, false, new WeatherUpdater.UpdateListener() {
                    @Override
                    public void onUpdated(Boolean success) {
                        // Both update callbacks stop the spin and close the dialog. The isShowing
                        // and getAnimation checks make the second of them do nothing extra.
                        if (updateImage.getAnimation() != null) {
                            updateImage.setAnimation(null);
                        }

                        // Only a successful update reloads the grid. A failure leaves the cities
                        // as they were.
                        if (success) {
                            if (cityAdapter != null) {
                                cityAdapter.reloadCities(CityManagerActivity.this);
                            }
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                    }

                    @Override
                    public void onFinished(Boolean success) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }

                        if (updateImage.getAnimation() != null) {
                            updateImage.setAnimation(null);
                        }

                        // On failure a message dialog is shown. Its close button has an empty
                        // handler, so it only dismisses the dialog.
                        if (!success) {
                            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(CityManagerActivity.this);
                            builder.setMessage(CityManagerActivity.this.getString(R.string.failed_load_weather));
                            builder.setPositiveButton(R.string.weather_close,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            builder.create().show();
                        }
                    }
                });
                updater.update();
                break;


        }
    }
}
