/*
 * Carries the outcome of one device action as a mutable value object: its frame type, gateway and
 * device ids, a success flag and error text. Its fields are public and are also exposed through
 * getters and setters.
 */
package com.tuya.smart.android.device.event;

import com.tuya.smart.android.hardware.enums.FrameTypeEnum;

/**
 * model of action result success or failure
 */

public class ActionResultEventModel {
    public FrameTypeEnum type;
    public String gwId;
    public String devId;
    public String error;
    /**
     * Unlike the other fields, it has no getter or setter, so callers read and write it directly.
     */
    public boolean success;
    public ActionResultEventModel(FrameTypeEnum type,String gwId,String devId,boolean success)
    {
        // Passes an empty error string to the five-argument constructor, so error is non-null
        // unless a caller passes null explicitly.
        this(type,gwId,devId,success,"");
    }
    public ActionResultEventModel(FrameTypeEnum type, String gwId, String devId,boolean success,String error)
    {
        this.type=type;
        this.gwId=gwId;
        this.devId=devId;
        this.error=error;
        this.success=success;
    }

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

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public FrameTypeEnum getType() {
        return type;
    }

    public void setType(FrameTypeEnum type) {
        this.type = type;
    }
}
