package com.tuya.smart.android.hardware.enums;

/**
 * LAN frame types (see HardwareUtil for the frame layout).
 */
public enum FrameTypeEnum {
    AP_CONFIG(1), ACTIVE(2), CONTROL(7), STATUS(8), HEART_BEAT(9), DP_QUERY(10);

    public int type;

    FrameTypeEnum(int type) {
        this.type = type;
    }

    /**
     * @return null for an unknown type
     */
    public static FrameTypeEnum to(int type) {
        for (FrameTypeEnum fte : FrameTypeEnum.values()) {
            if (fte.type == type) {
                return fte;
            }
        }
        return null;
    }
}
