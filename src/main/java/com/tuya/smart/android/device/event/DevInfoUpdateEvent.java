/*
 * Declares a single-method callback that receives a DevInfoUpdateEventModel.
 */
package com.tuya.smart.android.device.event;

public interface DevInfoUpdateEvent {
    void onEvent(DevInfoUpdateEventModel dev);
}
