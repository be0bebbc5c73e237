package com.tuya.smart.android.mvp.bean;

/**
 * Marker for response beans.
 */
public interface IResponse {
}
