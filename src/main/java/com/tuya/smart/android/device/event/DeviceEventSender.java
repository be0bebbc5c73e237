/*
 * Static helpers that wrap their arguments in the matching event model and post it on the bus from
 * TuyaSmartSdk.getEventBus(); subscribers such as DevUpdateEvent or DpUpdateEvent receive each one
 * by its model type. No helper keeps state, and timerChange posts nothing.
 */
package com.tuya.smart.android.device.event;

import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.hardware.enums.FrameTypeEnum;
import com.tuya.smart.android.hardware.intranet.bean.HgwBean;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Builds the device event models and posts them on the SDK event bus.
 */
public class DeviceEventSender {
    private static final String TAG = "DeviceEventSender";

    public static void mqttArrived(String topic, MqttMessage message) {
        TuyaSmartSdk.getEventBus().post(new MqttArrivedEventModel(topic, message));
    }

    public static void dpUpdate(String gwId, String devId, String dps) {
        TuyaSmartSdk.getEventBus().post(new DpUpdateEventModel(gwId, devId, dps));
    }

    public static void devUpdate(String gwId, String devId) {
        TuyaSmartSdk.getEventBus().post(new DevUpdateEventModel(gwId, devId));
    }

    public static void devInfoUpdate(String gwId, String devId) {
        TuyaSmartSdk.getEventBus().post(new DevInfoUpdateEventModel(gwId, devId));
    }

    public static void gwUpdate(String gwId, Boolean isShare, int flag) {
        // flag is passed through unchecked, with its meaning set in GwUpdateEventModel; isShare is
        // boxed, so null is allowed.
        TuyaSmartSdk.getEventBus().post(new GwUpdateEventModel(gwId, isShare, flag));
    }

    public static void gwRelationUpdate(boolean isOk) {
        TuyaSmartSdk.getEventBus().post(new GwRelationUpdateEventModel(isOk));
    }

    public static void deviceFind(HgwBean gw) {
        TuyaSmartSdk.getEventBus().post(new DeviceFindEventModel(gw));
    }

    public static void romUpdate(String gwId, String devId, int status, int type) {
        // The int status becomes a RomUpdateStatus in RomUpdateModel's constructor: 2 gives
        // UPDATING, while 0 or 5 give UNKNOWN.
        TuyaSmartSdk.getEventBus().post(new RomUpdateModel(gwId, devId, status, type));
    }

    public static void romUpdateProgress(RomUpdateProgressEventModel model) {
        // Posts the given model itself rather than building a new one.
        TuyaSmartSdk.getEventBus().post(model);
    }

    public static void actionError(FrameTypeEnum type, String gwId, String devId, String error) {
        // Both action helpers post ActionResultEventModel; they differ in the success flag and in
        // the error text, which only this failure path carries.
        TuyaSmartSdk.getEventBus().post(new ActionResultEventModel(type, gwId, devId, false, error));
    }

    public static void actionSuccess(FrameTypeEnum type, String gwId, String devId) {
        TuyaSmartSdk.getEventBus().post(new ActionResultEventModel(type, gwId, devId, true));
    }

    /**
     * Timers are not kept on the phone, so a timer change is only logged.
     */
    public static void timerChange() {
        L.d(TAG, "timerChange");
    }
}
