/*
 * Callback contract that receives an HgwResponseEventModel through onEventMainThread.
 */
package com.tuya.smart.android.hardware.event;

public interface HgwResponseEvent {
    void onEventMainThread(HgwResponseEventModel responseEventModel);
}
