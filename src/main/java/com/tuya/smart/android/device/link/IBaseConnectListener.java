package com.tuya.smart.android.device.link;

import com.tuya.smart.android.device.api.response.GwDevResp;

/**
 * Outcome of polling the cloud for a gateway after its setup.
 */
public interface IBaseConnectListener {
    void onActiveSuccess(GwDevResp gwDevResp);

    void onActiveError(String errorCode, String message);
}
