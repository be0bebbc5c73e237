package com.tuya.smart.android.device.bean;

/**
 * Envelope of the smart/mb/* MQTT messages. data is AES text when the gateway has a local key.
 */
public class PublishBean {
    /**
     * Opaque text here; whether it is AES text or plain depends on the gateway's local key, so a
     * reader must know the gateway before parsing it.
     */
    private String data;
    private String gwId;
    private int protocol;
    private String pv;
    private String sign;
    private long t;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public String getPv() {
        return pv;
    }

    public void setPv(String pv) {
        this.pv = pv;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public long getT() {
        return t;
    }

    public void setT(long t) {
        this.t = t;
    }
}
