/*
 * Builds gateway requests for activation, access point setup, datapoint control and datapoint
 * query, and sends them through the ITransferModel given in the constructor. Each public method
 * fills a bean, and buildRequest serializes that bean to JSON with null fields kept and tags it
 * with the gateway id and frame type. The private control method then hands the HRequest over and
 * returns its boolean result. Only control requests are AES-encrypted, using the device's local
 * key.
 */
package com.tuya.smart.android.hardware.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tuya.smart.android.common.utils.AESUtil;
import com.tuya.smart.android.hardware.enums.FrameTypeEnum;
import com.tuya.smart.android.hardware.intranet.api.request.HRequest;
import com.tuya.smart.android.hardware.intranet.bean.APConfigBean;
import com.tuya.smart.android.hardware.intranet.bean.ActiveBean;
import com.tuya.smart.android.hardware.intranet.bean.ControlBean;
import com.tuya.smart.android.hardware.intranet.bean.DpQueryBean;
import com.tuya.smart.android.mvp.model.BaseModel;
import com.tuya.smart.android.user.TuyaSmartUserManager;

import java.util.Map;

public class ControlModel extends BaseModel implements IControlModel {

    private ITransferModel mGwTransferModel;

    public ControlModel(ITransferModel gwTransferModel) {
        super(null);
        mGwTransferModel = gwTransferModel;

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean active(String gwId, String apiUrl,String []mqttUrl) {
        ActiveBean activeBean = new ActiveBean();
        // This requires a logged-in user, since the result of getUser() is dereferenced for both
        // the uid and the ecode token.
        activeBean.setUid(TuyaSmartUserManager.getInstance().getUser().getUid());
        activeBean.setToken(TuyaSmartUserManager.getInstance().getUser().getEcode());
        activeBean.setHttpUrl(apiUrl);
        // mqttUrl must hold at least two entries: the first is sent as the main MQTT url and the
        // second as the backup.
        activeBean.setMqUrl(mqttUrl[0]);
        activeBean.setMqUrlBak(mqttUrl[1]);
        return control(buildRequest(gwId, FrameTypeEnum.ACTIVE, activeBean));
    }

    @Override
    public boolean configAp(String gwId, String ssid, String passwd) {
        APConfigBean apConfigBean = new APConfigBean();
        apConfigBean.setSsid(ssid);
        apConfigBean.setPasswd(passwd);
        HRequest hRequest = buildRequest(gwId, FrameTypeEnum.AP_CONFIG, apConfigBean);
        return control(hRequest);
    }

    @Override
    public boolean control(String gwId, String devId, String localKey, Map<String, Object> data) {
        ControlBean controlBean = new ControlBean();
        controlBean.setUid(TuyaSmartUserManager.getInstance().getUser().getUid());
        controlBean.setDevId(devId);
        controlBean.setDps(data);
        HRequest hRequest = encryptRequestWithLocalKey(buildRequest(gwId, FrameTypeEnum.CONTROL, controlBean), localKey);
        return control(hRequest);
    }

    @Override
    public boolean queryDp(String gwId, String devId) {
        DpQueryBean dpQueryBean = new DpQueryBean();
        dpQueryBean.setGwId(gwId);
        dpQueryBean.setDevId(devId);

        HRequest hRequest = buildRequest(gwId, FrameTypeEnum.DP_QUERY, dpQueryBean);

        return control(hRequest);
    }

    private HRequest buildRequest(String gwId, FrameTypeEnum frameTypeEnum, Object data) {
        HRequest hTuyaRequest = new HRequest();
        hTuyaRequest.setGwId(gwId);
        hTuyaRequest.setType(frameTypeEnum.type);
        hTuyaRequest.setData(JSONObject.toJSONString(data, SerializerFeature.WriteMapNullValue));
        return hTuyaRequest;
    }

    private HRequest encryptRequestWithLocalKey(HRequest request, String encryptKey) {
        String data = request.getData();
        // With a null or empty key, the request keeps its plain JSON data. If encryption throws,
        // the stack trace is printed and the data also stays unencrypted.
        if (!TextUtils.isEmpty(encryptKey)) {
            AESUtil aesUtil = new AESUtil();
            aesUtil.setALGO("AES");
            // The key bytes come from the key string in the platform default charset.
            aesUtil.setKeyValue(encryptKey.getBytes());
            try {
                String encryptData = aesUtil.encrypt(data);
                request.setData(encryptData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return request;
    }

    private boolean control(HRequest hTuyaRequest) {
        // Returns whatever the transfer model reports, with no retry or further check here.
        return mGwTransferModel.control(hTuyaRequest);
    }
}
