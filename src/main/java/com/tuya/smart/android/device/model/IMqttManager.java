package com.tuya.smart.android.device.model;

/**
 * MQTT credentials and the user topic of the signed-in user.
 */
public interface IMqttManager {
    String getUserTopic();

    String getUsername();

    String getPassword();
}
