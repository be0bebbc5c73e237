/*
 * Controls one device behind one gateway, whose ids are set at construction. Commands go first to
 * the local network when the cached gateway allows intranet control and the hardware layer accepts
 * them; otherwise, if the gateway is online in the cloud, they go over MQTT for gateways whose
 * protocol version passes the check against MqttConfig.PV and over the HTTP business API for the
 * rest; otherwise the caller gets GW_OFFLINE. Gateway state is looked up from TuyaSmartDevice at
 * each send, query or intranet call, and the GwBusiness instance also serves rename, reset and
 * property requests, all cancelled by onDestroy.
 */
package com.tuya.smart.android.device.model;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tuya.smart.android.base.R;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.common.utils.TuyaUtil;
import com.tuya.smart.android.device.TuyaSmartDevice;
import com.tuya.smart.android.device.api.IPropertyCallback;
import com.tuya.smart.android.device.api.request.DpPublish;
import com.tuya.smart.android.device.bean.GwWrapperBean;
import com.tuya.smart.android.device.business.GwBusiness;
import com.tuya.smart.android.device.config.MqttConfig;
import com.tuya.smart.android.device.utils.DevUtil;
import com.tuya.smart.android.hardware.TuyaSmartHardwareManager;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.android.mvp.model.BaseModel;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DevModel extends BaseModel implements IDevModel {
    public static final String TAG = "DevModelggg";
    /**
     * Error code reported when a command fails DevUtil.checkCommond validation.
     */
    public static final String ERROR_DP = "1001";
    private final String mGwId;
    private String mDevId;
    /**
     * Shared by every network request of this model; onDestroy cancels all its pending calls.
     */
    private GwBusiness mGwBusiness;
    private ICloudControlModel mControlModel;

    public DevModel(Context context, String gwId, String devId) {
        // This constructor passes a null handler to the base model; otherwise both constructors
        // build the same helpers.
        super(context, null);
        this.mDevId = devId;
        this.mGwId = gwId;
        mGwBusiness = new GwBusiness();
        mControlModel = new CloudControlModel(context);
    }

    public DevModel(Context context, String gwId, String devId, SafeHandler mHandler) {
        super(context, mHandler);
        this.mGwId = gwId;
        this.mDevId = devId;
        mGwBusiness = new GwBusiness();
        mControlModel = new CloudControlModel(context);
    }

    @Override
    public void onDestroy() {
        mGwBusiness.cancelAll();
    }

    @Override
    public void renameGw(String gwId, String gwName, final IControlCallback controlCallback) {
        mGwBusiness.renameGW(gwId, gwName, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                controlCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                // A successful response with a false result is still reported as an error, with
                // null code and message.
                if (bizResult) {
                    controlCallback.onSuccess();
                } else {
                    controlCallback.onError(null, null);
                }
            }
        });
    }

    @Override
    public void send(String commond, final IControlCallback controlCallback) {
        // Parsed into a LinkedHashMap so the dp order of the JSON command is kept when it is
        // validated and sent.
        LinkedHashMap<String, Object> dpMap = JSONObject.parseObject(commond, new TypeReference<LinkedHashMap<String, Object>>() {
        });
        if (!DevUtil.checkCommond(mGwId, mDevId, dpMap)) {
            controlCallback.onError(ERROR_DP, null);
            return;
        }

        // Runs before the gateway lookup, so the hardware layer is checked for every validated
        // command, even ones that end up going to the cloud.
        TuyaSmartHardwareManager.getInstance().checkServiceAndStart();

        final GwWrapperBean gw = TuyaSmartDevice.getInstance().getGw(mGwId);
        // Local control wins only when controlDevice returns true; a false return falls through to
        // the cloud paths rather than failing, and success is reported as soon as the hardware
        // call accepts the command.
        if (gw != null && gw.isIntranetControl() && controlDevice(gw, dpMap)) {
            L.d(TAG, "hardware control");
            controlCallback.onSuccess();
            return;
        }
        if (gw != null && gw.isCloudOnline()) {
            // Example: a gateway pv that passes the check against MqttConfig.PV goes to sendByMqtt
            // with the parsed map; one that fails goes to sendByCloud with the original command
            // string.
            if (TuyaUtil.checkPvVersion(gw.getGwBean().getPv(), MqttConfig.PV)) {
                sendByMqtt(dpMap, gw, controlCallback);
            } else {
                sendByCloud(commond, controlCallback);
            }
        } else {
            controlCallback.onError("GW_OFFLINE", null);
        }

    }

    private void sendByMqtt(Map<String, Object> dpMap, GwWrapperBean gwWrapperBean, IControlCallback callback) {
        // The protocol version and local key come from the cached gateway bean so
        // CloudControlModel can encrypt and sign with them.
        mControlModel.control(mGwId, mDevId, gwWrapperBean.getGwBean().getPv(), gwWrapperBean.getGwBean().getLocalKey(), dpMap, callback);
    }

    private void sendByCloud(String commond, final IControlCallback controlCallback) {
        L.d(TAG, "network control");
        DpPublish dpPublish = new DpPublish();
        dpPublish.setGwId(mGwId);
        dpPublish.setDevId(mDevId);
        dpPublish.setDps(commond);
        mGwBusiness.send(dpPublish, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                L.d(TAG, "server control failure");
                // A GW_OFFLINE error also triggers a fresh gateway query so the cached online
                // state can catch up; the error is passed to the caller either way.
                if (bizResponse.getErrorCode().equals("GW_OFFLINE")) {
                    TuyaSmartDevice.getInstance().queryGw(mGwId);
                }
                controlCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                L.d(TAG, "server control success");
                controlCallback.onSuccess();
            }
        });
    }

    @Override
    public void removeDevice(final IControlCallback controlCallback) {
        // Resets the whole gateway this model was built for; the callback may be null.
        mGwBusiness.resetGW(mGwId, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (controlCallback != null)
                    controlCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (controlCallback != null)
                    controlCallback.onSuccess();
            }
        });
    }

    @Override
    public void getDp(String dpId, final IControlCallback callback) {
        HashMap<String, Object> dpMap = new HashMap<String, Object>();
        // A dp id mapped to null asks for that dp's value; it takes the same intranet, MQTT, cloud
        // order as send, but skips command validation and the hardware service check.
        dpMap.put(dpId, null);
        final GwWrapperBean gw = TuyaSmartDevice.getInstance().getGw(mGwId);
        if (gw != null && gw.isIntranetControl() && controlDevice(gw, dpMap)) {
            callback.onSuccess();
            return;
        }
        if (gw != null && gw.isCloudOnline()) {
            if (TuyaUtil.checkPvVersion(gw.getGwBean().getPv(), MqttConfig.PV)) {
                sendByMqtt(dpMap, gw, callback);
            } else {
                // WriteMapNullValue keeps the null entry, so dpId "1" is sent as {"1":null}
                // instead of an empty object.
                sendByCloud(JSONObject.toJSONString(dpMap, SerializerFeature.WriteMapNullValue), callback);
            }
        } else {
            callback.onError("GW_OFFLINE", null);
        }
    }

    /**
     * 底层控制设备
     */
    public boolean controlDevice(GwWrapperBean gw, HashMap<String, Object> dpMap) {
        String localKey = null;
        // The local key is passed only for encrypting gateways; other gateways get a null key.
        if (gw.isEncrypt())
            localKey = gw.getGwBean().getLocalKey();
        return TuyaSmartHardwareManager.getInstance().control(mGwId, mDevId, localKey, dpMap);
    }


    public void queryDps(IControlCallback controlCallback) {
        //提供回调，支持局域网用户的同步云端
        GwWrapperBean gw = TuyaSmartDevice.getInstance().getGw(mGwId);
        // When the intranet query is not possible or not accepted, a cloud refresh of the dps is
        // started instead; either way the callback reports success right away, without waiting for
        // data.
        if (gw != null && gw.isIntranetControl() && TuyaSmartHardwareManager.getInstance().queryDp(mDevId)) {
            controlCallback.onSuccess();
        } else {

            TuyaSmartDevice.getInstance().updateDpFromCloud(mGwId, mDevId);
            controlCallback.onSuccess();
        }
    }

    @Override
    public boolean isIntranetControl() {
        GwWrapperBean gw = TuyaSmartDevice.getInstance().getGw(mGwId);
        return gw != null && gw.isIntranetControl();
    }

    /**
     * 局域网控制，仅在数据错误时回调
     */
    @Override
    public boolean intranetControl(String DPS, IControlCallback iControlCallback) {
        boolean result = false;
        LinkedHashMap<String, Object> dpMap = JSONObject.parseObject(DPS, new TypeReference<LinkedHashMap<String, Object>>() {
        });
        // Only the data-error case reaches the callback; a missing gateway or a refused hardware
        // call just returns false, leaving the caller to pick another path.
        if (DevUtil.checkCommond(mGwId, mDevId, dpMap)) {
            GwWrapperBean gw = TuyaSmartDevice.getInstance().getGw(mGwId);
            if (gw != null)
                result = controlDevice(gw, dpMap);
        } else {
            iControlCallback.onError(mContext.getString(R.string.control_data_error_code),
                    mContext.getString(R.string.control_data_error));
        }
        return result;
    }

    /**
     * 获取单个设备属性
     */
    @Override
    public void getDeviceProperty(String gwId, String devId, final IPropertyCallback<Map> iPropertyCallback) {
        mGwBusiness.getDeviceProperty(gwId, devId, new Business.ResultListener<Map>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Map bizResult, String apiName) {
                iPropertyCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Map bizResult, String apiName) {
                // The server's map is handed to the caller unchanged; no cache is kept here.
                iPropertyCallback.onSuccess(bizResult);
            }
        });
    }

    /**
     * 保存单个设备属性
     */
    @Override
    public void saveDeviceProperty(String gwId, String devId, String code, String value, final IControlCallback iControlCallback) {
        mGwBusiness.saveDeviceProperty(gwId, devId, code, value, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                iControlCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {

                iControlCallback.onSuccess();
            }
        });
    }
}
