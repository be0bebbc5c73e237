/*
 * Immutable event pairing an MQTT topic with its Paho MqttMessage, posted by
 * DeviceEventSender.mqttArrived so subscribers can read the raw payload.
 */
package com.tuya.smart.android.device.event;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttArrivedEventModel {
    private String topic;
    private MqttMessage message;

    public MqttArrivedEventModel(String topic, MqttMessage message) {
        this.topic = topic;
        this.message = message;
    }

    public String getTopic() {
        return topic;
    }

    public MqttMessage getMessage() {
        return message;
    }
}
