/*
 * Stand-in for the AMap (Gaode) location SDK, which no package registry serves. Only the members
 * the app calls exist. It reports the position that Android's LocationManager gives.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests fixes from Android's LocationManager and hands them on as AMapLocation on the main
 * thread. The provider "lbs" (AMap's network positioning) is the network provider; when GPS was
 * enabled before a request, the GPS provider is asked as well. A request that cannot be made is reported to the
 * listener as a fix with a non-zero error code.
 */
public class LocationManagerProxy {
    private static final int ERROR_REQUEST = 1;

    private final LocationManager mLocationManager;
    private final Map<AMapLocationListener, LocationListener> mListeners = new HashMap<>();
    private boolean mGpsEnable;

    private LocationManagerProxy(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * A new proxy; destroy() ends it.
     */
    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void setGpsEnable(boolean enable) {
        mGpsEnable = enable;
    }

    public synchronized void requestLocationData(String provider, long minTime, float minDistance,
                                                 final AMapLocationListener listener) {
        removeUpdates(listener);
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location, 0, "success"));
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
                listener.onStatusChanged(p, status, extras);
            }

            @Override
            public void onProviderEnabled(String p) {
                listener.onProviderEnabled(p);
            }

            @Override
            public void onProviderDisabled(String p) {
                listener.onProviderDisabled(p);
            }
        };
        mListeners.put(listener, forward);
        String system = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
        try {
            mLocationManager.requestLocationUpdates(system, minTime, minDistance, forward, Looper.getMainLooper());
            if (mGpsEnable && !LocationManager.GPS_PROVIDER.equals(system)) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, forward, Looper.getMainLooper());
            }
        } catch (RuntimeException e) {
            // No such provider (IllegalArgumentException) or no location permission (SecurityException).
            listener.onLocationChanged(new AMapLocation(new Location(system), ERROR_REQUEST, String.valueOf(e.getMessage())));
        }
    }

    public synchronized void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = mListeners.remove(listener);
        if (forward != null) {
            mLocationManager.removeUpdates(forward);
        }
    }

    public synchronized void destroy() {
        for (LocationListener forward : mListeners.values()) {
            mLocationManager.removeUpdates(forward);
        }
        mListeners.clear();
    }
}
