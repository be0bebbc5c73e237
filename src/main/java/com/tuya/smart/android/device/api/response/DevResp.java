/*
 * A plain holder for one device entry of a gateway's cloud response. Every accessor stores or
 * returns its field with no checks or conversion. isOnline and rnFind are Boolean objects and stay
 * null when unset, while ability and supportGroup are primitives that default to 0 and false.
 * DevBean carries the same fields minus gwId and dps, and it holds supportGroup as a Boolean.
 */
package com.tuya.smart.android.device.api.response;

import java.util.Map;

/**
 * One device of a gateway, as the cloud returns it. schema is the dp schema as JSON text;
 * dps holds the latest dp values.
 */
public class DevResp {
    private String gwId;
    private String devId;
    private String name;
    /**
     * Because this is a Boolean, a missing value stays null; callers must check for null before
     * unboxing the result of getIsOnline, since unboxing null throws NullPointerException.
     */
    private Boolean isOnline;
    /**
     * Holds 0 until it is set; no bits or ranges are checked here.
     */
    private int ability;
    private String icon;
    private String iconUrl;
    private String productCode;
    private String productId;
    private String schema;
    private String ui;
    private String uiType;
    private String verSw;
    private String appRnVersion;
    private Boolean rnFind;
    private boolean supportGroup;
    /**
     * Keys are dp ids. The values are Object, so each entry can hold any JSON kind, such as a
     * string, number or boolean.
     */
    private Map<String, Object> dps;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }

    public int getAbility() {
        return ability;
    }

    public void setAbility(int ability) {
        this.ability = ability;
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

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getUi() {
        return ui;
    }

    public void setUi(String ui) {
        this.ui = ui;
    }

    public String getUiType() {
        return uiType;
    }

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }

    public String getVerSw() {
        return verSw;
    }

    public void setVerSw(String verSw) {
        this.verSw = verSw;
    }

    public String getAppRnVersion() {
        return appRnVersion;
    }

    public void setAppRnVersion(String appRnVersion) {
        this.appRnVersion = appRnVersion;
    }

    public Boolean getRnFind() {
        return rnFind;
    }

    public void setRnFind(Boolean rnFind) {
        this.rnFind = rnFind;
    }

    public boolean isSupportGroup() {
        return supportGroup;
    }

    public void setSupportGroup(boolean supportGroup) {
        this.supportGroup = supportGroup;
    }

    /**
     * Returns the held map itself, so a caller's edits change this response.
     */
    public Map<String, Object> getDps() {
        return dps;
    }

    public void setDps(Map<String, Object> dps) {
        this.dps = dps;
    }
}
