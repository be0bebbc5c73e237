package com.tuya.smart.android.device.mqtt;

/**
 * MQTT connection events. Error codes: 1 not logged in, 2 connect failure, 3 subscribe failure,
 * 5 connection lost.
 */
public interface IMqttCallback {
    void onConnectSuccess();

    void onConnectError(int code, String error);

    void onSubscribeSuccess(String topic);

    void onSubscribeError(String topic, int code, String error);
}
