/*
 * Joins a Wi-Fi network from an SSID, password and security value, and reports the outcome through
 * the base model's resultSuccess or resultError. connect registers a supplicant-state receiver,
 * then adds, enables and reconnects to the network. When the supplicant reaches COMPLETED, the
 * receiver is removed and a check is posted 3000 ms later on a main-looper handler. That check
 * compares the connected SSID with the requested one. onDestroy removes the receiver and any
 * pending check.
 */
package com.tuya.smart.android.device.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.device.utils.WiFiUtil;
import com.tuya.smart.android.mvp.model.BaseModel;

public class WifiConnectModel extends BaseModel implements Handler.Callback, IWifiConnectModel {

    /**
     * Codes 1 and 2 are passed to resultError and resultSuccess. Code 3 is used only internally on
     * mWifiHandler to trigger the delayed SSID check.
     */
    public final static int WHAT_CONFIG_WIFI_FAILURE = 1;
    public final static int WHAT_CONFIG_WIFI_SUCCESS = 2;
    public final static int WHAT_CONFIG_COMPLETE = 3;

    private WifiManager mMainWifi;
    private SafeHandler mWifiHandler;
    private boolean isRegistered;
    private String mSSID;
    private String mPassword;
    private int mSecurity;

    public WifiConnectModel(Context context, SafeHandler handler) {
        super(context, handler);
        initWifi();
    }

    private void initWifi() {
        mMainWifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mWifiHandler = new SafeHandler(Looper.getMainLooper(), this);
    }

    private void connectToWifi() {
        WifiConfiguration wifiConfiguration = createWifi();
        if (wifiConfiguration == null) {
            // createWifi has reported the error.
            unRegisterWifiReceiver();
            return;
        }
        // addNetwork returns a negative id when the system rejects the configuration, which ends
        // the attempt here.
        int netId = mMainWifi.addNetwork(wifiConfiguration);
        if (netId < 0) {
            // No check is waiting for this attempt, so no supplicant change may report again.
            unRegisterWifiReceiver();
            resultError(WHAT_CONFIG_WIFI_FAILURE, "WIFI_ADD_NETWORK_FAILURE", "WIFI_ADD_NETWORK_FAILURE");
            return;
        } else {
            // The current network is dropped first. enableNetwork with true then disables every
            // other configured network, so reconnect joins only netId.
            mMainWifi.disconnect();
            mMainWifi.enableNetwork(netId, true);
            mMainWifi.reconnect();
        }
    }

    @Override
    public void onDestroy() {
        unRegisterWifiReceiver();
        if (mWifiHandler != null) {
            mWifiHandler.removeMessages(WHAT_CONFIG_COMPLETE);
            mWifiHandler.destroy();
            mWifiHandler = null;
        }
        mMainWifi = null;
    }


    private void registerWifiReceiver() {
        try {
            // The flag is set before registering so that unRegisterWifiReceiver will try to
            // unregister. A registration exception is only printed.
            isRegistered = true;
            mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkWifi(Intent intent) {
        if (intent.getAction().equals(android.net.wifi.WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            SupplicantState state = intent.getParcelableExtra(android.net.wifi.WifiManager.EXTRA_NEW_STATE);
            // Other supplicant states are ignored, and the receiver stays registered until
            // COMPLETED arrives or the attempt ends.
            if (state == SupplicantState.COMPLETED) {
                unRegisterWifiReceiver();
                // The 3000 ms delay lets the connection settle before handleMessage reads the
                // current SSID. onDestroy removes this message if it is still pending.
                mWifiHandler.sendEmptyMessageDelayed(WHAT_CONFIG_COMPLETE, 3000);
            }
        }
    }

    private void unRegisterWifiReceiver() {
        try {
            // checkWifi, connectToWifi and onDestroy call this, so the flag prevents a second
            // unregister.
            if (mBroadcastReceiver != null && isRegistered) {
                isRegistered = false;
                mContext.unregisterReceiver(mBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connect(String ssId, String password, int security) {
        this.mSSID = ssId;
        this.mPassword = password;
        this.mSecurity = security;
        if (TextUtils.isEmpty(ssId)) {
            resultError(WHAT_CONFIG_WIFI_FAILURE, "WIFI_CONFIG_FAILURE", "WIFI_CREATE_FAILURE");
            return;
        }
        registerWifiReceiver();
        connectToWifi();
    }

    private WifiConfiguration createWifi() {
        // WiFiUtil builds the configuration from the fields stored by connect. A null result is
        // reported here, and connectToWifi then unregisters the receiver.
        WifiConfiguration wc = WiFiUtil.createWifiConfig(mMainWifi, mSSID, mPassword, mSecurity);
        if (wc == null) {
            resultError(WHAT_CONFIG_WIFI_FAILURE, "WIFI_CREATE_FAILURE", "WIFI_CREATE_FAILURE");
        }
        return wc;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_CONFIG_COMPLETE:
                boolean isSuccess = true;
                try {
                    // Success needs both the current SSID to equal mSSID and a network id other
                    // than -1. For example, a device that joined a different saved network reports
                    // NOT_CORRECT_WIFI_CONNECTED. Any exception thrown while reading the
                    // connection also counts as failure.
                    if (!TextUtils.equals(WiFiUtil.getSSID(mMainWifi), mSSID)
                            || mMainWifi.getConnectionInfo().getNetworkId() == -1) {
                        isSuccess = false;
                    }
                } catch (Exception e) {
                    isSuccess = false;
                }
                if (isSuccess) {
                    resultSuccess(WHAT_CONFIG_WIFI_SUCCESS, mSSID);
                } else {
                    resultError(WHAT_CONFIG_WIFI_FAILURE, "NOT_CORRECT_WIFI_CONNECTED", "NOT_CORRECT_WIFI_CONNECTED");
                }
                break;
        }
        return true;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkWifi(intent);
        }
    };
}
