package com.tuya.smart.android.device.event;

/**
 * Firmware upgrade status of a device (gwId and devId set) or of a gateway (devId empty).
 * Status numbers: 1 READY, 2 UPDATING, 3 UPDATED, 4 ERROR; any other is UNKNOWN.
 */
public class RomUpdateModel {
    public enum RomUpdateStatus {
        UNKNOWN, READY, UPDATING, UPDATED, ERROR
    }

    public String gwId;
    public String devId;
    private RomUpdateStatus status;
    private int type;

    public RomUpdateModel(String gwId, String devId, int status, int type) {
        this.gwId = gwId;
        this.devId = devId;
        this.status = status >= 1 && status <= 4 ? RomUpdateStatus.values()[status] : RomUpdateStatus.UNKNOWN;
        this.type = type;
    }

    public String getGwId() {
        return gwId;
    }

    public String getDevId() {
        return devId;
    }

    /**
     * Never null.
     */
    public RomUpdateStatus getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }
}
