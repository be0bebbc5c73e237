/*
 * Declares a single-method callback that receives an MqttArrivedEventModel.
 */
package com.tuya.smart.android.device.event;

public interface MqttArrivedEvent {
    void onEvent(MqttArrivedEventModel model);
}
