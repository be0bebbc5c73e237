/*
 * Immutable pair of gateway and device id posted by DeviceEventSender.devUpdate and delivered to
 * DevUpdateEvent listeners on the main thread.
 */
package com.tuya.smart.android.device.event;

public class DevUpdateEventModel {
    private String gwId;
    private String devId;

    public DevUpdateEventModel(String gwId, String devId) {
        this.gwId = gwId;
        this.devId = devId;
    }

    public String getGwId() {
        return gwId;
    }

    public String getDevId() {
        return devId;
    }
}
