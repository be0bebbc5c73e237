/*
 * Plain mutable holder for one gateway's cloud record. GwWrapperBean wraps it and reads gwId and
 * isOnline from it to decide whether the gateway counts as cloud online. Every setter stores its
 * argument as is, so nulls and empty strings pass through untouched.
 */
package com.tuya.smart.android.device.bean;

/**
 * A gateway's cloud data held in memory.
 */
public class GwBean {
    private String gwId;
    private String name;
    /**
     * Cloud-side flag only; LAN reachability is tracked apart, by the hgwBean in GwWrapperBean,
     * whose isOnline ORs the two.
     */
    private boolean isOnline;
    private boolean isActive;
    private boolean isShare;
    private int ability;
    private String verSw;
    private String icon;
    private String iconUrl;
    /**
     * Per the comments on GwWrapperBean.isEncrypt and PublishBean, this key encrypts LAN control
     * frames and the data of MQTT envelopes.
     */
    private String localKey;
    private String pv;
    private String bv;

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean getIsShare() {
        return isShare;
    }

    public void setIsShare(boolean isShare) {
        this.isShare = isShare;
    }

    public int getAbility() {
        return ability;
    }

    public void setAbility(int ability) {
        this.ability = ability;
    }

    public String getVerSw() {
        return verSw;
    }

    public void setVerSw(String verSw) {
        this.verSw = verSw;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getLocalKey() {
        return localKey;
    }

    public void setLocalKey(String localKey) {
        this.localKey = localKey;
    }

    public String getPv() {
        return pv;
    }

    public void setPv(String pv) {
        this.pv = pv;
    }

    public String getBv() {
        return bv;
    }

    public void setBv(String bv) {
        this.bv = bv;
    }
}
