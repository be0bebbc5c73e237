package com.tuya.smart.android.base.event;

/**
 * Posted by TuyaSmartSdk whenever connectivity changes.
 */
public class NetWorkStatusEventModel {
    private final boolean available;

    public NetWorkStatusEventModel(boolean available) {
        this.available = available;
    }

    /**
     * True when a network is connected after the change.
     */
    public boolean isAvailable() {
        return available;
    }
}
