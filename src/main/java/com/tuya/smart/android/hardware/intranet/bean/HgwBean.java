/*
 * Describes one gateway seen on the LAN and travels between the app and GwTransferService as a
 * Parcelable. The parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so the two must always be changed together. lastSeenTime can be set and is parcelled, but
 * it has no getter and is left out of toString.
 */
package com.tuya.smart.android.hardware.intranet.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A gateway found on the LAN, filled from the JSON of its UDP broadcast.
 */
public class HgwBean implements Parcelable {
    private String gwId;
    private String ip;
    /**
     * Compared with ActiveEnum.ACTIVED.type in GwTransferModel.dataReceived to decide whether the
     * gateway filter applies.
     */
    private int active;
    private int mode;
    private String version;
    private long lastSeenTime;

    public HgwBean() {
    }

    /**
     * The order must match writeToParcel: gwId, ip, active, mode, version, lastSeenTime. A
     * mismatch would shift every field that follows it, for example reading the ip string as gwId.
     */
    protected HgwBean(Parcel in) {
        gwId = in.readString();
        ip = in.readString();
        active = in.readInt();
        mode = in.readInt();
        version = in.readString();
        lastSeenTime = in.readLong();
    }

    /**
     * Parcel uses CREATOR to rebuild the bean on the receiving side of the AIDL calls, such as
     * addGw and gwOn.
     */
    public static final Creator<HgwBean> CREATOR = new Creator<HgwBean>() {
        @Override
        public HgwBean createFromParcel(Parcel in) {
            return new HgwBean(in);
        }

        @Override
        public HgwBean[] newArray(int size) {
            return new HgwBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gwId);
        dest.writeString(ip);
        dest.writeInt(active);
        dest.writeInt(mode);
        dest.writeString(version);
        dest.writeLong(lastSeenTime);
    }

    @Override
    public int describeContents() {
        // 0 because the bean holds no file descriptors.
        return 0;
    }

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setLastSeenTime(long lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }

    @Override
    public String toString() {
        return "HgwBean{gwId=" + gwId + ", ip=" + ip + ", active=" + active + ", mode=" + mode
                + ", version=" + version + "}";
    }
}
