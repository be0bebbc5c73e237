package com.tuya.smart.android.hardware.intranet.bean;

/**
 * Payload of an AP_CONFIG frame: the Wi-Fi the gateway joins.
 */
public class APConfigBean {
    private String ssid;
    private String passwd;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }
}
