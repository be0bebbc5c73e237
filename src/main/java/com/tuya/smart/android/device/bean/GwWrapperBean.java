package com.tuya.smart.android.device.bean;

import android.text.TextUtils;

import com.tuya.smart.android.hardware.intranet.bean.HgwBean;

import java.util.Map;

/**
 * A gateway's cloud data, its LAN link (hgwBean, null when not on the LAN) and its devices.
 */
public class GwWrapperBean {
    private GwBean gwBean;
    private volatile HgwBean hgwBean;
    private Map<String, DevWrapperBean> devMap;

    public GwBean getGwBean() {
        return gwBean;
    }

    public void setGwBean(GwBean gwBean) {
        this.gwBean = gwBean;
    }

    public Map<String, DevWrapperBean> getDevMap() {
        return devMap;
    }

    public void setDevMap(Map<String, DevWrapperBean> devMap) {
        this.devMap = devMap;
    }

    public void setHgwBean(HgwBean hgwBean) {
        this.hgwBean = hgwBean;
    }

    public String getGwId() {
        return gwBean.getGwId();
    }

    public boolean isCloudOnline() {
        return gwBean != null && gwBean.getIsOnline();
    }

    /**
     * True while the gateway is reachable on the LAN.
     */
    public boolean isIntranetControl() {
        return hgwBean != null;
    }

    public boolean isOnline() {
        return isCloudOnline() || isIntranetControl();
    }

    /**
     * Gateways that broadcast a version take LAN control frames encrypted with the local key.
     */
    public boolean isEncrypt() {
        HgwBean hgw = hgwBean;
        return hgw != null && !TextUtils.isEmpty(hgw.getVersion());
    }
}
