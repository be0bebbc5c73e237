package com.tuya.smart.android.device.model;

public interface IWifiConnectModel {
    /**
     * @param security a WifiSecurityEnum type
     */
    void connect(String ssId, String password, int security);
}
