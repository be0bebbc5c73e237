/*
 * Contract for sending a dp map to one device, addressed by gateway and device id together with pv
 * and local key, and for removing one gateway or several devices by id.
 */
package com.tuya.smart.android.device.model;

import com.tuya.smart.android.hardware.model.IControlCallback;

import java.util.Map;

public interface ICloudControlModel {
    void control(String gwId, String devId, String pv, String localKey, Map<String, Object> dpMap, IControlCallback callback);

    void remove(String gwId);

    void remove(String[] devIds);
}
