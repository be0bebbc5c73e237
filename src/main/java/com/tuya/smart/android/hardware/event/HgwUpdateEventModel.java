package com.tuya.smart.android.hardware.event;

import com.tuya.smart.android.hardware.intranet.bean.HgwBean;

/**
 * A LAN gateway came online (isOnline true) or went offline.
 */
public class HgwUpdateEventModel {
    public boolean isOnline;
    private HgwBean gw;

    public HgwUpdateEventModel(HgwBean gw, boolean isOnline) {
        this.gw = gw;
        this.isOnline = isOnline;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public HgwBean getGw() {
        return gw;
    }
}
