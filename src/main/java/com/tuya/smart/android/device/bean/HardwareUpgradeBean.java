package com.tuya.smart.android.device.bean;

/**
 * Upgrade info of a device (dev) and of its gateway (gw).
 */
public class HardwareUpgradeBean {
    private UpgradeInfoBean dev;
    private UpgradeInfoBean gw;

    public UpgradeInfoBean getDev() {
        return dev;
    }

    public void setDev(UpgradeInfoBean dev) {
        this.dev = dev;
    }

    public UpgradeInfoBean getGw() {
        return gw;
    }

    public void setGw(UpgradeInfoBean gw) {
        this.gw = gw;
    }
}
