/*
 * Tests the home-screen widgets through the AppWidgetManager shadow from WidgetTestBase. For the
 * month widget it covers the configure screen, the birthday mark and paging. For the
 * weather-schedule widget it covers the city line, item counts, list rows, the update broadcast,
 * click targets and page-down. It also covers how WidgetActivity routes widget taps. Data is
 * seeded through NotificationsTest helpers and SharedPreferences, each widget is bound to a fixed
 * id, and its RemoteViews are read back as real views.
 */
package com.taltedex.calendarsimple.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taltedex.calendarsimple.AllEdit;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.WidgetActivity;
import com.taltedex.calendarsimple.mvp.schedulepreview.SchedulePreviewActivity;
import com.taltedex.calendarsimple.notification.NotificationsTest;
import com.taltedex.calendarsimple.prefs.WidgetPreferences;
import com.taltedex.calendarsimple.receiver.WidgetReceiver;
import com.taltedex.calendarsimple.weather.entities.CurrentWeather;
import com.taltedex.calendarsimple.weather.entities.WeatherCity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MonthAndWeatherWidgetsTest extends WidgetTestBase {

    @Test
    public void monthWidgetIsConfiguredMarksBirthdaysAndPages() {
        NotificationsTest.saveBirthdayToday(app, "小明", false);
        // The same id is bound below and passed to the configure screen, so the chosen settings
        // apply to this widget.
        int id = 41;
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, Widget4x4.class);
        info.initialLayout = R.layout.widget_4x4_layout;
        // The provider is installed and the id bound before the configure screen runs, so the
        // screen has a widget to update.
        shadowManager.addInstalledProvider(info);
        shadowManager.bindAppWidgetId(id, info.provider);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Widget4x4Configure screen = Robolectric.buildActivity(Widget4x4Configure.class, configure).setup().get();
        // This choice must be stored as background 1 once the confirm button is pressed.
        screen.findViewById(R.id.two_selected).performClick();
        screen.findViewById(R.id.title_right_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1, new WidgetPreferences(app).getWidget4x4Bg());

        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月",
                text(id, R.id.widget4x4_title));
        ViewGroup grid = (ViewGroup) shadowManager.getViewFor(id).findViewById(R.id.widget4x4_grid);
        String marked = null;
        // Walks every cell of every row, and the last cell with a visible mark wins. The only
        // birthday saved is today's, so the marked cell must show today's day of the month.
        for (int r = 0; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                View cell = row.getChildAt(c);
                if (cell.findViewById(R.id.widget4x4_mark).getVisibility() == View.VISIBLE) {
                    marked = ((TextView) cell.findViewById(R.id.widget4x4_day)).getText().toString();
                }
            }
        }
        assertEquals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)), marked);

        shadowManager.getViewFor(id).findViewById(R.id.widget4x4_next).performClick();
        // Idling lets the widget update posted by the next button run before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        Calendar next = (Calendar) today.clone();
        next.set(Calendar.DAY_OF_MONTH, 1);
        // The expected title is simply the following month, so 12月 of one year becomes 1月 of the
        // next.
        next.add(Calendar.MONTH, 1);
        assertEquals(next.get(Calendar.YEAR) + "年" + (next.get(Calendar.MONTH) + 1) + "月",
                text(id, R.id.widget4x4_title));
    }

    @Test
    public void weatherScheduleWidgetShowsTheCityTheDaysItemsAndFollowsUpdates() {
        CurrentWeather now = new CurrentWeather();
        now.setCondition("晴");
        now.setTemperature("21");
        now.setWeatherCode("0");
        WeatherCity2 city = new WeatherCity2();
        city.setCityName("杭州");
        city.setCityId("101210101");
        city.setCurrentWeather(now);
        // The weather widget reads its city from this preferences file, as a JSON list under
        // "cities". commit writes it before the widget is placed.
        app.getSharedPreferences("weather_cities", 0).edit()
                .putString("cities", new Gson().toJson(Collections.singletonList(city))).commit();
        NotificationsTest.saveBirthdayToday(app, "小红", false);

        // Places the widget with the big layout under id 43.
        int id = place(WeatherScheduleWidget4x3.class, R.layout.widget_4x3_weather_schedule_layout_big, 43);
        assertEquals("杭州", text(id, R.id.city));
        // The condition and temperature are joined by four spaces and a degree sign.
        assertEquals("晴    21°", text(id, R.id.current_temperature));
        // (The birthday store keeps its database open across tests, so earlier tests' rows may show.)
        String before = text(id, R.id.uncompleted_text);
        // Only the count's form is checked here; its value is compared with the list factory
        // below.
        assertTrue(before, before.matches("未完成\\(\\d+\\)"));

        Intent rows = new Intent(app, MyRemoteViewsService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(MyRemoteViewsService.class)
                .onGetViewFactory(rows);
        // The list factory's row count must equal the number in the header.
        assertEquals(before, "未完成(" + factory.getCount() + ")");
        boolean shown = false;
        for (int i = 0; i < factory.getCount(); i++) {
            // Each RemoteViews row is applied to a real view so its texts can be read. The
            // birthday row has two leading spaces and 生日 in its date field.
            View row = factory.getViewAt(i).apply(app, new FrameLayout(app));
            if (((TextView) row.findViewById(R.id.schedule_text)).getText().toString().equals("  小红")) {
                assertEquals("生日", ((TextView) row.findViewById(R.id.date)).getText().toString());
                shown = true;
            }
        }
        assertTrue(shown);

        // A memorial saved later reaches the widget through the broadcast the app sends by name.
        NotificationsTest.saveBirthdayToday(app, "结婚", true);
        // The broadcast is made explicit with a component, so WidgetReceiver receives it.
        app.sendBroadcast(new Intent("com.taltedex.calendarsimple.action.birthday.update")
                .setComponent(new ComponentName(app, WidgetReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
        // The header must show one more than the factory counted, for the memorial saved just now.
        assertEquals("未完成(" + (factory.getCount() + 1) + ")", text(id, R.id.uncompleted_text));

        Intent add = clickTarget(id, R.id.right_add_schedule_bt);
        assertEquals("widget.add.schedule", add.getAction());
        Intent weather = clickTarget(id, R.id.weather_layout);
        assertTrue(weather.getBooleanExtra("isFromWidget", false));
        Intent setup = clickTarget(id, R.id.right_setup_bt);
        assertEquals("com.taltedex.calendarsimple.WidgetWeatherScheduleSetup", setup.getComponent().getClassName());
        // -1 as the default tells a missing id apart from any real one.
        assertEquals(id, setup.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void weatherScheduleWidgetPagesDownOnTheFiveRowLayout() {
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.dianxinos.dxhome";
        // Installing this launcher package is what makes the widget use its five-row layout.
        shadowOf(app.getPackageManager()).installPackage(launcher);
        // Six schedules for today overflow a five-row page, so the page count reads 1 of 2 to 9.
        for (int i = 0; i < 6; i++) {
            NotificationsTest.saveSchedule(app, "事" + i, Calendar.getInstance(), false);
        }
        int id = place(WeatherScheduleWidget4x3.class, R.layout.widget_4x3_weather_schedule_layout, 44);
        String pages = text(id, R.id.bottom_text);
        assertTrue(pages, pages.matches("1/[2-9]"));
        shadowManager.getViewFor(id).findViewById(R.id.right_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The right button moves to page 2. substring(1) keeps "/N", so "1/2" becomes "2/2".
        assertEquals("2" + pages.substring(1), text(id, R.id.bottom_text));
    }

    @Test
    public void widgetTapsOpenTheEditorOrTheTappedSchedule() {
        Intent add = new Intent(app, WidgetActivity.class).setAction("widget.add.schedule")
                .putExtra("widget4x3_add_schedule", true);
        // The add action must forward to the editor with the add flag still set.
        Robolectric.buildActivity(WidgetActivity.class, add).setup();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(AllEdit.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("widget4x3_add_schedule", false));

        long id = NotificationsTest.saveSchedule(app, "开会", Calendar.getInstance(), false);
        // itemType 0 with a schedule id must open the preview for that schedule, passing the id on
        // as "id".
        Intent row = new Intent(app, WidgetActivity.class).setAction("widget.schedule_id")
                .putExtra("itemType", 0).putExtra("scheduleId", id);
        Robolectric.buildActivity(WidgetActivity.class, row).setup();
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(SchedulePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(id, preview.getLongExtra("id", -1));
    }
}
