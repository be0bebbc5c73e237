/*
 * Plain mutable holder for one device's location row, the item type that
 * GwBusiness.queryDevLocation parses from s.m.dev.location.list; each field is only stored and
 * read through its getter and setter, with no checks.
 */
package com.tuya.smart.android.device.bean;

/**
 * Location of a device and the distance band (lower/upper, metres) the phone was last in:
 * status 0 near, 1 meddle, 2 far.
 */
public class DevLocationBean {
    private String devId;
    private String gwId;
    private double lat;
    private double lon;
    /**
     * Lower edge of the band in metres; nothing here checks that it stays at or below upper.
     */
    private int lower;
    private int upper;
    /**
     * The setter does no check, so a value other than 0, 1 or 2 is stored unchanged.
     */
    private int status;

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

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public int getLower() {
        return lower;
    }

    public void setLower(int lower) {
        this.lower = lower;
    }

    public int getUpper() {
        return upper;
    }

    public void setUpper(int upper) {
        this.upper = upper;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
