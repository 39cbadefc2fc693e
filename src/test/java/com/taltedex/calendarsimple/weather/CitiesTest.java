/*
 * Tests the city list end to end: adding cities from the picker's hot list and from search, adding
 * through the calendar tab's weather card, deleting after a confirmation dialog, and reordering by
 * drag in edit mode. openPicker and returnTo carry out the activity round trip by hand. The
 * manager's started-for-result intent builds the picker, and the picker's result code and intent
 * are handed back to the manager. Weather for added cities arrives asynchronously, so tests wait
 * until the store has it.
 */
package com.taltedex.calendarsimple.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.taltedex.calendarsimple.MainTab;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.entities.WeatherCity2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class CitiesTest extends WeatherTestBase {

    /** Taps the manager's "添加城市" tile; the picker it opens, with the server's hot cities. */
    static WeatherAddCity openPicker(CityManagerActivity manager) throws Exception {
        // The add tile is the grid's last child, after one tile per city.
        RecyclerView grid = manager.findViewById(R.id.recycler_view);
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.add_weather_layout).performClick();
        Intent intent = shadowOf(manager).getNextStartedActivityForResult().intent;
        final WeatherAddCity picker = Robolectric.buildActivity(WeatherAddCity.class, intent).setup().get();
        // Hot cities load asynchronously; more than 40 entries in the grid shows that the list has
        // arrived.
        waitFor(() -> ((GridView) picker.findViewById(R.id.gridview)).getAdapter().getCount() > 40);
        return picker;
    }

    static void returnTo(CityManagerActivity manager, WeatherAddCity picker) {
        // The picker must have set result code 2, and the same code is passed back with its result
        // intent.
        assertEquals(2, shadowOf(picker).getResultCode());
        shadowOf(manager).receiveResult(picker.getIntent(), 2, shadowOf(picker).getResultIntent());
    }

    @Test
    public void addsCitiesFromTheHotListAndBySearch() throws Exception {
        CityManagerActivity manager = Robolectric.buildActivity(CityManagerActivity.class).setup().get();

        WeatherAddCity picker = openPicker(manager);
        // cityNames and cityIds are parallel lists, so the index of 上海 finds its id, 39.
        int shanghai = picker.cityNames.indexOf("上海");
        assertEquals("39", picker.cityIds.get(shanghai));
        ((GridView) picker.findViewById(R.id.gridview)).performItemClick(null, shanghai, shanghai);
        returnTo(manager, picker);
        waitFor(() -> city("39") != null && city("39").getCurrentWeather() != null);

        picker = openPicker(manager);
        ((EditText) picker.findViewById(R.id.query_edittext)).setText("杭州");
        ListView found = picker.findViewById(R.id.city_list);
        // Typing 杭州 filters the search list down to exactly one match.
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        returnTo(manager, picker);
        waitFor(() -> city("1185") != null && city("1185").getCurrentWeather() != null);

        // Cities keep the order they were added in, and the searched city also gets seven forecast
        // days.
        List<WeatherCity2> cities = CityListStore.getCities(app);
        assertEquals("上海", cities.get(0).getCityName());
        assertEquals("杭州", cities.get(1).getCityName());
        assertEquals(7, cities.get(1).getForecasts().size());
        RecyclerView grid = manager.findViewById(R.id.recycler_view);
        // The main looper runs so the grid lays out its new tiles before they are read.
        idle();
        // Two cities plus the add tile give three items.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("杭州", text(grid.getChildAt(1), R.id.city));
        assertTrue(text(grid.getChildAt(1), R.id.current_temp).endsWith("°"));
    }

    @Test
    public void theCalendarTabsCardShowsTheCityAddedFromIt() throws Exception {
        final MainTab tab = Robolectric.buildActivity(MainTab.class).setup().get();
        // The tab's weather card appears asynchronously, so the test waits for it first.
        waitFor(() -> tab.findViewById(R.id.weather_layout) != null);
        while (shadowOf(tab).getNextStartedActivity() != null) ;
        tab.findViewById(R.id.weather_layout).performClick();
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        // Opened this way, the weather screen starts the city picker for a result straight away.
        Intent pick = shadowOf(weather).getNextStartedActivityForResult().intent;
        final WeatherAddCity picker = Robolectric.buildActivity(WeatherAddCity.class, pick).setup().get();
        waitFor(() -> ((GridView) picker.findViewById(R.id.gridview)).getAdapter().getCount() > 40);
        int beijing = picker.cityNames.indexOf("北京");
        ((GridView) picker.findViewById(R.id.gridview)).performItemClick(null, beijing, beijing);
        // The result goes to the weather screen, not the tab, yet the tab's card updates to the
        // new city.
        shadowOf(weather).receiveResult(pick, 2, shadowOf(picker).getResultIntent());

        waitFor(() -> "北京".equals(text(tab.findViewById(R.id.weather_layout), R.id.city)));
        View card = tab.findViewById(R.id.weather_layout);
        // The card shows the temperature with a degree sign and the humidity as 湿度 followed by a
        // percent sign.
        assertEquals(city("2").getCurrentWeather().getTemperature() + "°", text(card, R.id.curr_temp));
        assertEquals("湿度" + city("2").getCurrentWeather().getHumidity() + "%", text(card, R.id.humidity_text));
        card.performClick();
        // Clicking the card opens the weather screen for city 2.
        assertEquals("2", shadowOf(tab).getNextStartedActivity().getStringExtra("cityid"));
    }

    @Test
    public void deletesACityAfterConfirming() throws Exception {
        save("2", "北京", "");
        save("886", "广州", "");
        CityManagerActivity manager = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        // Edit mode shows a delete icon on every city tile.
        manager.findViewById(R.id.edit_weather).performClick();
        idle();
        RecyclerView grid = manager.findViewById(R.id.recycler_view);
        // The second tile belongs to 广州.
        View delete = grid.getChildAt(1).findViewById(R.id.deleted_img);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Cancelling the confirmation keeps both cities.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        assertEquals(2, CityListStore.getCities(app).size());

        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        idle();
        assertEquals("北京", CityListStore.getCities(app).get(0).getCityName());
        // In edit mode the grid counts only cities, here one, while outside edit mode two cities
        // gave three items.
        assertEquals(1, grid.getAdapter().getItemCount());
        // The latest broadcast is the list-change action; the reorder test expects it as well.
        assertEquals("com.taltedex.calendarsimple.weather.action.delete.sequence",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        // the last city stays
        grid.getChildAt(0).findViewById(R.id.deleted_img).performClick();
        // Deleting the only city left shows the R.string.tip toast and keeps it in the store.
        assertEquals(app.getString(R.string.tip), ShadowToast.getTextOfLatestToast());
        assertEquals(1, CityListStore.getCities(app).size());
    }

    @Test
    public void aCityWithoutWeatherShowsNoIconInTheTileItTakesOver() throws Exception {
        // Only 北京 has weather: code 0 and a forecast dated today, so its tile shows an icon. 广州
        // has none.
        save("2", "北京", ",\"current\":{\"weatherCode\":\"0\",\"temperature\":\"5\"},\"forecasts\":[{\"date\":\""
                + java.time.LocalDate.now() + "\",\"dayIcon\":\"0\",\"nightIcon\":\"0\"}]");
        save("886", "广州", "");
        CityManagerActivity manager = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        manager.findViewById(R.id.edit_weather).performClick();
        idle();
        RecyclerView grid = manager.findViewById(R.id.recycler_view);
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.weather_img)).getDrawable());
        grid.getChildAt(0).findViewById(R.id.deleted_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        idle();
        // After the delete the first tile is reused for 广州. It must drop the icon left from 北京
        // rather than keep it.
        assertEquals("广州", text(grid.getChildAt(0), R.id.city));
        assertNull(((ImageView) grid.getChildAt(0).findViewById(R.id.weather_img)).getDrawable());
    }

    /**
     * Builds an event with down time 0, dispatches it and recycles it. It then advances the main
     * looper by 100 ms, so delayed work queued by the event runs before the next one.
     */
    private static void touch(View target, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        target.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    @Test
    public void reordersCitiesByDraggingInEditMode() throws Exception {
        save("2", "北京", "");
        save("39", "上海", "");
        save("886", "广州", "");
        CityManagerActivity manager = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        manager.findViewById(R.id.edit_weather).performClick();
        idle();
        RecyclerView grid = manager.findViewById(R.id.recycler_view);
        View first = grid.getChildAt(0);
        View handle = first.findViewById(R.id.drag);
        assertEquals(View.VISIBLE, handle.getVisibility());
        // The handle's centre in grid coordinates: the tile's offset, plus the handle's offset
        // inside it, plus half its size.
        float x = first.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = first.getTop() + handle.getTop() + handle.getHeight() / 2f;
        View second = grid.getChildAt(1);
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            // Ten horizontal steps carry the touch to the second tile's position while y stays
            // fixed.
            touch(grid, MotionEvent.ACTION_MOVE, x + (second.getLeft() - first.getLeft()) * i / 10f, y);
        }
        touch(grid, MotionEvent.ACTION_UP, x + second.getLeft() - first.getLeft(), y);
        // Leaving edit mode stores the new order: the first two cities swap and the third stays.
        manager.findViewById(R.id.edit_weather).performClick();
        List<WeatherCity2> cities = CityListStore.getCities(app);
        assertEquals("上海", cities.get(0).getCityName());
        assertEquals("北京", cities.get(1).getCityName());
        assertEquals("广州", cities.get(2).getCityName());
        assertEquals("com.taltedex.calendarsimple.weather.action.delete.sequence",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }
}
