package com.tuya.smart.android.location;

import android.content.Context;
import android.content.Intent;

import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.location.bean.LocationBean;

/**
 * Keeps the phone's latest location. Created on first use, it starts the system location provider
 * for the life of the process; every fix is also saved in LocationStorage.
 */
public class TuyaLocationManager implements ILocationManager {
    private static final String TAG = "TuyaLocationManager";
    private static TuyaLocationManager sInstance;

    private final Context mContext;
    private volatile LocationBean mLocation;

    private TuyaLocationManager(Context context) {
        mContext = context;
        new SystemLocation(context, this).start();
    }

    public static synchronized TuyaLocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TuyaLocationManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The latest fix of this process, or null before the first one.
     */
    public LocationBean getLocation() {
        return mLocation;
    }

    @Override
    public void onLocation(LocationBean bean) {
        L.d(TAG, "onLocation " + bean.getLat() + "," + bean.getLon());
        mLocation = bean;
        LocationStorage.getInstance(mContext).setLocation(bean);
        // LocationService reports the gateways' distance bands on this broadcast.
        mContext.sendBroadcast(new Intent("tuya.intent.action.LOCATION"));
    }
}
