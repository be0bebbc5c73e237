package com.tuya.smart.android.network.util;

/**
 * Time used to sign messages: the phone's clock, in seconds since the epoch.
 */
public class TimeStampManager {
    private static final TimeStampManager sInstance = new TimeStampManager();

    public static TimeStampManager instance() {
        return sInstance;
    }

    public long getCurrentTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Nothing to stop: the time is read from the local clock, no sync runs.
     */
    public void onStop() {
    }
}
