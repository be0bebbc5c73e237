/*
 * MQTT client contract. setCallback returns the model, so calls can be chained.
 */
package com.tuya.smart.android.device.model;

import com.tuya.smart.android.device.mqtt.IMqttCallback;

public interface IMqttModel {
    void close();

    boolean isRealConnect();

    IMqttModel setCallback(IMqttCallback callback);

    void connect();

    void subscribe(String topic);
}
