/*
 * Holds fixed MQTT connection settings as static fields that other code reads without creating an
 * instance; only the broker host list is non-final.
 */
package com.tuya.smart.android.device.config;

public class MqttConfig {
    /**
     * Filled by the static initializer when the class loads; because it is a public non-final
     * array, other code can replace it or change its entries at run time.
     */
    public static String[] server;
    public static final String downTopicPrefix = "smart/mb/out/";
    public static final String upTopicPrefix = "smart/mb/in/";
    public static final String willTopic = "tuya/smart/will";
    public static final String ssl_key = "";
    public static final String ssl_password = "";
    public static final int retryPeroid = 3000;
    public static final int retryPeroid_network = 30000;
    public static final int port = 1883;
    /**
     * QoS 1 means at-least-once delivery in MQTT, so receivers may see duplicate messages.
     */
    public static final int qos = 1;
    public static final boolean retained = false;
    public static final boolean cleanSession = true;
    public static final boolean ssl = false;
    public static final int timeout = 15;
    public static final int keepalive = 60;
    public static final float PV = 2f;

    static {
        MqttConfig.server = new String[]{"mq.mb.broker.example", "mq.mb1.broker.example"};
    }
}
