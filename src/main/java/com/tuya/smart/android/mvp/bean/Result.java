package com.tuya.smart.android.mvp.bean;

/**
 * Outcome of a check or a model call: success flag, error code and message, and a payload.
 */
public class Result {
    private boolean success;
    private String errorCode;
    private String error;
    private Object obj;

    /**
     * A success.
     */
    public Result() {
        success = true;
    }

    /**
     * A failure.
     */
    public Result(String errorCode, String error) {
        this.success = false;
        this.errorCode = errorCode;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getError() {
        return error;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
