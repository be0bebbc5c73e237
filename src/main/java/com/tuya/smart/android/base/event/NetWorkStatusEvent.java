package com.tuya.smart.android.base.event;

/**
 * Subscribers to network changes posted on TuyaSmartSdk.getEventBus().
 */
public interface NetWorkStatusEvent {
    void onEvent(NetWorkStatusEventModel model);
}
