/*
 * Callback contract for a configuration flow that reports connection and disconnection of a given
 * SSID and the Wi-Fi configuration result. It also reports the activation command result with int
 * error codes, then final activation success with a GwDevResp, or failure with a string code.
 */
package com.tuya.smart.android.device.link;

import com.tuya.smart.android.device.api.response.GwDevResp;

public interface IApConnectListener {
    /**
     * 连接开始
     */
    void onDeviceConnect(String ssid);

    /**
     * 连接结束
     */
    void onDeviceDisconnect(String ssid);

    /**
     * 连接设备配置wifi成功
     */
    void onConfigSuccess();

    void onConfigError(int errorCode);

    /**
     * 设备发激活
     */
    void onActiveCommandSuccess();

    void onActiveCommandError(int errorCode);

    void onActiveSuccess(GwDevResp gwDevResp);

    /**
     * 激活错误
     *
     * @param error message for debug
     */
    void onActiveError(String errorCode, String error);
}
