/*
 * Runs the cloud side of gateway binding: fetching an activation token, listing gateways for a
 * token, binding gateways by id, querying gateway details and resolving a product key to device
 * info. Each request goes through one GwBusiness and reports back only through resultSuccess or
 * resultError with the WHAT_ code for that operation, so callers read outcomes from those codes
 * rather than from return values. Device info is cached in preferences as a JSON list keyed by
 * product id, so a product key is fetched from the server only while it is missing from that
 * cache.
 */
package com.tuya.smart.android.device.model;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.device.api.response.GwDevResp;
import com.tuya.smart.android.device.bean.ActiveTokenBean;
import com.tuya.smart.android.device.bean.DeviceInfoBean;
import com.tuya.smart.android.device.bean.GWDevInfoWrapper;
import com.tuya.smart.android.device.bean.GwBindResultBean;
import com.tuya.smart.android.device.business.GwBusiness;
import com.tuya.smart.android.device.utils.PreferencesUtil;
import com.tuya.smart.android.mvp.model.BaseModel;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;

import java.util.ArrayList;
import java.util.Map;

public class ECBindModel extends BaseModel implements IECBindModel {

    /**
     * Preferences key whose value is a JSON array of DeviceInfoBean objects, grown by
     * getDeviceInfo.
     */
    public static final String PRODUCTKEY_DEVICE_INFO_CACHE = "productkey_device_info_cache";

    /**
     * Message codes for the result callbacks; all ten values are distinct, and each operation has
     * its own failure and success pair.
     */
    public static final int WHAT_CONFIG_GW_FAILURE = 0;
    public static final int WHAT_CONFIG_GW_SUCCESS = 1;

    public static final int WHAT_CONFIG_GET_GW_INFO_FAILURE = 2;
    public static final int WHAT_CONFIG_GET_GW_INFO_SUCCESS = 3;

    public static final int WHAT_GET_GW_TOKEN_FAILURE = 5;
    public static final int WHAT_GET_GW_TOKEN_SUCCESS = 4;

    public static final int WHAT_BIND_GW_BY_GWIDS_FAILURE = 6;
    public static final int WHAT_BIND_GW_BY_GWIDS_SUCCESS = 7;

    public static final int WHAT_GET_GW_LIST_BY_TOKEN_FAILURE = 8;
    public static final int WHAT_GET_GW_LIST_BY_TOKEN_SUCCESS = 9;

    private GwBusiness mGwBusiness;

    public ECBindModel(Context context, SafeHandler mHandler) {
        super(context, mHandler);
        mGwBusiness = new GwBusiness();
    }

    @Override
    public void onDestroy() {
        mGwBusiness.onDestroy();
    }

