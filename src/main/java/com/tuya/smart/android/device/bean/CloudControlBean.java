/*
 * Holds a device id, a gateway id and a dp map keyed by dp id. setDps and getDps keep and return
 * the same map reference, so changes made to that map after setDps show up in getDps.
 */
package com.tuya.smart.android.device.bean;

import java.util.Map;

/**
 * Inner (plain) payload of an MQTT control message, protocol 5.
 */
public class CloudControlBean {
    private String devId;
    private String gwId;
    private Map<String, Object> dps;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public Map<String, Object> getDps() {
        return dps;
    }

    public void setDps(Map<String, Object> dps) {
        this.dps = dps;
    }
}
