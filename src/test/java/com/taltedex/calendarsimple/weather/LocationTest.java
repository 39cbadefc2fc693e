package com.taltedex.calendarsimple.weather;

import static com.taltedex.calendarsimple.weather.WeatherTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.amap.api.location.AMapLocationClient;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.server.StubServer;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.prefs.LocationPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private WeatherAddCity tapLocate(Intent intent) throws Exception {
        final WeatherAddCity picker = Robolectric.buildActivity(WeatherAddCity.class, intent).setup().get();
        waitFor(() -> ((GridView) picker.findViewById(R.id.gridview)).getAdapter().getCount() > 40);
        assertEquals(picker.getString(R.string.locate), picker.cityNames.get(0));
        ((GridView) picker.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        return picker;
    }

    @Test
    public void locatesThePhoneAndLooksUpItsCityOnTheServer() throws Exception {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("广东省");
        address.setLocality("深圳市");
        address.setSubLocality("南山区");
        address.setThoroughfare("科技南路");
        address.setFeatureName("科技园");
        shadowOf(AMapLocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(address));

        // the city manager's "添加城市" tile opens the picker
        CityManagerActivity manager = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        RecyclerView grid = manager.findViewById(R.id.recycler_view);
        grid.getChildAt(0).findViewById(R.id.add_weather_layout).performClick();
        Intent pickerIntent = shadowOf(manager).getNextStartedActivityForResult().intent;
        final WeatherAddCity picker = tapLocate(pickerIntent);
        waitFor(picker::isFinishing);

        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(2, shadowOf(picker).getResultCode());
        assertEquals("892", result.getStringExtra("cityid"));
        assertTrue(result.getBooleanExtra("isLocation", false));
        LocationPrefs prefs = new LocationPrefs(app);
        assertEquals("892", prefs.getCityId());
        assertEquals("深圳科技园", prefs.getCityName());
        assertEquals(113.95f, prefs.getLongitude(), 0.001f);

        // the city manager saves it as the location city with its weather
        shadowOf(manager).receiveResult(pickerIntent, 2, result);
        waitFor(() -> CityListStore.getCity(app, "892") != null && CityListStore.getCity(app, "892").getCurrentWeather() != null);
        assertTrue(CityListStore.getCity(app, "892").isLocationCity());
    }

    @Test
    public void saysSoWhenThePositionHasNoAddress() throws Exception {
        shadowOf(AMapLocationClient.getGeocoder(app)).setFromLocation(Collections.<Address>emptyList());
        final WeatherAddCity picker = tapLocate(new Intent(app, WeatherAddCity.class));
        waitFor(() -> app.getString(R.string.weather_location_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", new LocationPrefs(app).getCityId());
        assertTrue(!picker.isFinishing());
    }
}
