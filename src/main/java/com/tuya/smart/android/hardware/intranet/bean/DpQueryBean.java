/*
 * Data holder for a DP_QUERY frame payload, naming the gateway and the device whose dps are
 * queried.
 */
package com.tuya.smart.android.hardware.intranet.bean;

/**
 * Payload of a DP_QUERY frame.
 */
public class DpQueryBean {
    private String gwId;
    private String devId;

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }
}
