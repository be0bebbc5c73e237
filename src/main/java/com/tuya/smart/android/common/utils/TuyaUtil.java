package com.tuya.smart.android.common.utils;

import android.content.Context;

public class TuyaUtil {
    /**
     * True when pv, read as a number, is at least version; null or unparsable gives false.
     */
    public static boolean checkPvVersion(String pv, float version) {
        return atLeast(pv, version);
    }

    /**
     * Same comparison as checkPvVersion, for the firmware's bv.
     */
    public static boolean checkBvVersion(String bv, float version) {
        return atLeast(bv, version);
    }

    /**
     * The int value of s; 0 for null or unparsable text.
     */
    public static int stringToInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The app's label.
     */
    public static String getApplicationName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    private static boolean atLeast(String value, float version) {
        try {
            return Float.parseFloat(value.trim()) >= version;
        } catch (Exception e) {
            return false;
        }
    }
}