    @Override
    public void getDeviceInfo(final String productKey, final String gwId) {
        // The single-key list is only used for the server request.
        ArrayList<String> productKeys = new ArrayList<>();
        productKeys.add(productKey);
        // An empty or absent cache starts an empty list, which the server branch appends to and
        // writes back.
        String cache = PreferencesUtil.getString(PRODUCTKEY_DEVICE_INFO_CACHE);
        final ArrayList<DeviceInfoBean> list;
        if (!TextUtils.isEmpty(cache)) {
            // The parsed list is cast to ArrayList so the server callback can add to it and
            // rewrite the cache.
            list = (ArrayList<DeviceInfoBean>) JSONObject.parseArray(cache, DeviceInfoBean.class);
        } else {
            list = new ArrayList<>();
        }
        DeviceInfoBean deviceInfoBean = getDeviceInfoBean(productKey, list);
        // Cache hit: success is reported synchronously, before getDeviceInfo returns, with the
        // gateway id attached.
        if (deviceInfoBean != null) {
            GWDevInfoWrapper ecDevInfoWrapper = new GWDevInfoWrapper();
            ecDevInfoWrapper.setGwId(gwId);
            ecDevInfoWrapper.setDeviceInfoBean(deviceInfoBean);
            resultSuccess(WHAT_CONFIG_GET_GW_INFO_SUCCESS, ecDevInfoWrapper);
        } else {
            mGwBusiness.getDeviceInfo(productKeys, new Business.ResultListener<Map<String, DeviceInfoBean>>() {
                @Override
                public void onFailure(BusinessResponse bizResponse, Map<String, DeviceInfoBean> bizResult, String apiName) {
                    resultError(WHAT_CONFIG_GET_GW_INFO_FAILURE, bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }

                @Override
                public void onSuccess(BusinessResponse bizResponse, Map<String, DeviceInfoBean> bizResult, String apiName) {
                    // The response map is keyed by product key; a missing entry is reported as a
                    // failure with the response's error code and message, and nothing is cached.
                    DeviceInfoBean deviceInfoBean = bizResult.get(productKey);
                    if (deviceInfoBean != null) {
                        list.add(deviceInfoBean);
                        // The whole list, old entries plus the new one, replaces the stored cache
                        // string.
                        PreferencesUtil.set(PRODUCTKEY_DEVICE_INFO_CACHE, JSONObject.toJSONString(list));
                        GWDevInfoWrapper ecDevInfoWrapper = new GWDevInfoWrapper();
                        ecDevInfoWrapper.setGwId(gwId);
                        ecDevInfoWrapper.setDeviceInfoBean(deviceInfoBean);
                        resultSuccess(WHAT_CONFIG_GET_GW_INFO_SUCCESS, ecDevInfoWrapper);
                    } else {
                        resultError(WHAT_CONFIG_GET_GW_INFO_FAILURE, bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                    }
                }
            });
        }
    }

    private DeviceInfoBean getDeviceInfoBean(String productKey, ArrayList<DeviceInfoBean> list) {
        // Linear search by id; the first match wins, and null means the product key is not cached.
        DeviceInfoBean deviceInfoBean=null;
        for (DeviceInfoBean bean : list) {
            if (productKey.equals(bean.getId())) {
                deviceInfoBean = bean;
                break;
            }
        }
        return deviceInfoBean;
    }

    @Override
    public void queryGwDevById(ArrayList<String> gwIds) {
        L.d("ggg", "queryGwDevById");
        mGwBusiness.viewGWInformation(gwIds, new Business.ResultListener<ArrayList<GwDevResp>>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, ArrayList<GwDevResp> bizResult, String apiName) {
                resultError(WHAT_CONFIG_GW_FAILURE, bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, ArrayList<GwDevResp> bizResult, String apiName) {
                // The server's gateway list goes to the caller unchanged.
                resultSuccess(WHAT_CONFIG_GW_SUCCESS, bizResult);
            }
        });
    }

    @Override
    public void getGwActiveToken() {
        // The token is delivered with WHAT_GET_GW_TOKEN_SUCCESS (4); the failure code is 5.
        mGwBusiness.getGWConfigToken(new Business.ResultListener<ActiveTokenBean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, ActiveTokenBean bizResult, String apiName) {
                resultError(WHAT_GET_GW_TOKEN_FAILURE, bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, ActiveTokenBean bizResult, String apiName) {
                resultSuccess(WHAT_GET_GW_TOKEN_SUCCESS, bizResult);
            }
        });
    }

    @Override
    public void bindGWByGwIds(final ArrayList<String> gwIds) {
        mGwBusiness.bindGWByGwIds(gwIds, new Business.ResultListener<ArrayList<GwBindResultBean>>() {
                    @Override
                    public void onFailure(BusinessResponse bizResponse, ArrayList<GwBindResultBean> bizResult, String apiName) {
                        resultError(WHAT_BIND_GW_BY_GWIDS_FAILURE, bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                    }

                    @Override
                    public void onSuccess(BusinessResponse bizResponse, ArrayList<GwBindResultBean> bizResult, String apiName) {
                        // A null result is treated as no failures, so every requested id counts as
                        // bound.
                        if (bizResult == null) {
                            bizResult = new ArrayList<>();
                        }
                        ArrayList<String> list = new ArrayList<>();
                        boolean isSuccess;
                        // Each requested id that appears in the result list is treated as failed
                        // and left out. Example: gwIds [A, B, C] with a result naming only B
                        // yields [A, C].
                        for (String gwId : gwIds) {
                            isSuccess = true;
                            for (GwBindResultBean gwBindResultBean : bizResult) {
                                if (gwBindResultBean.getGwId().equals(gwId)) {
                                    isSuccess = false;
                                    break;
                                }
                            }
                            if (isSuccess) {
                                list.add(gwId);
                            }
                        }
                        // Success carries only the ids that bound, which may be empty even though
                        // the call itself succeeded.
                        resultSuccess(WHAT_BIND_GW_BY_GWIDS_SUCCESS, list);
                    }
                }
        );
    }

    @Override
    public void getGWListByToken(String activeToken) {
        mGwBusiness.getGWListByToken(activeToken, new Business.ResultListener<ArrayList<GwDevResp>>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, ArrayList<GwDevResp> bizResult, String apiName) {
                resultError(WHAT_GET_GW_LIST_BY_TOKEN_FAILURE, bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, ArrayList<GwDevResp> bizResult, String apiName) {
                // A null list becomes empty so the receiver always gets a non-null list.
                if (bizResult == null) {
                    bizResult = new ArrayList<>();
                }
                resultSuccess(WHAT_GET_GW_LIST_BY_TOKEN_SUCCESS, bizResult);
            }
        });
    }
}
