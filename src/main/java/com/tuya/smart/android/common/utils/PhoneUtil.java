package com.tuya.smart.android.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class PhoneUtil {
    private static final String PREF = "tuya_phone";
    private static final String KEY_DEVICE_ID = "deviceId";

    /**
     * Stable id of this device: ANDROID_ID, or, where the system gives none, a random id made
     * once and kept in the app's preferences.
     */
    public static synchronized String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        id = pref.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            pref.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        return id;
    }
}
