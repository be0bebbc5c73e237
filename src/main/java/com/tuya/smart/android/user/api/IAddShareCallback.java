/*
 * Callback pair for an add-share request: an Integer result on success, or an error code and
 * message on failure.
 */
package com.tuya.smart.android.user.api;

public interface IAddShareCallback {

    void onSuccess(Integer result);

    void onError(String errorCode, String errorMsg);
}
