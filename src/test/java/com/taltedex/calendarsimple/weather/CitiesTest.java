package com.taltedex.calendarsimple.weather;

import static com.taltedex.calendarsimple.weather.WeatherTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.server.StubServer;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.entities.WeatherCity2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CitiesTest {

    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the manager's "添加城市" tile, picks a city in the picker that opens, and hands the result back. */
    private void addThroughPicker(Activity manager, PickerAction pick) throws Exception {
        RecyclerView grid = manager.findViewById(R.id.recycler_view);
        View footer = grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.add_weather_layout);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        Intent pickerIntent = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals(WeatherAddCity.class.getName(), pickerIntent.getComponent().getClassName());
        final WeatherAddCity picker = Robolectric.buildActivity(WeatherAddCity.class, pickerIntent).setup().get();
        // the hot cities come from the server: "定位" and the server's cities
        waitFor(() -> ((GridView) picker.findViewById(R.id.gridview)).getAdapter().getCount() > 40);
        pick.pick(picker);
        assertTrue(picker.isFinishing());
        assertEquals(2, shadowOf(picker).getResultCode());
        shadowOf(manager).receiveResult(pickerIntent, 2, shadowOf(picker).getResultIntent());
    }

    interface PickerAction {
        void pick(WeatherAddCity picker) throws Exception;
    }

    @Test
    public void addsCitiesFromTheHotListAndBySearch() throws Exception {
        final CityManagerActivity manager = Robolectric.buildActivity(CityManagerActivity.class).setup().get();

        addThroughPicker(manager, picker -> {
            GridView hot = picker.findViewById(R.id.gridview);
            int shanghai = picker.cityNames.indexOf("上海");
            assertEquals("39", picker.cityIds.get(shanghai));
            hot.performItemClick(null, shanghai, shanghai);
        });
        waitFor(() -> CityListStore.getCity(app, "39") != null && CityListStore.getCity(app, "39").getCurrentWeather() != null);

        addThroughPicker(manager, picker -> {
            ((EditText) picker.findViewById(R.id.query_edittext)).setText("杭州");
            ListView list = picker.findViewById(R.id.city_list);
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(1, list.getAdapter().getCount());
            list.performItemClick(null, 0, 0);
        });
        waitFor(() -> CityListStore.getCity(app, "1185") != null && CityListStore.getCity(app, "1185").getCurrentWeather() != null);

        List<WeatherCity2> cities = CityListStore.getCities(app);
        assertEquals(2, cities.size());
        assertEquals("上海", cities.get(0).getCityName());
        assertEquals("杭州", cities.get(1).getCityName());
        assertEquals(7, cities.get(1).getForecasts().size());
        // the grid shows both cities with their weather, then the add tile
        RecyclerView grid = manager.findViewById(R.id.recycler_view);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, grid.getAdapter().getItemCount());
        TextView second = grid.getChildAt(1).findViewById(R.id.city);
        assertEquals("杭州", second.getText().toString());
        assertTrue(((TextView) grid.getChildAt(1).findViewById(R.id.current_temp)).getText().toString().endsWith("°"));
    }

    @Test
    public void deletesACityAfterConfirming() throws Exception {
        for (String[] c : new String[][]{{"2", "北京"}, {"886", "广州"}}) {
            WeatherCity2 city = new WeatherCity2();
            city.setCityId(c[0]);
            city.setCityName(c[1]);
            new CityListStore(app).addCity(city);
        }
        ActivityController<CityManagerActivity> controller = Robolectric.buildActivity(CityManagerActivity.class).setup();
        CityManagerActivity manager = controller.get();
        manager.findViewById(R.id.edit_weather).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView grid = manager.findViewById(R.id.recycler_view);
        assertEquals(2, grid.getAdapter().getItemCount());
        View delete = grid.getChildAt(1).findViewById(R.id.deleted_img);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();

        // cancelling keeps the city
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        assertEquals(2, CityListStore.getCities(app).size());

        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<WeatherCity2> left = CityListStore.getCities(app);
        assertEquals(1, left.size());
        assertEquals("北京", left.get(0).getCityName());
        assertEquals(1, grid.getAdapter().getItemCount());
        boolean told = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            told |= "com.taltedex.calendarsimple.weather.action.delete.sequence".equals(sent.getAction());
        }
        assertTrue(told);

        // the last city stays, with a tip
        grid.getChildAt(0).findViewById(R.id.deleted_img).performClick();
        assertEquals(app.getString(R.string.tip), ShadowToast.getTextOfLatestToast());
        assertEquals(1, CityListStore.getCities(app).size());
    }
}
