/*
 * Routes the MQTT Android client's trace output to the SDK log: debug traces at debug level, and
 * errors and exceptions at error level.
 */
package com.tuya.smart.android.device.mqtt;

import com.tuya.smart.android.common.utils.L;

import org.eclipse.paho.android.service.MqttTraceHandler;

/**
 * Sends the MQTT client's trace to the log.
 */
public class TuyaMqttTraceHandler implements MqttTraceHandler {
    @Override
    public void traceDebug(String tag, String message) {
        L.d(tag, message);
    }

    @Override
    public void traceError(String tag, String message) {
        L.e(tag, message);
    }

    @Override
    public void traceException(String tag, String message, Exception e) {
        // Only the exception's toString is appended to the message; no stack trace is logged.
        L.e(tag, message + ": " + e);
    }
}
