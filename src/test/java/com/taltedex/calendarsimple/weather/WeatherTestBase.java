package com.taltedex.calendarsimple.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taltedex.calendarsimple.server.StubServer;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.entities.WeatherCity2;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The stand-in server for every test, and waiting for the app's background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class WeatherTestBase {

    final Application app = RuntimeEnvironment.getApplication();
    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // FileProvider keeps the roots it read in a static cache; each test has its own files folder.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Saves a city as the weather server describes it (JSON fields after the id and name). */
    void save(String id, String name, String json) {
        new CityListStore(app).addCity(new Gson().fromJson("{\"cityId\":\"" + id + "\",\"cityName\":\"" + name + "\""
                + json + "}", WeatherCity2.class));
    }

    WeatherCity2 city(String id) {
        return CityListStore.getCity(app, id);
    }
}
