/*
 * Sends data-point commands to a device over MQTT: the command is wrapped with gateway and device
 * ids, packed into a publish envelope, encrypted and signed with the gateway's local key, then
 * serialised to JSON and published through the shared MqttModel. The remove methods drop MQTT
 * subscriptions for one id or many.
 */
package com.tuya.smart.android.device.model;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.device.bean.CloudControlBean;
import com.tuya.smart.android.device.bean.PublishBean;
import com.tuya.smart.android.device.utils.CloudMqttParams;
import com.tuya.smart.android.device.utils.PublishMapper;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.android.mvp.model.BaseModel;
import com.tuya.smart.android.network.util.TimeStampManager;

import java.util.Map;

public class CloudControlModel extends BaseModel implements ICloudControlModel {

    private final static String TAG = "CloudControlModel";

    public CloudControlModel(Context context, SafeHandler mHandler) {
        super(context, mHandler);
    }

    public CloudControlModel(Context context) {
        super(context);
    }

    /**
     * 通过mqtt控制设备，数据用localKey加密并签名
     */
    @Override
    public void control(String gwId, String devId, String pv, String localKey, Map<String, Object> dpMap, IControlCallback callback) {
        CloudControlBean cloudControlBean = new CloudControlBean();
        cloudControlBean.setDevId(devId);
        cloudControlBean.setGwId(gwId);
        cloudControlBean.setDps(dpMap);
        // The payload is serialised with WriteMapNullValue so dp entries whose value is null stay
        // in the JSON, e.g. a query {"1":null} keeps its key instead of becoming {}.
        PublishBean publishBean = PublishMapper.buildPublishBean(gwId, TimeStampManager.instance().getCurrentTimeStamp(),
                pv, 5, JSONObject.toJSONString(cloudControlBean, SerializerFeature.WriteMapNullValue));
        PublishBean data = PublishMapper.encryptPublishWithLocalKey(publishBean, localKey);
        // Encryption returns null on failure; the caller then gets ENCRYPT_ERROR and nothing is
        // published.
        if (data == null) {
            callback.onError("ENCRYPT_ERROR", null);
            return;
        }
        // Signing happens after encryption, so the signature is computed over the encrypted
        // envelope.
        data.setSign(CloudMqttParams.generateSignature(data, localKey));
        control(devId, data, callback);
    }

    @Override
    public void onDestroy() {
    }

    /***
     * mqtt control
     */
    private void control(String devId, Object dpObject, IControlCallback controlCallback) {
        // Published under the device id rather than the gateway id; the whole signed bean becomes
        // the message body.
        MqttModel.getInstance().publish(devId, JSONObject.toJSONString(dpObject), controlCallback);
    }

    @Override
    public void remove(String gwId) {
        MqttModel.getInstance().unSubscribleDev(gwId);
    }

    @Override
    public void remove(String[] devIds) {
        MqttModel.getInstance().unSubscribleDevs(devIds);
    }
}
