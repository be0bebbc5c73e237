/*
 * Holds the local hardware services behind a singleton. The constructor creates a transfer model
 * with the SDK context, starts its TCP service, and only then wraps it in a control model, so the
 * service is running before any control call. Gateway listing, lookup and removal go to the
 * transfer model, while activation, AP setup, control and data point queries go to the control
 * model. onDestroy tears down the transfer model and clears the singleton, so the next getInstance
 * builds and starts a fresh one.
 */
package com.tuya.smart.android.hardware;

import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.android.hardware.api.IHardwareCheckCallback;
import com.tuya.smart.android.hardware.intranet.bean.HgwBean;
import com.tuya.smart.android.hardware.model.ControlModel;
import com.tuya.smart.android.hardware.model.GwTransferModel;
import com.tuya.smart.android.hardware.model.IControlModel;
import com.tuya.smart.android.hardware.model.ITransferModel;

import java.util.List;
import java.util.Map;

public class TuyaSmartHardwareManager {
    private ITransferModel mTransferModel;

    private IControlModel mControlModel;

    private static TuyaSmartHardwareManager sMTuyaSmartHardwareManager;

    public static synchronized TuyaSmartHardwareManager getInstance() {
        if (sMTuyaSmartHardwareManager == null) sMTuyaSmartHardwareManager = new TuyaSmartHardwareManager();
        return sMTuyaSmartHardwareManager;
    }

    private TuyaSmartHardwareManager() {
        //create service
        mTransferModel = new GwTransferModel(TuyaSmartSdk.getContext(), null);
        // Started before the control model is built on top of it.
        mTransferModel.startTCPService();
        mControlModel = new ControlModel(mTransferModel);
    }

    /**
     * Returns this so that the filter can be set in a chain right after getInstance.
     */
    public TuyaSmartHardwareManager setFilter(IHardwareCheckCallback hardwareCheckCallback) {
        mTransferModel.setFilter(hardwareCheckCallback);
        return this;
    }

    /**
     * @param devId devId
     */
    public boolean active(String devId, String apiUrl, String[] mqttUrl) {
        return mControlModel.active(devId, apiUrl, mqttUrl);
    }

    /**
     * 配置设备AP
     * @param devId devId
     * @param ssid ssid
     * @param passwd passwd
     */
    public boolean configAp(String devId, String ssid, String passwd) {
        return mControlModel.configAp(devId, ssid, passwd);
    }


    /**
     * 控制设备
     * @param gwId gwId
     * @param devId devId
     * @param localkey localkey
     * @param data data
     */
    public boolean control(String gwId, String devId, String localkey, Map<String, Object> data) {
        return mControlModel.control(gwId, devId, localkey, data);
    }

    /**
     * @param devId devId
     */
    public boolean queryDp(String devId) {
        return mControlModel.queryDp(devId, devId);
    }

    public List<HgwBean> queryDevList() {
        return mTransferModel.queryGw();
    }

    public HgwBean getDevById(String gwId) {
        return mTransferModel.getGw(gwId);
    }

    public void removeDevice(String gwId) {
        mTransferModel.deleteGw(gwId);
    }

    public void checkServiceAndStart() {
        mTransferModel.checkServiceAndStart();
    }

    /**
     * After this the old instance's transfer model is null, so a reference held elsewhere throws a
     * NullPointerException on its gateway methods.
     */
    public void onDestroy() {
        if (mTransferModel != null) {
            mTransferModel.onDestroy();
            mTransferModel = null;
        }
        sMTuyaSmartHardwareManager = null;
    }
}
