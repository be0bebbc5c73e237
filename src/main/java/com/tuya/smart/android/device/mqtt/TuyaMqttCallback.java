/*
 * Receives Paho MQTT client events. Lost connections update MqttModel state, arriving messages go
 * to DeviceEventSender, and completed deliveries are only logged.
 */
package com.tuya.smart.android.device.mqtt;

import android.content.Context;

import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.device.event.DeviceEventSender;
import com.tuya.smart.android.device.model.MqttModel;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class TuyaMqttCallback implements MqttCallback {

    public final static String TAG = "TuyaMqttCallbackggg";

    private Context context;
    private MqttModel mMqttModel;

    public TuyaMqttCallback(Context context, MqttModel mqttModel) {
        this.context = context;
        mMqttModel = mqttModel;
    }

    @Override
    public void connectionLost(Throwable cause) {
        if (cause == null) {
            L.d(TAG, "connectionLost");
        } else {
            L.d(TAG, "connectionLost exception: " + cause.getMessage());
            cause.printStackTrace();
        }
        // State changes only while the model's init-connect flag is set; otherwise the loss is
        // just logged. The connecting flag is cleared before onConnectionLost is called.
        if (mMqttModel.getInitConnect().get()) {
            mMqttModel.getConnection().changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
            //  异常断开或中断断开
            mMqttModel.getConnectting().set(false);
            mMqttModel.onConnectionLost();
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        // The payload is decoded with the platform default charset for logging only. The raw
        // message is forwarded unchanged.
        L.d(TAG, "messageArrived : " + new String(message.getPayload()));

        DeviceEventSender.mqttArrived(topic, message);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        L.d(TAG, "deliveryComplete");
    }
}
