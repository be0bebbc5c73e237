package com.tuya.smart.android.hardware.enums;

/**
 * Activation states keyed by the integer codes 0, 1 and 2.
 */
public enum ActiveEnum {
    UNACTIVE(0), ACTIVING(1), ACTIVED(2);

    public int type;

    ActiveEnum(int type) {
        this.type = type;
    }

    /**
     * Linear search over the constants, returning null for an unknown code.
     */
    public static ActiveEnum to(int type) {
        for (ActiveEnum ae : ActiveEnum.values()) {
            if (ae.type == type) {
                return ae;
            }
        }
        return null;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
