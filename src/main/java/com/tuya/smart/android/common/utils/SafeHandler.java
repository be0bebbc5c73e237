package com.tuya.smart.android.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler that forwards each message to a Callback until destroy() is called. After destroy()
 * pending messages are gone and nothing reaches the Callback any more.
 */
public class SafeHandler extends Handler {
    private volatile Handler.Callback mCallback;

    public SafeHandler(Looper looper) {
        this(looper, null);
    }

    /**
     * @param looper the looper to run on; null (a thread without a looper) means the main looper
     */
    public SafeHandler(Looper looper, Handler.Callback callback) {
        super(looper != null ? looper : Looper.getMainLooper());
        mCallback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        Handler.Callback callback = mCallback;
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }

    public void destroy() {
        mCallback = null;
        removeCallbacksAndMessages(null);
    }
}
