package com.tuya.smart.android.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.tuya.smart.android.base.event.NetWorkStatusEventModel;
import com.tuya.smart.android.common.utils.NetworkUtil;
import com.tuya.smart.android.network.TuyaSmartNetWork;

import de.greenrobot.event.EventBus;

/**
 * Entry point of the SDK: init once per process from Application.onCreate.
 */
public class TuyaSmartSdk {
    /**
     * True turns on Paho tracing in MqttModel.
     */
    public static boolean DEBUG = false;

    /**
     * Channel id of this app, part of the MQTT client id.
     */
    private static final String TTID = "inkbird";

    private static Context sContext;

    /**
     * Keeps the application context, reads the SDK settings from the manifest's meta-data into
     * TuyaSmartNetWork and, from then on, posts a NetWorkStatusEventModel on the event bus at every
     * connectivity change.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        try {
            TuyaSmartNetWork.init(sContext.getPackageManager().getApplicationInfo(
                    sContext.getPackageName(), PackageManager.GET_META_DATA).metaData);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        sContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // The sticky state delivered on registering is no change.
                if (!isInitialStickyBroadcast()) {
                    getEventBus().post(new NetWorkStatusEventModel(NetworkUtil.isNetworkAvailable(ctx)));
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * The one bus all SDK events go through.
     */
    public static EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public static String getTtid() {
        return TTID;
    }
}
