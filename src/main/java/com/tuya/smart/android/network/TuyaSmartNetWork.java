package com.tuya.smart.android.network;

import android.os.Bundle;

/**
 * Network settings of the SDK, read once from the manifest's meta-data by TuyaSmartSdk.init.
 */
public class TuyaSmartNetWork {
    public static final String META_APPKEY = "TUYA_SMART_APPKEY";
    public static final String META_SECRET = "TUYA_SMART_SECRET";
    public static final String META_API_URL = "TUYA_SMART_API_URL";
    public static final String META_MQTT_HOSTS = "TUYA_SMART_MQTT_HOSTS";
    public static final String META_GW_API_URL = "TUYA_SMART_GW_API_URL";
    public static final String META_GW_MQTT_HOSTS = "TUYA_SMART_GW_MQTT_HOSTS";
    public static final String META_REGION = "TUYA_SMART_REGION";
    public static final String META_LINK_HOST = "TUYA_SMART_LINK_HOST";
    public static final String META_LINK_PORT = "TUYA_SMART_LINK_PORT";

    /**
     * Cloud regions; the name is sent to gateways as part of the setup token.
     */
    public enum Region {
        AY, EU, US
    }

    /**
     * True selects the partner MQTT account scheme; this app uses the plain one (smart/mb/uid).
     */
    public static boolean mSdk = false;
    public static String mAppId;
    public static String mAppSecret;

    private static String sApiUrl;
    private static String[] sMqttUrl;
    private static String sGwApiUrl;
    private static String[] sGwMqttUrl;
    private static Region sRegion = Region.AY;
    private static String sSmartLinkHost;
    private static int sSmartLinkPort;

    /**
     * Takes the settings from the application's meta-data.
     */
    public static void init(Bundle metaData) {
        mAppId = string(metaData, META_APPKEY);
        mAppSecret = string(metaData, META_SECRET);
        sApiUrl = string(metaData, META_API_URL);
        sMqttUrl = string(metaData, META_MQTT_HOSTS).split(",");
        sGwApiUrl = string(metaData, META_GW_API_URL);
        sGwMqttUrl = string(metaData, META_GW_MQTT_HOSTS).split(",");
        sRegion = Region.valueOf(string(metaData, META_REGION));
        sSmartLinkHost = string(metaData, META_LINK_HOST);
        sSmartLinkPort = Integer.parseInt(string(metaData, META_LINK_PORT));
    }

    /**
     * aapt stores numeric values as numbers, so every value is read as its text.
     */
    private static String string(Bundle metaData, String name) {
        Object value = metaData == null ? null : metaData.get(name);
        return value == null ? "" : String.valueOf(value).trim();
    }

    /**
     * URL that Business posts every cloud call to.
     */
    public static String getApiUrl() {
        return sApiUrl;
    }

    /**
     * MQTT broker host names of the app (the port is fixed in MqttModel).
     */
    public static String[] getMqttUrl() {
        return sMqttUrl;
    }

    /**
     * Cloud API URL handed to a gateway on activation.
     */
    public static String getGwApiUrl() {
        return sGwApiUrl;
    }

    /**
     * Main and backup broker hosts handed to a gateway on activation (two entries).
     */
    public static String[] getGwMqttUrl() {
        return sGwMqttUrl;
    }

    public static Region getRegion() {
        return sRegion;
    }

    /**
     * Host that the smart-link sender sends the Wi-Fi settings to.
     */
    public static String getSmartLinkHost() {
        return sSmartLinkHost;
    }

    public static int getSmartLinkPort() {
        return sSmartLinkPort;
    }
}
