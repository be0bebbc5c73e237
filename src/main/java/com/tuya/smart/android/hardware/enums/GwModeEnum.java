package com.tuya.smart.android.hardware.enums;

/**
 * Gateway modes keyed by integer codes, with AP as 1 and EC as 0.
 */
public enum GwModeEnum {
    AP(1), EC(0);

    private int type;

    GwModeEnum(int type) {
        this.type = type;
    }

    /**
     * Returns the matching constant, or null for any other code.
     */
    public static GwModeEnum to(int type) {
        for (GwModeEnum gme : GwModeEnum.values()) {
            if (type == gme.type) {
                return gme;
            }
        }
        return null;
    }

    public int getType() {
        return type;
    }
}
