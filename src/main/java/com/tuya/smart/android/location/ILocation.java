package com.tuya.smart.android.location;

/**
 * A location provider; it reports valid fixes to its ILocationManager between start and stop.
 */
public interface ILocation {
    void start();

    void stop();
}
