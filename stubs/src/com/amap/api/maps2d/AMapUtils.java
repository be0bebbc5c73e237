/*
 * Stand-in for the AMap (Gaode) 2D map SDK, which no package registry serves. Only the members
 * the app calls exist; distances are Android's Location.distanceBetween.
 */
package com.amap.api.maps2d;

import android.location.Location;

import com.amap.api.maps2d.model.LatLng;

public class AMapUtils {
    /**
     * Straight-line (geodesic) distance between the two points, in metres.
     */
    public static float calculateLineDistance(LatLng a, LatLng b) {
        float[] results = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, results);
        return results[0];
    }
}
