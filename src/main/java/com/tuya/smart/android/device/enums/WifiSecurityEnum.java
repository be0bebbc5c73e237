package com.tuya.smart.android.device.enums;

/**
 * Security of a Wi-Fi network; type is the code WiFiUtil.createWifiConfig takes.
 */
public enum WifiSecurityEnum {
    NONE(0), WEP(1), WPA(2);

    public int type;

    WifiSecurityEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
