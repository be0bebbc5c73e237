package com.tuya.smart.android.device.api.request;

/**
 * Command sent through the cloud (HTTP) for gateways without MQTT control. dps is JSON text.
 */
public class DpPublish {
    private String gwId;
    private String devId;
    private String dps;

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

    public String getDps() {
        return dps;
    }

    public void setDps(String dps) {
        this.dps = dps;
    }
}
