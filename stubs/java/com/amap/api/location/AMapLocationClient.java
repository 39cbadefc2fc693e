/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which no registry serves. Called
 * members only. It does the SDK's work over Android's own services: the newest fix of the
 * providers the option's mode allows (GPS and network for Hight_Accuracy), turned into an address
 * by the Geocoder, is reported to the listener on the caller's thread, again every interval until
 * stopLocation(). A missing permission, no fix or no address is reported as an error code.
 */
package com.amap.api.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Only the AMap class names are kept; the positioning underneath is Android's own, so fixes,
 * addresses and error timing follow the device's providers rather than the AMap SDK's service.
 */
public class AMapLocationClient {

    private static Geocoder geocoder;

    private final Context context;
    private final Handler handler;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private volatile boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        locateOnce();
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** The one geocoder that turns fixes into addresses for every client of the process. */
    public static synchronized Geocoder getGeocoder(Context context) {
        if (geocoder == null) {
            geocoder = new Geocoder(context.getApplicationContext(), Locale.CHINA);
        }
        return geocoder;
    }

    private void locateOnce() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AMapLocation result = locate();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!started) {
                            return;
                        }
                        if (listener != null) {
                            listener.onLocationChanged(result);
                        }
                        if (started) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (started) {
                                        locateOnce();
                                    }
                                }
                            }, Math.max(1000, option.getInterval()));
                        }
                    }
                });
            }
        }, "AMapLocationClient").start();
    }

    private AMapLocation locate() {
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return AMapLocation.error(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        if (option.getLocationMode() != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (option.getLocationMode() != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        Location best = null;
        try {
            for (String provider : providers) {
                if (!lm.isProviderEnabled(provider)) {
                    continue;
                }
                // Only each provider's last known fix is read, so the place reported can be of any
                // age; the AMap SDK runs its own positioning and reports a fix taken for the
                // request.
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return AMapLocation.error(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
        }
        if (best == null) {
            // ask the enabled providers for a fix, which the next attempt finds as the newest one
            for (final String provider : providers) {
                if (lm.isProviderEnabled(provider)) {
                    // The fix this request brings is dropped here. It only refreshes the last
                    // known location that the next attempt reads, so after a cold start the first
                    // report is error 11, and a place comes one interval later at the earliest.
                    lm.requestSingleUpdate(provider, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                        }

                        @Override
                        public void onStatusChanged(String p, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String p) {
                        }

                        @Override
                        public void onProviderDisabled(String p) {
                        }
                    }, Looper.getMainLooper());
                }
            }
            return AMapLocation.error(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES);
        }
        try {
            List<Address> addresses = getGeocoder(context)
                    .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return AMapLocation.error(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
            }
            return new AMapLocation(best, addresses.get(0));
        } catch (IOException | IllegalArgumentException e) {
            return AMapLocation.error(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        }
    }
}
