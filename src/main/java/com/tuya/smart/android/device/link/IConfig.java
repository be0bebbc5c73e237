package com.tuya.smart.android.device.link;

/**
 * A network setup flow (EZ or AP mode).
 */
public interface IConfig {
    void start();

    void cancel();
}
