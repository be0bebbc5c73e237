/*
 * Callback contract that receives an HgwUpdateEventModel through onEventMainThread.
 */
package com.tuya.smart.android.hardware.event;

public interface HgwUpdateEvent {
    void onEventMainThread(HgwUpdateEventModel updateEventModel);

}
