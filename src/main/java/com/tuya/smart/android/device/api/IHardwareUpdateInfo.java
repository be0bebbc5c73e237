/*
 * Receives either a HardwareUpgradeBean or an error code and message.
 */
package com.tuya.smart.android.device.api;

import com.tuya.smart.android.device.bean.HardwareUpgradeBean;

public interface IHardwareUpdateInfo {
    void onSuccess(HardwareUpgradeBean bean);

    void onError(String code, String msg);
}
