/*
 * Gets position updates from the platform LocationManager as an ILocation. start picks the best
 * enabled provider for its criteria and registers a listener. Each fix other than 0,0 goes to the
 * ILocationManager as a LocationBean carrying only coordinates. stop unregisters the listener.
 */
package com.tuya.smart.android.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.location.bean.LocationBean;

public class SystemLocation implements ILocation {
    public static final String TAG = "SystemLocation";
    private Context mContext;
    private ILocationManager mTuyaLocationManager;
    private LocationManager mLocationManager;

    public SystemLocation(Context context, ILocationManager manager) {
        mContext = context;
        mTuyaLocationManager = manager;
    }

    @Override
    public void start() {
        try {
            if (null == mLocationManager) {
                mLocationManager = (LocationManager) mContext
                        .getSystemService(Context.LOCATION_SERVICE);
            }
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);// 高精度
            criteria.setAltitudeRequired(false);// 不要求海拔
            criteria.setBearingRequired(false);// 不要求方位
            criteria.setCostAllowed(false);// 不允许有话费
            criteria.setPowerRequirement(Criteria.POWER_MEDIUM);// 中等功耗
            // Passing true limits the choice to enabled providers that best fit the criteria
            // above.
            String bestProvider = mLocationManager.getBestProvider(criteria,
                    true);
            L.d("TuyaLocationManager", "bestProvider:" + bestProvider);
            // Updates come with a 120000 ms (2 × 60 × 1000) interval and a 50 metre distance, the
            // same values the AMap wrapper uses.
            mLocationManager.requestLocationUpdates(bestProvider, 2 * 60 * 1000, 50,
                    mLocationListener);// 2分钟，50米
        } catch (SecurityException e) {
            // Without location permission, the failure is logged and start returns with no updates
            // registered.
            Log.i(TAG, "fail to request location update, ignore", e);
        } catch (IllegalArgumentException e) {
            // Raised for a null or unknown provider name, e.g. when getBestProvider found no
            // enabled provider.
            Log.d(TAG, "provider does not exist " + e.getMessage());
        }
    }

    @Override
    public void stop() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }

        // Cleared so late callbacks are ignored by the listener and the next start fetches the
        // service again.
        mLocationManager = null;
    }

    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (null != mLocationManager) {
                Log.d(TAG, "onLocationChanged");
                // A fix is dropped only when both coordinates are exactly 0; unlike the AMap
                // check, negative coordinates pass.
                if (location.getLatitude() != 0 || location.getLongitude() != 0) {
                    L.d(TAG, location.getLatitude() + "," + location.getLongitude());
                    LocationBean locationInfo = new LocationBean();
                    // A platform fix has no city or address, so these fields are set to empty
                    // strings.
                    locationInfo.setCityCode("");
                    locationInfo.setCityName("");
                    locationInfo.setAddress("");
                    locationInfo.setLat(location.getLatitude());
                    locationInfo.setLon(location.getLongitude());
                    mTuyaLocationManager.onLocation(locationInfo);
                }
            }
        }

        // Provider status and enable or disable changes are ignored.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };
}
