/*
 * Runs one Wi-Fi configuration session for a device by starting two searches at once and binding
 * whichever gateway id is reported first. The new-mode search hands its id to bindDeviceInNewMode,
 * whose result comes back through handleMessage; the old-mode search first removes the device
 * through DevModel and then activates it in bindDeviceThroughOld. Both paths end by passing a
 * FindDeviceBean to EZBindLoop.startActive. mFindFinish is the shared guard: start clears it, and
 * cancel sets it, so reports that arrive later are ignored. The constructor registers a Wi-Fi
 * state receiver, so onDestroy must be called to unregister it and to release the searches.
 */
package com.tuya.smart.android.device.link;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.text.TextUtils;

import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.device.bean.FindDeviceBean;
import com.tuya.smart.android.device.model.DevModel;
import com.tuya.smart.android.device.model.ECBindModel;
import com.tuya.smart.android.hardware.TuyaSmartHardwareManager;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.android.mvp.presenter.BasePresenter;
import com.tuya.smart.android.network.TuyaSmartNetWork;

import java.util.ArrayList;

public class EZConfig extends BasePresenter implements IConfig {
    private static final String TAG = "EZConfig";
    private final Context mContext;
    private final EZSearchNew mEZSearchNew;
    private final EZSearchOld mEZSearchOld;
    private final ECBindModel mECBindModel;
    private final IConnectListener mConnectListener;
    /**
     * False after start and true after cancel; both activeGW listeners return early while it is
     * true.
     */
    private boolean mFindFinish;
    /**
     * Receives the gateway to activate from both bind paths; start and cancel both stop it so no
     * earlier activation keeps running.
     */
    private EZBindLoop mLoop;
    private WifiManager mWiFiMgr;

    /**
     * Error codes passed as errorCode to IConnectListener.onActiveError; EZSearchNew reports some
     * of them too, always with an empty or short debug message.
     */
    public static final String STATUS_FAILURE_WITH_OLD_ACTIVE = "status_failure_with_old_active";
    public static final String STATUS_FAILURE_WITH_BIND_GWIDS = "status_failure_with_bind_gwids";
    public static final String STATUS_FAILURE_WITH_BIND_GWIDS_1 = "status_failure_with_bind_gwids_1";
    public static final String STATUS_FAILURE_WITH_START_ECCONNECT = "status_failure_with_start_ecconnect";
    public static final String STATUS_FAILURE_WITH_CHECK_LOOP_OUT_OF_TIME = "status_failure_with_check_loop_out_of_time";
    public static final String STATUS_FAILURE_WITH_GET_TOKEN = "status_failure_with_get_token_failure";
    public static final String STATUS_FAILURE_WITH_CHECK_ONLINE_FAILURE = "status_failure_with_check_online_failure";
    public static final String STATUS_FAILURE_WITH_NETWORK_ERROR = "STATUS_FAILURE_WITH_NETWORK_ERROR";
    public static final String STATUS_FAILURE_OUT_OF_TIME_WITH_GET_GW_LIST = "status_failure_out_of_time_with_get_gw_list";


    /**
     * Re-checks Wi-Fi only for NETWORK_STATE_CHANGED broadcasts whose NetworkInfo is both
     * available and connected; every other state is ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo.isAvailable()) {
                    if (networkInfo.isConnected()) {
                        updateWifiInfo();
                        return;
                    }
                }
            }
        }
    };

    /**
     * The listeners must be attached before init, because init registers the receiver and may
     * already report a Wi-Fi error to the listener during construction.
     */
    public EZConfig(EZConfigBuilder ezConfigBuilder) {
        mContext = ezConfigBuilder.getContext();
        // Shares this presenter's handler, so the bind result arrives in handleMessage below.
        mECBindModel = new ECBindModel(mContext, mHandler);
        mConnectListener = ezConfigBuilder.getConnectListener();
        mEZSearchNew = new EZSearchNew(mContext, mConnectListener);
        mEZSearchNew.setEZConfigBuilder(ezConfigBuilder);
        mEZSearchOld = new EZSearchOld(mContext);
        mLoop = new EZBindLoop(mContext, mConnectListener);
        addActiveGWListener();
        init();
    }

    private void init() {
        // Must be set before updateWifiInfo, which reads it.
        mWiFiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        updateWifiInfo();
        registerWifiReceiver();
    }

    private void addActiveGWListener() {
        mEZSearchNew.setActiveGWListener(new BaseECSearch.ActiveGWListener() {
            @Override
            public void activeGW(String gwId) {
                if (mFindFinish) return;
                L.writeInLocalFile(TAG, "activeGW:new " + gwId);
                // Stops both searches and the loop before binding, so the other search cannot
                // start a second bind; this also fires onConfigEnd and sets mFindFinish.
                cancel();
                //绑定设备，结束配网
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add(gwId);
                bindDeviceInNewMode(arrayList);
            }
        });
        mEZSearchOld.setActiveGWListener(new BaseECSearch.ActiveGWListener() {
            @Override
            public void activeGW(final String gwId) {
                if (mFindFinish) return;
                L.writeInLocalFile(TAG, "activeGW:old " + gwId);
                cancel();
                // The gateway id is passed as both ids. The removal outcome does not matter:
                // onError and onSuccess both go on to bindDeviceThroughOld.
                DevModel devModel = new DevModel(mContext, gwId, gwId);
                devModel.removeDevice(new IControlCallback() {
                    @Override
                    public void onError(String code, String error) {
                        //old 版设备激活并绑定
                        bindDeviceThroughOld(gwId);
                    }

                    @Override
                    public void onSuccess() {
                        bindDeviceThroughOld(gwId);
                    }
                });
            }
        });
    }

