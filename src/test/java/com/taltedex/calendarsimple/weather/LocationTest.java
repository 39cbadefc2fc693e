/*
 * Drives the weather module's locate-me flow end to end under Robolectric. placePhone grants
 * location permissions, turns on GPS, simulates one position and sets what the geocoder returns;
 * each test then taps the picker's first tile. In the first test the geocoded address is matched
 * to a server city. Its id, name and longitude must land in LocationPrefs, and the manager must
 * then store it as the location city with weather. In the second, an empty geocoder answer must
 * show the error toast and leave the stored city id at "0".
 */
package com.taltedex.calendarsimple.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.GridView;

import com.amap.api.location.AMapLocationClient;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.weather.prefs.LocationPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LocationTest extends WeatherTestBase {

    /** The phone is at the given place with the given address (none for an empty list). */
    private void placePhone(List<Address> addresses) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        // The position is stamped with the current time, so it is as fresh as a reading can be.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // The geocoder shadow answers reverse lookups with this list, so an empty list means the
        // position resolves to no address at all.
        shadowOf(AMapLocationClient.getGeocoder(app)).setFromLocation(addresses);
    }

    @Test
    public void locatesThePhoneAndLooksUpItsCityOnTheServer() throws Exception {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("广东省");
        address.setLocality("深圳市");
        address.setSubLocality("南山区");
        address.setFeatureName("科技园");
        placePhone(Collections.singletonList(address));

        CityManagerActivity manager = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        final WeatherAddCity picker = CitiesTest.openPicker(manager);
        // Tile 0 of the picker is the locate entry, which is why both tests click position 0.
        assertEquals(app.getString(R.string.locate), picker.cityNames.get(0));
        ((GridView) picker.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        // The test treats the picker finishing as the end of the whole asynchronous chain:
        // locating, geocoding and the server's city lookup.
        waitFor(picker::isFinishing);

        assertEquals("892", shadowOf(picker).getResultIntent().getStringExtra("cityid"));
        LocationPrefs prefs = new LocationPrefs(app);
        assertEquals("892", prefs.getCityId());
        // The expected name joins the locality without its final 市 to the feature name, so 深圳市 and
        // 科技园 give 深圳科技园. The admin area and sub-locality do not appear in it.
        assertEquals("深圳科技园", prefs.getCityName());
        assertEquals(113.95f, prefs.getLongitude(), 0.001f);
        // the manager saves it as the location city, with its weather
        CitiesTest.returnTo(manager, picker);
        waitFor(() -> city("892") != null && city("892").getCurrentWeather() != null);
        assertTrue(city("892").isLocationCity());
    }

    @Test
    public void saysSoWhenThePositionHasNoAddress() throws Exception {
        placePhone(Collections.<Address>emptyList());
        final WeatherAddCity picker = Robolectric.buildActivity(WeatherAddCity.class).setup().get();
        // Before clicking, the test waits until the grid holds more than 40 tiles, so the city
        // list has loaded behind the locate tile.
        waitFor(() -> ((GridView) picker.findViewById(R.id.gridview)).getAdapter().getCount() > 40);
        ((GridView) picker.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        waitFor(() -> app.getString(R.string.weather_location_error).equals(ShadowToast.getTextOfLatestToast()));
        // "0" is what the prefs hold when no city was located, so the failed lookup saved nothing.
        assertEquals("0", new LocationPrefs(app).getCityId());
    }
}
