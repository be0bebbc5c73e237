/*
 * Drives EZ-mode network setup by wrapping an EZConfig. It saves the caller's listener from the
 * builder, then installs this object as the listener before building. Each EZConfig callback is
 * forwarded only when a caller listener exists. Two failure paths, a Wi-Fi error and an activation
 * error, also cancel the EZConfig after forwarding, so setup stops without the caller calling
 * stopConfig.
 */
package com.tuya.smart.android.device;

import com.tuya.smart.android.device.api.response.GwDevResp;
import com.tuya.smart.android.device.link.BaseConnect;
import com.tuya.smart.android.device.link.EZConfig;
import com.tuya.smart.android.device.link.EZConfigBuilder;
import com.tuya.smart.android.device.link.IConnectListener;

/**
 * @see <p>EZ模式配网/激活</p>
 */
public class TuyaSmartEasyConnect extends BaseConnect implements IConnectListener {

    private IConnectListener mConnectListener;
    private EZConfig mEZConfig;

    public TuyaSmartEasyConnect(EZConfigBuilder builder) {
        // This read must come before setConnectListener(this) replaces the builder's listener on
        // the next line.
        mConnectListener = builder.getConnectListener();
        mEZConfig = builder.setConnectListener(this).build();
    }

    public void startConfig() {
        mEZConfig.start();
    }

    public void stopConfig() {
        mEZConfig.cancel();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mEZConfig.onDestroy();
    }

    @Override
    public void onConfigStart() {
        if (null != mConnectListener) {
            mConnectListener.onConfigStart();
        }
    }

    @Override
    public void onConfigEnd() {
        if (null != mConnectListener) {
            mConnectListener.onConfigEnd();
        }
    }

    @Override
    public void onWifiError(String msg) {
        if (null != mConnectListener) {
            mConnectListener.onWifiError(msg);
        }
        // Cancellation runs even with no caller listener.
        mEZConfig.cancel();
    }

    @Override
    public void onActiveSuccess(GwDevResp gwDevResp) {
        if (null != mConnectListener) {
            mConnectListener.onActiveSuccess(gwDevResp);
        }
    }

    @Override
    public void onActiveError(String code, String error) {
        if (null != mConnectListener) {
            mConnectListener.onActiveError(code, error);
        }
        // Failed activation stops the running EZ configuration after the caller has been told.
        mEZConfig.cancel();
    }


}
