package com.tuya.smart.android.device.mqtt;

import android.content.Context;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * One MQTT connection: the client, its options and the app-level connection status.
 */
public class Connection {
    public enum ConnectionStatus {
        CONNECTING, CONNECTED, DISCONNECTED
    }

    private MqttAndroidClient client;
    private MqttConnectOptions connectionOptions;
    private volatile ConnectionStatus status = ConnectionStatus.DISCONNECTED;

    /**
     * Only the client is kept; the other arguments describe it and are already part of it.
     */
    public Connection(String clientHandle, String clientId, String host, int port, Context context, MqttAndroidClient client, boolean ssl) {
        this.client = client;
    }

    public void changeConnectionStatus(ConnectionStatus status) {
        this.status = status;
    }

    /**
     * The status set by the owner, not the client's own state.
     */
    public boolean isConnected() {
        return status == ConnectionStatus.CONNECTED;
    }

    public void addConnectionOptions(MqttConnectOptions connectOptions) {
        this.connectionOptions = connectOptions;
    }

    public MqttConnectOptions getConnectionOptions() {
        return connectionOptions;
    }

    public MqttAndroidClient getClient() {
        return client;
    }
}
