/*
 * Collects the SSID, password, context and connect listener through chained setters and builds an
 * EZConfig from them. The values are read during build: EZSearchNew copies the SSID and password
 * at that moment, so setters called after build do not affect that instance.
 */
package com.tuya.smart.android.device.link;

import android.content.Context;

public class EZConfigBuilder {
    private String ssid;
    private String passwd;
    private Context mContext;
    private IConnectListener mConnectListener;
    public EZConfigBuilder(Context ctx){
        mContext = ctx;
    }
    public EZConfigBuilder setSsid(String ssid) {
        this.ssid = ssid;
        return this;
    }

    public EZConfigBuilder setPasswd(String passwd) {
        this.passwd = passwd;
        return this;
    }

    public EZConfigBuilder setConnectListener(IConnectListener connectListener) {
        mConnectListener = connectListener;
        return this;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPasswd() {
        return passwd;
    }

    public Context getContext() {
        return mContext;
    }

    public IConnectListener getConnectListener() {
        return mConnectListener;
    }

    public EZConfig build() {
        // Each call creates a separate session that registers its own receiver and event-bus
        // subscriber.
        return new EZConfig(this);
    }
}
