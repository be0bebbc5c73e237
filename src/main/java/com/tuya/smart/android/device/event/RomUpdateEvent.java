/*
 * Declares a single-method callback that receives a RomUpdateModel.
 */
package com.tuya.smart.android.device.event;

public interface RomUpdateEvent {
    void onEvent(RomUpdateModel model);
}
