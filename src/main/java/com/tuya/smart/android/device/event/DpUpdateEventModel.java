/*
 * Immutable event for dp changes of one device, posted by DeviceEventSender.dpUpdate; dp stays as
 * text, so listeners parse it themselves.
 */
package com.tuya.smart.android.device.event;

public class DpUpdateEventModel {
    private String gwId;
    private String devId;
    /**
     * JSON object of the changed dps.
     */
    private String dp;

    public DpUpdateEventModel(String gwId, String devId, String dp) {
        this.gwId = gwId;
        this.devId = devId;
        this.dp = dp;
    }

    public String getGwId() {
        return gwId;
    }

    public String getDevId() {
        return devId;
    }

    public String getDp() {
        return dp;
    }
}
