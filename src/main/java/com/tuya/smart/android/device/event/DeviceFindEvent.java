/*
 * Declares a single-method callback that receives a DeviceFindEventModel.
 */
package com.tuya.smart.android.device.event;

public interface DeviceFindEvent {
    void onEvent(DeviceFindEventModel deviceFindEventModel);
}
