package com.tuya.smart.android.device.bean;

/**
 * Token for EZ activation; the device gets region + token + secret.
 */
public class ActiveTokenBean {
    private String token;
    private String secret;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
