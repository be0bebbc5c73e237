/*
 * Stand-in for the AMap (Gaode) location SDK, which no package registry serves. Only the members
 * the app calls exist. It reports the position that Android's LocationManager gives.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
