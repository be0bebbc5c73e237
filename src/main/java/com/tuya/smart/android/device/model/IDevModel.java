/*
 * Operations on a single device, mostly reporting through IControlCallback: gateway rename, raw
 * commands, removal, dp reads, a LAN control path that returns a boolean, and reading or saving
 * named properties.
 */
package com.tuya.smart.android.device.model;

import com.tuya.smart.android.device.api.IPropertyCallback;
import com.tuya.smart.android.hardware.model.IControlCallback;

import java.util.Map;

public interface IDevModel {
    void renameGw(String gwId, String gwName, IControlCallback callback);

    void send(String command, IControlCallback callback);

    void removeDevice(IControlCallback callback);

    void getDp(String dpId, IControlCallback callback);

    boolean isIntranetControl();

    boolean intranetControl(String dps, IControlCallback callback);

    /**
     * Property results come back as a Map through IPropertyCallback instead of IControlCallback.
     */
    void getDeviceProperty(String gwId, String devId, IPropertyCallback<Map> callback);

    void saveDeviceProperty(String gwId, String devId, String code, String value, IControlCallback callback);
}
