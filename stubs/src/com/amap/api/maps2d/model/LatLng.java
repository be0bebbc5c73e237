/*
 * Stand-in for the AMap (Gaode) 2D map SDK, which no package registry serves. Only the members
 * the app calls exist; distances are Android's Location.distanceBetween.
 */
package com.amap.api.maps2d.model;

/**
 * A point in degrees.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
