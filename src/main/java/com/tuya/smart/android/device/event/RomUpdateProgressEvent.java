/*
 * Declares a single-method callback that receives a RomUpdateProgressEventModel.
 */
package com.tuya.smart.android.device.event;

public interface RomUpdateProgressEvent {
    void onEvent(RomUpdateProgressEventModel model);
}
