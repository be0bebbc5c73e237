package com.tuya.smart.android.device.link;

import android.os.Message;

import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.device.TuyaSmartDevice;
import com.tuya.smart.android.device.enums.WifiSecurityEnum;
import com.tuya.smart.android.device.model.ActiveModel;
import com.tuya.smart.android.device.model.WifiConnectModel;
import com.tuya.smart.android.hardware.TuyaSmartHardwareManager;
import com.tuya.smart.android.hardware.intranet.bean.APConfigBean;
import com.tuya.smart.android.mvp.presenter.BasePresenter;

/**
 * AP-mode setup. The phone joins the device's own (open) Wi-Fi, waits up to 30 s for the gateway
 * to appear on the LAN in AP mode, sends it the activation and the target Wi-Fi, then rejoins the
 * target Wi-Fi (securityType) so the cloud can be polled. Events go to the builder's listener.
 */
public class ApConfig extends BasePresenter implements IConfig {
    private static final String TAG = "ApConfig";
    /**
     * onConfigError codes: joining a Wi-Fi failed; the gateway did not appear on the LAN.
     */
    public static final int ERROR_WIFI = 1;
    public static final int ERROR_GW_NOT_FOUND = 2;

    private static final int WHAT_CHECK_GW = 100;
    private static final int MAX_CHECK = 30;

    private final APConfigBuilder mBuilder;
    private final IApConnectListener mListener;
    private final WifiConnectModel mWifiConnectModel;
    private boolean mBackToTarget;
    private boolean mStop;
    private int mCheckCount;
    private String mGwId;

    public ApConfig(APConfigBuilder b) {
        super(b.getContext());
        mBuilder = b;
        mListener = b.getApConnectListener();
        mWifiConnectModel = new WifiConnectModel(b.getContext(), mHandler);
    }

    @Override
    public void start() {
        mStop = false;
        mBackToTarget = false;
        mCheckCount = 0;
        TuyaSmartHardwareManager.getInstance().checkServiceAndStart();
        mWifiConnectModel.connect(mBuilder.getConnectDevice(), "", WifiSecurityEnum.NONE.getType());
    }

    @Override
    public void cancel() {
        mStop = true;
        mHandler.removeMessages(WHAT_CHECK_GW);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (mStop) return false;
        switch (msg.what) {
            case WifiConnectModel.WHAT_CONFIG_WIFI_SUCCESS:
                if (mBackToTarget) {
                    mListener.onConfigSuccess();
                } else {
                    mHandler.sendEmptyMessage(WHAT_CHECK_GW);
                }
                break;
            case WifiConnectModel.WHAT_CONFIG_WIFI_FAILURE:
                mListener.onConfigError(ERROR_WIFI);
                break;
            case WHAT_CHECK_GW:
                ActiveModel activeModel = TuyaSmartDevice.getInstance().getActiveModel();
                if (activeModel.isGWExists()) {
                    sendConfig(activeModel);
                } else if (mCheckCount++ < MAX_CHECK) {
                    mHandler.sendEmptyMessageDelayed(WHAT_CHECK_GW, 1000);
                } else {
                    mListener.onConfigError(ERROR_GW_NOT_FOUND);
                }
                break;
        }
        return super.handleMessage(msg);
    }

    private void sendConfig(ActiveModel activeModel) {
        mGwId = activeModel.getGwId();
        L.d(TAG, "gateway in AP mode: " + mGwId);
        mListener.onDeviceConnect(mGwId);
        APConfigBean bean = new APConfigBean();
        bean.setSsid(mBuilder.getTargetSSID());
        bean.setPasswd(mBuilder.getTargetSSIDPasswd());
        activeModel.setApConfig(bean);
        activeModel.active();
        mListener.onActiveCommandSuccess();
        activeModel.sendConfig();
        mListener.onDeviceDisconnect(mGwId);
        // The gateway leaves its AP now; back to the target Wi-Fi to reach the cloud.
        mBackToTarget = true;
        WifiSecurityEnum security = mBuilder.getSecurityType();
        mWifiConnectModel.connect(mBuilder.getTargetSSID(), mBuilder.getTargetSSIDPasswd(),
                (security == null ? WifiSecurityEnum.WPA : security).getType());
    }

    @Override
    public void onDestroy() {
        cancel();
        mWifiConnectModel.onDestroy();
        super.onDestroy();
    }
}
