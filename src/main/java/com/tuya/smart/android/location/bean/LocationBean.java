/*
 * Holds one location fix as plain mutable fields with no checks. lat and lon are primitives, so an
 * unset coordinate reads as 0.0 rather than null. The city code, city name and address stay null
 * unless set.
 */
package com.tuya.smart.android.location.bean;

/**
 * One location fix: coordinates and, where the provider knows them, city and address.
 */
public class LocationBean {
    private String cityCode;
    private String cityName;
    private String address;
    private double lat;
    private double lon;

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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
}
