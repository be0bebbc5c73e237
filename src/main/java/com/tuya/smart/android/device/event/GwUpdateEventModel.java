/*
 * Immutable event that DeviceEventSender.gwUpdate posts; flag is stored unchecked, so values
 * outside 0 to 2 reach GwUpdateEvent listeners unchanged.
 */
package com.tuya.smart.android.device.event;

/**
 * One gateway changed. flag: 0 fetched again, 1 removed, 2 LAN online/offline.
 */
public class GwUpdateEventModel {
    private String gwId;
    private Boolean isShare;
    private int flag;

    public GwUpdateEventModel(String gwId, Boolean isShare, int flag) {
        this.gwId = gwId;
        this.isShare = isShare;
        this.flag = flag;
    }

    public String getGwId() {
        return gwId;
    }

    public Boolean getIsShare() {
        return isShare;
    }

    public int getFlag() {
        return flag;
    }
}
