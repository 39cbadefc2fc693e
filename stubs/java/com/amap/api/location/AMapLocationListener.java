/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which no registry serves. Called
 * members only; the work is done over Android's LocationManager and Geocoder.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
