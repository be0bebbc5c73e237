/*
 * Wraps the AMap location manager as an ILocation. start asks for network-based fixes on a timer
 * and turns each usable fix into a LocationBean for the ILocationManager. stop cancels the
 * requests and releases the manager.
 */
package com.tuya.smart.android.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.location.bean.LocationBean;

public class AmapLocation implements ILocation {
    public static final String TAG = "AmapLocation";
    private Context mContext;
    private ILocationManager mLocationManager;

    /**
     * Created lazily in start and reset to null in stop; the listener checks it, so fixes
     * delivered after stop are dropped.
     */
    private LocationManagerProxy mAMapLocationManager;

    public AmapLocation(Context context, ILocationManager manager) {
        mContext = context;
        mLocationManager = manager;
    }

    @Override
    public void start() {
        L.d(TAG, "start Locate");
        if (null == mAMapLocationManager) {
            mAMapLocationManager = LocationManagerProxy.getInstance(mContext);
        }
        //此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
        //注意设置合适的定位时间的间隔，并且在合适时间调用removeUpdates()方法来取消定位请求
        //在定位结束后，在合适的生命周期调用destroy()方法
        mAMapLocationManager.requestLocationData("lbs", 2 * 60 * 1000, 50, mAmapListener);
        // GPS is switched off, leaving the "lbs" request above with a 120000 ms (2 × 60 × 1000)
        // interval and a 50 metre distance.
        mAMapLocationManager.setGpsEnable(false);

    }

    @Override
    public void stop() {
        L.d(TAG, "stop Locate");
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(mAmapListener);
            mAMapLocationManager.destroy();
        }
        // Cleared so the next start calls getInstance again rather than reusing a destroyed
        // manager.
        mAMapLocationManager = null;
    }

    /**
     * 高德地图定位回调类
     */
    private AMapLocationListener mAmapListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (null != mAMapLocationManager) {
                // A null fix is logged with status -1. A fix passes only with error code 0 and
                // both coordinates above 0.05, so a 0,0 default fails, and so does any point with
                // a negative coordinate, e.g. latitude -33.9.
                L.d("TuyaLocationManager", "TuyaLocationManager status:" + ((aMapLocation == null) ? "-1" : (aMapLocation.getAMapException().getErrorCode() + "; msg: " + aMapLocation.getAMapException().getErrorMessage())));

                //判断定位是否有效，如果控件报错code或者 lon,lat为默认值0.0，则判定定位失败
                if (null != aMapLocation
                        && aMapLocation.getAMapException().getErrorCode() == 0
                        && aMapLocation.getLatitude() > 0.05
                        && aMapLocation.getLongitude() > 0.05) {
                    L.d("TuyaLocationManager", "TuyaLocationManager >> loc: " +
                            aMapLocation.getLongitude() +
                            "," + aMapLocation.getLatitude());
                    LocationBean locationInfo = new LocationBean();
                    // AMap fixes carry city code, city name and address alongside the coordinates,
                    // and all are copied.
                    locationInfo.setCityCode(aMapLocation.getCityCode());
                    locationInfo.setCityName(aMapLocation.getCity());
                    locationInfo.setAddress(aMapLocation.getAddress());
                    locationInfo.setLat(aMapLocation.getLatitude());
                    locationInfo.setLon(aMapLocation.getLongitude());
                    mLocationManager.onLocation(locationInfo);
                }
            }
        }

        // This overload and the provider callbacks below do nothing; only AMapLocation fixes are
        // used.
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

}
