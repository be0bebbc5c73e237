/*
 * Stand-in for the AMap (Gaode) location SDK, which no package registry serves. Only the members
 * the app calls exist. It reports the position that Android's LocationManager gives.
 */
package com.amap.api.location;

import android.location.Location;

/**
 * A fix with its status. City code, city and address stay empty: Android's LocationManager gives
 * coordinates only.
 */
public class AMapLocation extends Location {
    private final AMapLocException mException;

    AMapLocation(Location location, int errorCode, String errorMessage) {
        super(location);
        mException = new AMapLocException(errorCode, errorMessage);
    }

    public AMapLocException getAMapException() {
        return mException;
    }

    public String getCityCode() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getAddress() {
        return "";
    }
}
