/*
 * Plain holder for one received LAN frame. The service callback in GwTransferModel fills it field
 * by field, then posts it on the event bus.
 */
package com.tuya.smart.android.hardware.intranet.api.response;

/**
 * A frame received from a LAN gateway. code 0 means success, otherwise data is the error text.
 */
public class HResponse {
    /**
     * code is a public field, so it can be read or written directly as well as through getCode and
     * setCode.
     */
    public int code;
    private String gwId;
    private String devId;
    private int type;
    /**
     * Sequence number as reported by the service, copied without checks.
     */
    private int seq;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
