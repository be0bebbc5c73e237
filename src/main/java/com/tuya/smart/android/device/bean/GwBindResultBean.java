package com.tuya.smart.android.device.bean;

/**
 * One gateway that failed to bind.
 */
public class GwBindResultBean {
    private String gwId;

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }
}
