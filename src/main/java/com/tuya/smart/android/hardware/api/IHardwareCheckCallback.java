package com.tuya.smart.android.hardware.api;

import com.tuya.smart.android.hardware.intranet.bean.HgwBean;

/**
 * Decides whether an activated gateway found on the LAN is connected.
 */
public interface IHardwareCheckCallback {
    boolean isOk(HgwBean gw);
}
