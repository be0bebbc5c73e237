package com.tuya.smart.android.device.api.request;

/**
 * One entry of a device location report: the phone's distance in metres to the device.
 */
public class Location {
    private String devId;
    private String gwId;
    private int distance;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
