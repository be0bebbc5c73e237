package com.tuya.smart.android.hardware.intranet.frame;

/**
 * One LAN frame (layout: see HardwareUtil). code is only meaningful in frames from a gateway.
 */
public class TuyaFrame {
    private int seq;
    private int type;
    private int code;
    private byte[] data;

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
