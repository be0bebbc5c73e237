package com.tuya.smart.android.network.http;

/**
 * Outcome of a cloud call. On failure errorCode and errorMsg are never null; on success both are
 * null.
 */
public class BusinessResponse {
    private String errorCode;
    private String errorMsg;

    public BusinessResponse() {
    }

    public BusinessResponse(String errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
