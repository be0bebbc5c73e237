/*
 * Keeps a gateway id and access-point Wi-Fi settings and passes them to the hardware manager
 * singleton; setGwId, and setApConfig for sendConfig, must come before the send calls, and
 * onDestroy clears both.
 */
package com.tuya.smart.android.device.model;

import android.content.Context;
import android.text.TextUtils;

import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.hardware.TuyaSmartHardwareManager;
import com.tuya.smart.android.hardware.intranet.bean.APConfigBean;
import com.tuya.smart.android.mvp.model.BaseModel;
import com.tuya.smart.android.network.TuyaSmartNetWork;

public class ActiveModel extends BaseModel implements IActiveModel {
    private static final String TAG = "ActiveModelggg";
    /**
     * Volatile so a gateway id set on one thread is seen by active and isGWExists on another; null
     * until setGwId.
     */
    private volatile String mGwId;
    private APConfigBean mAPConfigBean;

    public String getGwId() {
        return mGwId;
    }

    public ActiveModel(Context mContext) {
        super(mContext);
    }

    @Override
    public void onDestroy() {
        mAPConfigBean = null;
        mGwId = null;
    }

    @Override
    public void setApConfig(APConfigBean APConfigBean) {
        mAPConfigBean = APConfigBean;
    }

    @Override
    public void setGwId(String gwId) {
        mGwId = gwId;
    }

    @Override
    public void active() {
        L.d(TAG, "ap active send");
        // Sends the current id with the network layer's gateway API and MQTT addresses, even when
        // the id is still null.
        TuyaSmartHardwareManager.getInstance().active(mGwId, TuyaSmartNetWork.getGwApiUrl(), TuyaSmartNetWork.getGwMqttUrl());
    }

    @Override
    public boolean isGWExists() {
        return !TextUtils.isEmpty(mGwId);
    }

    public void sendConfig() {
        // Sends nothing until both the config and a non-empty gateway id are present.
        if (mAPConfigBean == null || TextUtils.isEmpty(mGwId)) {
            return;
        }
        L.d(TAG, "ap config send");
        TuyaSmartHardwareManager.getInstance().configAp(mGwId, mAPConfigBean.getSsid(), mAPConfigBean.getPasswd());
    }
}
