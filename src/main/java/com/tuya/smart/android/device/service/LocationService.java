/*
 * Android service that compares the phone's location with the location of each device fetched from
 * the server, and reports devices whose distance band has changed. onStartCommand fills devList
 * through GwBusiness.queryDevLocation. Each "tuya.intent.action.LOCATION" broadcast then computes
 * the distance to every device and classes it as NEAR, MEDDLE or FAR against that device's lower
 * and upper bounds. Changed entries are sent with reportDevLocation. onDestroy unregisters the
 * receiver, clears the list and cancels pending requests.
 */
package com.tuya.smart.android.device.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.device.api.request.Location;
import com.tuya.smart.android.device.bean.DevLocationBean;
import com.tuya.smart.android.device.business.GwBusiness;
import com.tuya.smart.android.location.MapUtil;
import com.tuya.smart.android.location.TuyaLocationManager;
import com.tuya.smart.android.location.bean.LocationBean;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 向服务端上报定位
 *
 */
public class LocationService extends Service {

    public static final String TAG = "LocationService";

    private LocationBroadcastReceiver mLocationBroadcastReceiver;

    /**
     * The list is replaced on each successful query and stays empty until the first success, so
     * broadcasts before then report nothing.
     */
    private List<DevLocationBean> devList;

    private GwBusiness mGwBusiness;

    /**
     * Distance bands are compared with each device's stored status.
     */
    public static final int NEAR = 0;
    public static final int MEDDLE = 1;
    public static final int FAR = 2;

    @Override
    public void onCreate() {
        super.onCreate();
        devList = new ArrayList<DevLocationBean>();
        mLocationBroadcastReceiver = new LocationBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("tuya.intent.action.LOCATION");
        registerReceiver(mLocationBroadcastReceiver, intentFilter);
        mGwBusiness = new GwBusiness();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.d(TAG, "start location notify");
        // Each start command queries the device list again.
        updateDevList();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mLocationBroadcastReceiver);
        mLocationBroadcastReceiver = null;
        // Set to null so that a query response arriving after destruction is dropped by the null
        // check in onSuccess.
        if (null != devList) {
            devList.clear();
            devList = null;
        }
        mGwBusiness.cancelAll();
        mGwBusiness = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void updateDevList() {
        mGwBusiness.queryDevLocation(queryDevLocationListener);
    }


    private Business.ResultListener<ArrayList<DevLocationBean>> queryDevLocationListener
            = new Business.ResultListener<ArrayList<DevLocationBean>>() {

        @Override
        public void onFailure(BusinessResponse bizResponse, ArrayList<DevLocationBean> bizResult, String apiName) {

        }

        @Override
        public void onSuccess(BusinessResponse bizResponse, ArrayList<DevLocationBean> bizResult, String apiName) {
            if (null != devList) {
                // The list is cleared before addAll so that it holds only the latest response.
                devList.clear();
                devList.addAll(bizResult);
            }

        }
    };

    class LocationBroadcastReceiver extends BroadcastReceiver {

        private LocationBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("tuya.intent.action.LOCATION")) {
                if (null != devList && !devList.isEmpty()) {
                    LocationBean locationBean = TuyaLocationManager.getInstance(LocationService.this).getLocation();
                    // No report is made when no location is available yet.
                    if (null != locationBean) {
                        int distance;
                        int status; //0代表附近，1代表靠近，2代表靠远
                        List<Location> requestList = new ArrayList<Location>();
                        Location location;
                        for (DevLocationBean loc : devList) {
                            distance = MapUtil.calculateDistance(locationBean.getLat(), locationBean.getLon(), loc.getLat(), loc.getLon());
                            // Example: with lower 100 and upper 500, a distance of 100 is NEAR,
                            // 300 is MEDDLE, and 500 or more is FAR.
                            if (distance <= loc.getLower()) {
                                status = NEAR;
                            } else if (distance > loc.getLower() && distance < loc.getUpper()) {
                                status = MEDDLE;
                            } else {
                                status = FAR;
                            }
                            // Only devices whose band differs from the stored status are reported,
                            // and the request carries the distance, not the band.
                            if(loc.getStatus() != status){
                                location = new Location();
                                location.setDevId(loc.getDevId());
                                location.setGwId(loc.getGwId());
                                location.setDistance(distance);
                                requestList.add(location);
                            }
                        }

                        // An empty list means no band changed, so no request is sent.
                        if (!requestList.isEmpty()) {
                            mGwBusiness.reportDevLocation(requestList);
                        }
                    }

                }
            }
        }
    }




}