    /**
     * The hardware manager's active call returns a boolean here, using the gateway API and MQTT
     * URLs. True starts the loop with newVersion false; false reports
     * STATUS_FAILURE_WITH_OLD_ACTIVE.
     */
    private void bindDeviceThroughOld(String gwId) {
        //old 版设备激活并绑定
        boolean isSuccess = TuyaSmartHardwareManager.getInstance()
                .active(gwId, TuyaSmartNetWork.getGwApiUrl(), TuyaSmartNetWork.getGwMqttUrl());
        if (isSuccess) {
            FindDeviceBean findDeviceBean = new FindDeviceBean();
            findDeviceBean.setGwId(gwId);
            findDeviceBean.setNewVersion(false);
            mLoop.startActive(findDeviceBean);
        } else {
            L.writeInLocalFile(TAG, "activeGW:old failure by active");
            L.d(TAG, "旧的配网方案激活失败");
            mConnectListener.onActiveError(STATUS_FAILURE_WITH_OLD_ACTIVE, "");
        }
    }

    public void bindDeviceInNewMode(ArrayList<String> arrayList) {
        // Does nothing for a null or empty list; otherwise the outcome is delivered later as a
        // bind success or failure message.
        if (arrayList == null || arrayList.size() == 0) return;
        mECBindModel.bindGWByGwIds(arrayList);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            //请求绑定成功
            case ECBindModel.WHAT_BIND_GW_BY_GWIDS_SUCCESS:
                L.writeInLocalFile(TAG, "WHAT_BIND_GW_BY_GWIDS_SUCCESS");
                // Only the first bound id is used; for example ["a", "b"] starts the loop for "a"
                // with newVersion true, while an empty list reports
                // STATUS_FAILURE_WITH_BIND_GWIDS_1.
                ArrayList<String> arrayList = (ArrayList<String>) ((Result) msg.obj).getObj();
                if (arrayList.size() > 0) {
                    FindDeviceBean findDeviceBean = new FindDeviceBean();
                    findDeviceBean.setGwId(arrayList.get(0));
                    findDeviceBean.setNewVersion(true);
                    mLoop.startActive(findDeviceBean);
                } else {
                    L.writeInLocalFile(TAG, "WHAT_BIND_GW_BY_GWIDS_SUCCESS_FAILURE");
                    mConnectListener.onActiveError(STATUS_FAILURE_WITH_BIND_GWIDS_1, "");
                }
                break;
            //请求绑定失败
            case ECBindModel.WHAT_BIND_GW_BY_GWIDS_FAILURE:
                mConnectListener.onActiveError(STATUS_FAILURE_WITH_BIND_GWIDS, "");
                L.writeInLocalFile(TAG, "WHAT_BIND_GW_BY_GWIDS_FAILURE");
                break;
            default:
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void start() {
        mFindFinish = false;
        mLoop.stopLoop();
        mEZSearchOld.startSearch();
        mEZSearchNew.startSearch();
        if (mConnectListener != null) {
            mConnectListener.onConfigStart();
        }
    }

    @Override
    public void cancel() {
        mFindFinish = true;
        mLoop.stopLoop();
        mEZSearchOld.stopSearch();
        mEZSearchNew.stopSearch();
        if (mConnectListener != null) {
            mConnectListener.onConfigEnd();
        }
    }

    @Override
    public void onDestroy() {
        cancel();
        mLoop.onDestroy();
        mEZSearchNew.onDestroy();
        mEZSearchOld.onDestroy();
        unRegisterWifiReceiver();
        super.onDestroy();
    }

    /**
     * Disabled Wi-Fi reports WIFI_DISABLED, and enabled Wi-Fi with an empty SSID reports
     * WIFI_SSID_EMPTY; otherwise it reports nothing. Any exception is caught and ignored.
     */
    private void updateWifiInfo() {
        try {
            L.d(TAG, "In updateWifiInfo");
            if (!mWiFiMgr.isWifiEnabled()) {
                if (mConnectListener != null) {
                    mConnectListener.onWifiError("WIFI_DISABLED");
                }
            } else {
                String ssid = mWiFiMgr.getConnectionInfo().getSSID();
                if (TextUtils.isEmpty(ssid)) {
                    if (mConnectListener != null) {
                        mConnectListener.onWifiError("WIFI_SSID_EMPTY");
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void registerWifiReceiver() {
        try {
            // A registration failure is only printed, and the session continues without Wi-Fi
            // change checks.
            mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unRegisterWifiReceiver() {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is caught and printed here.
            if (mBroadcastReceiver != null) {
                mContext.unregisterReceiver(mBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
