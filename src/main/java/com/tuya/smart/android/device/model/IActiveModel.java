package com.tuya.smart.android.device.model;

import com.tuya.smart.android.hardware.intranet.bean.APConfigBean;

/**
 * Activation of a gateway found on the LAN in AP mode.
 */
public interface IActiveModel {
    void setApConfig(APConfigBean bean);

    void setGwId(String gwId);

    void active();

    boolean isGWExists();
}
