package com.tuya.smart.android.device.event;

public interface GwRelationEvent {
    /**
     * Called on the main thread with the model for each event.
     */
    void onEventMainThread(GwRelationUpdateEventModel model);
}
