package com.tuya.smart.android.hardware.model;

/**
 * Result of a control request.
 */
public interface IControlCallback {
    void onError(String code, String error);

    void onSuccess();
}
