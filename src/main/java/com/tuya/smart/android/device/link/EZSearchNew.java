/*
 * Drives the new-mode search as a chain of handler messages. startSearch requests an activation
 * token and arms a 30-second timeout. When the token arrives, the timeout is cancelled, the SSID,
 * password and token string are broadcast on a background thread, and the server is polled for
 * gateways bound to that token every 2 seconds. The first non-empty result reports its first
 * gateway id to the active listener. A token failure or timeout, or running out of polls, reports
 * an EZConfig error code. Once stopSearch sets mStop, every later message is dropped.
 */
package com.tuya.smart.android.device.link;

import android.content.Context;
import android.os.Build;
import android.os.Message;

import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.device.TuyaSmartLink;
import com.tuya.smart.android.device.api.response.GwDevResp;
import com.tuya.smart.android.device.bean.ActiveTokenBean;
import com.tuya.smart.android.device.model.ECBindModel;
import com.tuya.smart.android.device.model.IECBindModel;
import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.android.network.TuyaSmartNetWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EZSearchNew extends BaseECSearch {
    private static final String TAG = "EZSearchNew";
    /**
     * These what values share mHandler with ECBindModel's result codes, so they must not collide
     * with them.
     */
    private static final int MESSAGE_GET_GW_LIST_GO_NEXT_LOOP = 23;
    public static final int WHAT_GET_GW_TOKEN_OUT_OF_TIME = 16;
    private String mServerToken;
    private boolean mStop;
    /**
     * Poll budget: with a 2000 ms delay between polls, 90 polls take about 180 seconds plus
     * request time.
     */
    private static final int S_MAX_SEARCH_TIME = 90;
    private EZConfigBuilder mEZConfigBuilder;
    private String mPassword;
    private String mSsId;
    private final IECBindModel mECBindModel;
    private int mTryTime;
    private IConnectListener mConnectListener;
    private Map<String, String> configParam;

    public EZSearchNew(Context context, IConnectListener connectListener) {
        super(context);
        mConnectListener = connectListener;
        mECBindModel = new ECBindModel(context, mHandler);
        configParam = new HashMap<>(2);
        configParam.put("model", Build.MODEL);
        configParam.put("release", Build.VERSION.RELEASE);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // When stopped, it returns false without calling super, so late token or list replies have
        // no effect.
        if (mStop) return false;
        switch (msg.what) {
            case ECBindModel.WHAT_GET_GW_TOKEN_SUCCESS:
                L.writeInLocalFile(TAG, " get Token success");
                // Removes the pending token timeout before sending starts, so the 30-second error
                // cannot fire after a token arrives.
                networkAvailable();
                ActiveTokenBean activeTokenBean = (ActiveTokenBean) ((Result) msg.obj).getObj();
                startSendToken(activeTokenBean);
                break;
            case ECBindModel.WHAT_GET_GW_TOKEN_FAILURE:
                L.writeInLocalFile(TAG, " get Token failure");
                mConnectListener.onActiveError(EZConfig.STATUS_FAILURE_WITH_GET_TOKEN, "");
                break;
            case ECBindModel.WHAT_GET_GW_LIST_BY_TOKEN_SUCCESS:
                ArrayList<GwDevResp> devResps = (ArrayList<GwDevResp>) ((Result) msg.obj).getObj();
                // Only the first gateway is reported; an empty list schedules another poll.
                if (devResps.size() > 0) {
                    if (mActiveListener != null) {
                        L.writeInLocalFile(TAG, " 根据token 获取到设备开始激活: " + mTryTime);
                        mActiveListener.activeGW(devResps.get(0).getGwId());
                    }
                } else {
                    goNextLoop();
                }
                break;
            case ECBindModel.WHAT_GET_GW_LIST_BY_TOKEN_FAILURE:
                goNextLoop();
                break;
            case MESSAGE_GET_GW_LIST_GO_NEXT_LOOP:
                // Post-increment gives exactly 90 requests: at 89 the test passes and the counter
                // becomes 90, and at 90 it fails and the search times out.
                if (mTryTime++ < S_MAX_SEARCH_TIME) {
                    mECBindModel.getGWListByToken(mServerToken);
                } else {
                    L.writeInLocalFile(TAG, " 根据token 查询设备超时");
                    stopSearch();
                    mConnectListener.onActiveError(EZConfig.STATUS_FAILURE_OUT_OF_TIME_WITH_GET_GW_LIST, "查询设备超时");
                }
                break;
            case WHAT_GET_GW_TOKEN_OUT_OF_TIME:
                stopSearch();
                L.writeInLocalFile(TAG, " 获取 token 超时");
                // Releases the bind model before reporting STATUS_FAILURE_WITH_NETWORK_ERROR.
                mECBindModel.onDestroy();
                mConnectListener.onActiveError(EZConfig.STATUS_FAILURE_WITH_NETWORK_ERROR, "网络错误");
                break;
            default:
                break;
        }
        return super.handleMessage(msg);
    }

    private void networkAvailable() {
        mHandler.removeMessages(WHAT_GET_GW_TOKEN_OUT_OF_TIME);
    }

    @Override
    public void startSearch() {
        mStop = false;
        mECBindModel.getGwActiveToken();
        mHandler.sendEmptyMessageDelayed(WHAT_GET_GW_TOKEN_OUT_OF_TIME, 30000);
    }

    @Override
    public void stopSearch() {
        L.writeInLocalFile(TAG, " stopSearch" + mTryTime);
        mStop = true;
        stopSendEC();
        mTryTime = S_MAX_SEARCH_TIME;
        mHandler.removeMessages(MESSAGE_GET_GW_LIST_GO_NEXT_LOOP);
        mHandler.removeMessages(WHAT_GET_GW_TOKEN_OUT_OF_TIME);
    }

    private void stopSendEC() {
        L.d(TAG, "stopSendEC");
        TuyaSmartLink.sendStatusStop();
    }

    private void startSendToken(ActiveTokenBean activeTokenBean) {
        // The token is kept for polling. The broadcast string joins the region name, token and
        // secret with no separator.
        mServerToken = activeTokenBean.getToken();
        startECConnect(TuyaSmartNetWork.getRegion().name() + activeTokenBean.getToken() + activeTokenBean.getSecret());
        startLoop();
    }

    private void startLoop() {
        mTryTime = 0;
        goNextLoop();
    }

    private void startECConnect(final String token) {
        // Any earlier broadcast is stopped before a new one starts. The call runs on a new thread,
        // not the handler thread, and its int result is only logged.
        stopSendEC();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = TuyaSmartLink.smartLink(mSsId, mPassword, token, 5, 2, 1000, 1, 1);
                L.d(TAG, "执行结果 1为执行成功，0为异常错误: " + result);
            }
        }).start();
    }

    private void goNextLoop() {
        mHandler.sendEmptyMessageDelayed(MESSAGE_GET_GW_LIST_GO_NEXT_LOOP, 2000);
    }

    @Override
    public void onDestroy() {
        // Stops sending before releasing the bind model, then stops the search and clears base
        // resources.
        L.writeInLocalFile(TAG, " onDestroy");
        stopSendEC();
        mECBindModel.onDestroy();
        stopSearch();
        super.onDestroy();
    }

    public void setEZConfigBuilder(EZConfigBuilder ezConfigBuilder) {
        // The SSID and password are copied once. EZConfig calls this in its constructor, before
        // startSearch, because startECConnect reads both fields.
        mEZConfigBuilder = ezConfigBuilder;
        mPassword = mEZConfigBuilder.getPasswd();
        mSsId = mEZConfigBuilder.getSsid();
    }
}
