/*
 * IResponse data holder for a device id and its dps value, which is kept as one string. The fields
 * are public and are also reachable through getters and setters.
 */
package com.tuya.smart.android.hardware.intranet.api.response;

import com.tuya.smart.android.mvp.bean.IResponse;

public class HDpResponse implements IResponse {
    public String devId;
    public String dps;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getDps() {
        return dps;
    }

    public void setDps(String dps) {
        this.dps = dps;
    }
}
