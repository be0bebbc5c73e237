/*
 * Wraps the ApConfig produced by the caller's APConfigBuilder so that this object sits between
 * that config and the caller's listener. The builder's original listener is saved, and this object
 * is installed as the builder's listener before the build. Each ApConfig callback then passes
 * through here, is written to the local log file, and is forwarded when a caller listener exists.
 * Two callbacks also drive inherited BaseConnect state: onDeviceConnect records the gateway id via
 * setGwId, and onConfigSuccess calls startQuery.
 */
package com.tuya.smart.android.device;

import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.device.api.response.GwDevResp;
import com.tuya.smart.android.device.link.APConfigBuilder;
import com.tuya.smart.android.device.link.ApConfig;
import com.tuya.smart.android.device.link.BaseConnect;
import com.tuya.smart.android.device.link.IApConnectListener;
import com.tuya.smart.android.device.link.IConfig;

/**
 * @see <p>AP模式配网/激活</p>
 */
public class TuyaSmartApConnect extends BaseConnect implements IApConnectListener, IConfig {

    private static final String TAG = "TuyaSmartApConnect";

    private IApConnectListener mApConnectListener;
    private ApConfig mApConfig;

    public TuyaSmartApConnect(APConfigBuilder builder) {
        // The caller's listener is read first, because the next line replaces the builder's
        // listener with this object before building the ApConfig.
        mApConnectListener = builder.getApConnectListener();
        mApConfig = builder.setApConnectListener(this).build();
    }

    @Override
    public void start() {
        mApConfig.start();
        L.writeInLocalFile(TAG, "start");
    }

    @Override
    public void cancel() {
        mApConfig.cancel();
        L.writeInLocalFile(TAG, "cancel");
    }

    @Override
    public void onDestroy() {
        // The inherited teardown runs before the ApConfig is destroyed.
        super.onDestroy();
        L.writeInLocalFile(TAG, "destroy");
        mApConfig.onDestroy();
    }


    @Override
    public void onDeviceConnect(String gwId) {
        if (null != mApConnectListener) {
            L.writeInLocalFile(TAG, "onDeviceConnect:" + gwId);
            mApConnectListener.onDeviceConnect(gwId);
        }
        // The gateway id is stored even when no caller listener is set, so the inherited
        // BaseConnect state does not depend on a listener.
        setGwId(gwId);
    }

    @Override
    public void onDeviceDisconnect(String gwId) {
        if (null != mApConnectListener) {
            L.writeInLocalFile(TAG, "onDeviceDisconnect:" + gwId);
            mApConnectListener.onDeviceDisconnect(gwId);
        }
    }

    @Override
    public void onConfigSuccess() {
        if (null != mApConnectListener) {
            L.writeInLocalFile(TAG, "onConfigSuccess");
            mApConnectListener.onConfigSuccess();
        }
        // startQuery runs whether or not a caller listener exists, so the inherited query step
        // always follows a successful AP configuration.
        startQuery();
    }

    @Override
    public void onConfigError(int errCode) {
        if (null != mApConnectListener) {
            L.writeInLocalFile(TAG, "onConfigError: code:" + errCode);
            mApConnectListener.onConfigError(errCode);
        }
    }

    @Override
    public void onActiveCommandError(int errCode) {
        if (null != mApConnectListener) {
            L.writeInLocalFile(TAG, "onActiveCommandError: " + errCode);
            mApConnectListener.onActiveCommandError(errCode);
        }
    }


    @Override
    public void onActiveCommandSuccess() {
        if (null != mApConnectListener) {
            L.writeInLocalFile(TAG, "onActiveCommandSuccess");
            mApConnectListener.onActiveCommandSuccess();
        }
    }

    @Override
    public void onActiveSuccess(GwDevResp devResp) {
        if (null != mApConnectListener) {
            L.writeInLocalFile(TAG, "onActiveSuccess");
            mApConnectListener.onActiveSuccess(devResp);
        }
    }

    @Override
    public void onActiveError(String code, String error) {
        if (null != mApConnectListener) {
            L.writeInLocalFile(TAG, "onActiveError: code:" + code + "error:" + error);
            mApConnectListener.onActiveError(code, error);
        }
    }

}
