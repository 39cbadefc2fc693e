/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which no registry serves. Called
 * members only: a fix with the address Android's Geocoder gave for it.
 */
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {

    /** The fix and its address were had. */
    public static final int LOCATION_SUCCESS = 0;
    /** No address could be found for the fix. */
    public static final int ERROR_CODE_FAILURE_LOCATION = 4;
    /** No provider gave a fix, or location is switched off. */
    public static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 11;
    /** The app may not use location. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private int errorCode;
    private String province;
    private String city;
    private String district;
    private String street;
    private String aoiName;

    public AMapLocation(String provider) {
        super(provider);
    }

    AMapLocation(Location location, Address address) {
        super(location);
        if (address != null) {
            province = address.getAdminArea();
            city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
            district = address.getSubLocality();
            street = address.getThoroughfare();
            aoiName = address.getFeatureName();
            if (aoiName != null && (aoiName.equals(street) || aoiName.equals(address.getSubThoroughfare()))) {
                aoiName = null;
            }
        }
    }

    static AMapLocation error(int code) {
        AMapLocation location = new AMapLocation("lbs");
        location.errorCode = code;
        return location;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getAoiName() {
        return aoiName;
    }
}
