package com.tuya.smart.android.hardware.model;

import com.tuya.smart.android.mvp.model.IModel;

import java.util.Map;

/**
 * Builds the LAN requests; each returns false when the gateway is not reachable on the LAN.
 */
public interface IControlModel extends IModel {
    boolean active(String gwId, String apiUrl, String[] mqttUrl);

    boolean configAp(String gwId, String ssid, String passwd);

    boolean control(String gwId, String devId, String localKey, Map<String, Object> data);

    boolean queryDp(String gwId, String devId);
}
