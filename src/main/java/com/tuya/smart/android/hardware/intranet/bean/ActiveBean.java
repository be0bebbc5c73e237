/*
 * Data holder for an ACTIVE frame payload. It stores values only and does no checks, so null
 * fields are passed on as they are.
 */
package com.tuya.smart.android.hardware.intranet.bean;

/**
 * Payload of an ACTIVE frame: owner, token and the cloud addresses the gateway uses.
 */
public class ActiveBean {
    private String uid;
    private String token;
    private String httpUrl;
    private String mqUrl;
    /**
     * A second MQTT address, kept separately from mqUrl; nothing here requires either one to be
     * set.
     */
    private String mqUrlBak;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public String getMqUrl() {
        return mqUrl;
    }

    public void setMqUrl(String mqUrl) {
        this.mqUrl = mqUrl;
    }

    public String getMqUrlBak() {
        return mqUrlBak;
    }

    public void setMqUrlBak(String mqUrlBak) {
        this.mqUrlBak = mqUrlBak;
    }
}
