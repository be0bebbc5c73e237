/*
 * Collects the settings for an access-point configuration run through chained setters, each of
 * which returns the builder. build then checks that a target SSID is present and passes the
 * builder itself to the ApConfig constructor. Setters may be called in any order, but the target
 * SSID must be set before build.
 */
package com.tuya.smart.android.device.link;

import android.content.Context;
import android.text.TextUtils;

import com.tuya.smart.android.device.enums.WifiSecurityEnum;

public class APConfigBuilder {
    private Context mContext;
    private String connectDevice;
    private String targetSSID;
    private String targetSSIDPasswd;
    private IApConnectListener mApConnectListener;
    private WifiSecurityEnum securityType;

    public Context getContext() {
        return mContext;
    }

    public APConfigBuilder setContext(Context mContext) {
        this.mContext = mContext;
        return this;
    }

    public String getConnectDevice() {
        return connectDevice;
    }

    public APConfigBuilder setConnectDevice(String connectDevice) {
        this.connectDevice = connectDevice;
        return this;
    }

    public String getTargetSSID() {
        return targetSSID;
    }

    public APConfigBuilder setTargetSSID(String targetSSID) {
        this.targetSSID = targetSSID;
        return this;
    }

    public String getTargetSSIDPasswd() {
        return targetSSIDPasswd;
    }

    public APConfigBuilder setTargetSSIDPasswd(String targetSSIDPasswd) {
        this.targetSSIDPasswd = targetSSIDPasswd;
        return this;
    }

    public IApConnectListener getApConnectListener() {
        return mApConnectListener;
    }

    public APConfigBuilder setApConnectListener(IApConnectListener mApConnectListener) {
        this.mApConnectListener = mApConnectListener;
        return this;
    }

    public WifiSecurityEnum getSecurityType() {
        return securityType;
    }

    public APConfigBuilder setSecurityType(WifiSecurityEnum securityType) {
        this.securityType = securityType;
        return this;
    }

    public ApConfig build() {
        // TextUtils.isEmpty rejects both null and an empty string, so setTargetSSID("") followed
        // by build throws IllegalArgumentException. No other field is checked, so a null context,
        // password, listener or security type stays null on the builder that ApConfig receives.
        if (TextUtils.isEmpty(targetSSID)) {
            throw new IllegalArgumentException("Illegal bssid");
        }
        return new ApConfig(this);
    }
}
