package com.tuya.smart.android.device.event;

public interface DevUpdateEvent {
    /**
     * Called on the main thread with the model for each event.
     */
    void onEventMainThread(DevUpdateEventModel model);
}
