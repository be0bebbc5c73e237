/*
 * Holds one firmware upgrade record as s.m.upgrade.info 1.0 returns it, and appears twice inside
 * HardwareUpgradeBean for the 2.0 reply (device and gateway).
 */
package com.tuya.smart.android.device.bean;

/**
 * Firmware upgrade info. upgradeStatus 0 none, 1 available, 2 upgrading.
 */
public class UpgradeInfoBean {
    /**
     * The setter does no check, so values other than 0, 1 and 2 are stored unchanged.
     */
    private int upgradeStatus;
    private String version;
    private String desc;

    public int getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeStatus(int upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
