package com.tuya.smart.android.device.event;

public interface GwUpdateEvent {
    /**
     * Called on the main thread with the model for each event.
     */
    void onEventMainThread(GwUpdateEventModel model);
}
