package com.tuya.smart.android.device.bean;

/**
 * Product info; id is the product key.
 */
public class DeviceInfoBean {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
