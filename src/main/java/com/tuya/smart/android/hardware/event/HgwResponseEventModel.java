package com.tuya.smart.android.hardware.event;

import com.tuya.smart.android.hardware.intranet.api.response.HResponse;

/**
 * A frame (reply or status push) received from a LAN gateway.
 */
public class HgwResponseEventModel {
    private HResponse response;

    public HgwResponseEventModel(HResponse response) {
        this.response = response;
    }

    public HResponse getResponse() {
        return response;
    }
}
