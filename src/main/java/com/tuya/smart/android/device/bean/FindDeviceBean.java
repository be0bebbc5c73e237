/*
 * Mutable holder for one gateway's bind state; every field is set and read directly through its
 * accessors, with no validation and only Java's defaults (null, false, 0) until set.
 */
package com.tuya.smart.android.device.bean;

/**
 * State of one found gateway while it is bound. status 0 success, 3 active but offline.
 */
public class FindDeviceBean {
    private String gwId;
    private boolean newVersion;
    private boolean success;
    /**
     * Independent of success: the setters never keep the two fields in step.
     */
    private int status;

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public boolean isNewVersion() {
        return newVersion;
    }

    public void setNewVersion(boolean newVersion) {
        this.newVersion = newVersion;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
