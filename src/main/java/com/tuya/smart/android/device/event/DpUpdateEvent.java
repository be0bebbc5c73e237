package com.tuya.smart.android.device.event;

public interface DpUpdateEvent {
    /**
     * Called on the main thread with the model for each event.
     */
    void onEventMainThread(DpUpdateEventModel model);
}
