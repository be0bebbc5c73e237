/*
 * Polls for a gateway's information until the reply shows it online and not shared, then reports
 * success or an error through the IBaseConnectListener methods that subclasses implement.
 * startQuery issues the first GwBusiness request. Each failed or not-yet-ready reply schedules a
 * WHAT_FIND_DELAY message two seconds later, and handleMessage turns that message into the next
 * request. A single loopCount shared by both reply paths bounds the polling. setGwId must be
 * called before startQuery, and onDestroy cancels pending requests and queued retries.
 */
package com.tuya.smart.android.device.link;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.device.TuyaSmartDevice;
import com.tuya.smart.android.device.api.response.GwDevResp;
import com.tuya.smart.android.device.business.GwBusiness;
import com.tuya.smart.android.hardware.TuyaSmartHardwareManager;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;

public abstract class BaseConnect implements Handler.Callback, IBaseConnectListener {
    private static final String TAG = "BaseConnectggg";
    public static final int WHAT_FIND_DELAY = 1;
    public static final int MAX_LOOP = 50;
    private GwBusiness mGwBusiness = new GwBusiness();
    /**
     * Bound to the looper of the thread that constructs the object, so retries are delivered on
     * that thread.
     */
    private SafeHandler mHandler = new SafeHandler(Looper.myLooper(), this);

    private String mGwId;
    private int loopCount;
    /**
     * Guards startQuery so a second call does not start a parallel polling chain.
     */
    private boolean mStartQuery;

    public BaseConnect() {
        TuyaSmartHardwareManager.getInstance();
        mStartQuery = false;
    }

    public void onDestroy() {
        // Resets the start flag and the counter, cancels outstanding GwBusiness requests and
        // removes any queued retry before the handler is destroyed.
        mStartQuery = false;
        if (mGwBusiness != null) {
            mGwBusiness.cancelAll();
        }
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_FIND_DELAY);
            mHandler.destroy();
        }
        loopCount = 0;
    }

    public void setGwId(String mGwId) {
        this.mGwId = mGwId;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_FIND_DELAY:
                queryGwDevById();
                break;
            default:
                break;
        }
        // Returning false from a Handler.Callback lets the handler's own handleMessage also see
        // the message.
        return false;
    }

    private void nextLoop() {
        mHandler.sendEmptyMessageDelayed(WHAT_FIND_DELAY, 2 * 1000L);
    }

    public void startQuery() {
        if (!mStartQuery) {
            mStartQuery = true;
            queryGwDevById();
        }
    }

    protected void queryGwDevById() {
        mGwBusiness.viewGWInformation(mGwId, new Business.ResultListener<GwDevResp>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, GwDevResp bizResult, String apiName) {
                // The comparison uses the value before the increment. With failures only, counts 0
                // through 50 reschedule, and the 52nd failure passes the last response's error
                // code and message to onActiveError.
                if (loopCount++ > MAX_LOOP) {
                    L.d(TAG, "onActiveError");
                    onActiveError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                } else {
                    L.d(TAG, "onFailure");
                    nextLoop();
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, GwDevResp result, String apiName) {
                // A reply counts as ready only when it is non-null, not shared and online. The
                // gateway data is then pushed into the device singleton and queried again before
                // the subclass is told.
                if (result != null && !result.getIsShare() && result.getIsOnline()) {
                    TuyaSmartDevice.getInstance().updateGwFromCloud(result);
                    TuyaSmartDevice.getInstance().queryGw(result.getGwId());
                    onActiveSuccess(result);
                } else {
                    // Here the check is strictly less than. With only not-ready replies, counts 0
                    // through 49 reschedule and the 51st reply reports ACTIVE_TIME_OUT. Mixed
                    // failures and not-ready replies advance the same counter.
                    if (loopCount++ < MAX_LOOP) {
                        L.d(TAG, "onSuccess: nextLoop");
                        nextLoop();
                    } else {
                        L.d(TAG, "onSuccess: ACTIVE_TIME_OUT");
                        onActiveError("ACTIVE_TIME_OUT", "ACTIVE_TIME_OUT");
                    }
                }
            }
        });
    }
}
