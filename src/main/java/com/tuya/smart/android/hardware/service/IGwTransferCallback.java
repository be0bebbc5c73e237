package com.tuya.smart.android.hardware.service;

import com.tuya.smart.android.hardware.intranet.api.response.HResponse;

/**
 * What a TCPConnect reports to GwTransferService.
 */
public interface IGwTransferCallback {
    void onGwOnlineChanged(String gwId, boolean status);

    void onResult(HResponse result);
}
