package com.tuya.smart.android.location;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;

public class MapUtil {
    /**
     * Straight-line distance between two points, cut down to an int, e.g. 1234.9 gives 1234. A
     * point with both coordinates within 0.000001 of 0 counts as unset, and the result is then
     * Integer.MAX_VALUE, which is larger than any real distance.
     */
    public static int calculateDistance(double currentLat, double currentLon,
                                        double destLat, double destLon) {
        if (((Math.abs(currentLat) < 0.000001) && (Math.abs(currentLon) < 0.000001)) || ((Math.abs(destLat) < 0.000001) && (Math.abs(destLon) < 0.000001))) {
            return Integer.MAX_VALUE;
        }

        LatLng latLng1 = new LatLng(currentLat, currentLon);
        LatLng latLng2 = new LatLng(destLat, destLon);

        float distance = AMapUtils.calculateLineDistance(latLng1, latLng2);
        return (int) distance;
    }
}
