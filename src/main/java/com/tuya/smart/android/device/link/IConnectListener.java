/*
 * Callbacks used by EZConfig and its searches. onConfigStart comes from start and onConfigEnd from
 * cancel. onWifiError receives WIFI_DISABLED or WIFI_SSID_EMPTY, and onActiveError receives
 * EZConfig status codes.
 */
package com.tuya.smart.android.device.link;

import com.tuya.smart.android.device.api.response.GwDevResp;

public interface IConnectListener {
    /**
     * 连接开始
     */
    void onConfigStart();

    /**
     * 连接结束
     */
    void onConfigEnd();

    /**
     * WIFI错误
     */
    void onWifiError(String error);

    /**
     * 激活错误
     *
     * @param message for debug
     */
    void onActiveError(String errorCode, String message);

    void onActiveSuccess(GwDevResp gwDevResp);
}
