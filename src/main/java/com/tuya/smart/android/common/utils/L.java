package com.tuya.smart.android.common.utils;

import android.content.Context;
import android.util.Log;

import com.tuya.smart.android.base.TuyaSmartSdk;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK logger. Null tags and messages are allowed, nothing here throws, and every method may be
 * called from any thread.
 */
public class L {
    /**
     * Log file in the app's files dir that writeInLocalFile appends to.
     */
    public static final String LOG_FILE = "tuya_sdk.log";

    public static void d(String tag, String msg) {
        try {
            Log.d(String.valueOf(tag), String.valueOf(msg));
        } catch (Throwable ignored) {
        }
    }

    public static void e(String tag, String msg) {
        try {
            Log.e(String.valueOf(tag), String.valueOf(msg));
        } catch (Throwable ignored) {
        }
    }

    public static void i(String tag, String msg) {
        try {
            Log.i(String.valueOf(tag), String.valueOf(msg));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Logs like d and appends "time tag: msg" as one line to the local log file.
     */
    public static synchronized void writeInLocalFile(String tag, String msg) {
        d(tag, msg);
        try {
            Context context = TuyaSmartSdk.getContext();
            if (context == null) {
                return;
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            FileWriter writer = new FileWriter(new File(context.getFilesDir(), LOG_FILE), true);
            try {
                writer.write(time + " " + tag + ": " + msg + "\n");
            } finally {
                writer.close();
            }
        } catch (Throwable ignored) {
        }
    }
}
