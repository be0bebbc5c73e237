package com.tuya.smart.android.device.event;

/**
 * Upgrade progress (0-100, as text), parsed from MQTT {"gwId","devId","progress"}. An empty devId
 * means the gateway itself.
 */
public class RomUpdateProgressEventModel {
    public String gwId;
    public String devId;
    private String progress;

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

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }
}
