/*
 * Repeatedly queries the found gateway's status through ECBindModel until it shows up active, not
 * shared and online, then reports success or an error to an IConnectListener. startActive stores
 * the FindDeviceBean and posts WHAT_MESSAGE_GO_NEXT_LOOP, which handleMessage turns into an
 * ECBindModel query. The model answers on the same handler with a success or failure message. Each
 * round without a result schedules the next query two seconds later until mTryTime runs out, and
 * stopLoop or onDestroy end the chain.
 */
package com.tuya.smart.android.device.link;

import android.content.Context;
import android.os.Message;

import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.device.TuyaSmartDevice;
import com.tuya.smart.android.device.api.response.GwDevResp;
import com.tuya.smart.android.device.bean.FindDeviceBean;
import com.tuya.smart.android.device.model.ECBindModel;
import com.tuya.smart.android.device.model.IECBindModel;
import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.android.mvp.presenter.BasePresenter;

import java.util.ArrayList;

public class EZBindLoop extends BasePresenter {

    private final IECBindModel mECBindModel;
    private final IConnectListener mListener;
    private static final int S_MAX_CHECK_CONFIG_STATUS_TIME = 50;
    private static final String TAG = "EZBindLoop ggg";
    private static final int WHAT_MESSAGE_GO_NEXT_LOOP = 21;

    /**
     * Counts retries scheduled since startActive. stopLoop raises it to the maximum so that a
     * later checkLoopFinish schedules no further query.
     */
    private int mTryTime;
    private FindDeviceBean mFindDeviceBean;

    public EZBindLoop(Context context,
                      IConnectListener iConnectListener) {
        super(context);
        // The model gets this presenter's handler, which is how its WHAT_CONFIG_GW_SUCCESS and
        // WHAT_CONFIG_GW_FAILURE replies come back into handleMessage.
        mECBindModel = new ECBindModel(context,mHandler);
        mListener = iConnectListener;
    }


    public void startActive(FindDeviceBean findDeviceBean) {
        // A null bean or gateway id returns without touching any state or the listener, so a loop
        // already running keeps going.
        if(findDeviceBean == null || findDeviceBean.getGwId() == null) return;
        mFindDeviceBean = findDeviceBean;
        mTryTime = 0;
        // Sent without delay, so the first query starts on the handler's next turn with mTryTime
        // at zero.
        mHandler.sendEmptyMessage(WHAT_MESSAGE_GO_NEXT_LOOP);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_MESSAGE_GO_NEXT_LOOP:
                ArrayList<String> gwIds = new ArrayList<String>();
                // mFindDeviceBean is always set by startActive before this message is sent
                gwIds.add(mFindDeviceBean.getGwId());
                mECBindModel.queryGwDevById(gwIds);
                break;
            case ECBindModel.WHAT_CONFIG_GW_SUCCESS:
                ArrayList<GwDevResp> beans = null;
                try {
                    // If msg.obj is null or not a Result, or its object is not an ArrayList, the
                    // exception is swallowed and beans stays null; a null object from getObj also
                    // leaves it null. Either way the loop stops with
                    // STATUS_FAILURE_WITH_CHECK_ONLINE_FAILURE instead of retrying.
                    beans = (ArrayList<GwDevResp>) ((Result) msg.obj).getObj();
                } catch (Exception e) {
                }
                if (beans != null) {
                    checkActiveSuccess(beans);
                } else {
                    stopLoop();
                    mListener.onActiveError(EZConfig.STATUS_FAILURE_WITH_CHECK_ONLINE_FAILURE,"");
                }
                break;
            case ECBindModel.WHAT_CONFIG_GW_FAILURE:
                // A failed query is retried like a not-yet-online result and uses the same
                // mTryTime budget.
                checkLoopFinish();
                break;
            default:
                break;
        }
        // Every message, including the ones handled above, is also passed on to BasePresenter.
        return super.handleMessage(msg);
    }

    private void checkActiveSuccess(ArrayList<GwDevResp> beans) {
        // The first bean that is active, not shared and online ends the loop with success. Active
        // but offline beans get status 3 and the scan continues. A list with no match, including
        // an empty list, falls through to another retry.
        for (GwDevResp bean : beans) {
            if (bean.getIsActive() && !bean.getIsShare()) {
                L.writeInLocalFile(TAG, "device is active");
                Boolean isOnline = bean.getIsOnline();
                if (isOnline) {
                    L.writeInLocalFile(TAG, "device is onLine");
                    mFindDeviceBean.setSuccess(true);
                    mFindDeviceBean.setStatus(0);
                    TuyaSmartDevice.getInstance().updateGwFromCloud(bean);
                    TuyaSmartDevice.getInstance().queryGw(bean.getGwId());
                    if (mFindDeviceBean.isNewVersion()) {
                        L.writeInLocalFile(TAG, "device is new version");
                        // Both branches report the same bean; the version check changes only the
                        // log line.
                        mListener.onActiveSuccess(bean);
                    } else {
                        L.writeInLocalFile(TAG, "device is old version");
                        mListener.onActiveSuccess(bean);
                    }
                    stopLoop();
                    return;
                } else {
                    mFindDeviceBean.setStatus(3);
                }
            }
        }
        checkLoopFinish();
    }


    private void checkLoopFinish() {
        // Values 0 through 49 schedule a retry two seconds later. So after the first query up to
        // 50 retries run, and the 51st unsuccessful round reports
        // STATUS_FAILURE_WITH_CHECK_LOOP_OUT_OF_TIME.
        if (mTryTime++ < S_MAX_CHECK_CONFIG_STATUS_TIME) {
            mHandler.sendEmptyMessageDelayed(WHAT_MESSAGE_GO_NEXT_LOOP, 2 * 1000L);
        } else {
            L.writeInLocalFile(TAG, "device active error due to out of time");
            mListener.onActiveError(EZConfig.STATUS_FAILURE_WITH_CHECK_LOOP_OUT_OF_TIME,"");
        }
    }


    public void stopLoop() {
        // Removing queued messages alone would not stop a reply already on its way from
        // ECBindModel. Setting the count to the maximum keeps such a reply from scheduling another
        // query.
        mTryTime = S_MAX_CHECK_CONFIG_STATUS_TIME;
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_MESSAGE_GO_NEXT_LOOP);
        }
    }

    @Override
    public void onDestroy() {
        L.writeInLocalFile(TAG, "EZBindLoop onDestroy");
        mECBindModel.onDestroy();
        stopLoop();
        super.onDestroy();
    }
}
