/*
 * Reads and writes string values in one private SharedPreferences file, opened through the SDK
 * context on each call.
 */
package com.tuya.smart.android.device.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tuya.smart.android.base.TuyaSmartSdk;

/**
 * App-wide preferences of the SDK.
 */
public class PreferencesUtil {
    private static final String NAME = "tuya_device_preferences";

    private static SharedPreferences pref() {
        return TuyaSmartSdk.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored value, or null
     */
    public static String getString(String key) {
        return pref().getString(key, null);
    }

    public static void set(String key, String value) {
        // apply writes to disk asynchronously, so this returns before the value is persisted,
        // although later reads in the same process already see it.
        pref().edit().putString(key, value).apply();
    }
}
