package com.tuya.smart.android.device.bean;

/**
 * One dp definition: type is bool, value, string, enum or raw; mode is rw, ro or wr.
 */
public class SchemaBean {
    private String id;
    private String type;
    private String mode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
