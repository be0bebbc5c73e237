/*
 * Stand-in for the AMap (Gaode) location SDK, which no package registry serves. Only the members
 * the app calls exist. It reports the position that Android's LocationManager gives.
 */
package com.amap.api.location;

/**
 * Status of a fix: error code 0 means the fix is valid.
 */
public class AMapLocException {
    private final int errorCode;
    private final String errorMessage;

    public AMapLocException(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
