/*
 * Data holder for a CONTROL frame payload, naming the user, the target device and the dp values to
 * set.
 */
package com.tuya.smart.android.hardware.intranet.bean;

import java.util.Map;

/**
 * Payload of a CONTROL frame: the dps to set on a device.
 */
public class ControlBean {
    private String uid;
    private String devId;
    /**
     * setDps stores the given map itself without copying it, so later changes to the caller's map
     * show up here.
     */
    private Map<String, Object> dps;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public Map<String, Object> getDps() {
        return dps;
    }

    public void setDps(Map<String, Object> dps) {
        this.dps = dps;
    }
}
