package com.tuya.smart.android.device.event;

import com.tuya.smart.android.hardware.intranet.bean.HgwBean;

/**
 * A gateway on the LAN that is not activated and not in AP mode.
 */
public class DeviceFindEventModel {
    private HgwBean gw;

    public DeviceFindEventModel(HgwBean gw) {
        this.gw = gw;
    }

    public HgwBean getGw() {
        return gw;
    }
}
