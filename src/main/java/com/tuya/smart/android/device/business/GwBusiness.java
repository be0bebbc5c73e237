/*
 * Wraps each gateway and device cloud API listed above in one method that builds an ApiParams with
 * session required and hands it to the Business async helpers. Each call goes through params,
 * which turns its trailing arguments into POST key/value pairs; lists are sent as JSON array text.
 * Results come back to the given ResultListener, parsed as one object, an ArrayList or a map of
 * the named bean class, while the two report calls pass null in place of a listener. The class
 * keeps no state of its own.
 */
package com.tuya.smart.android.device.business;

import com.alibaba.fastjson.JSONArray;
import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.android.device.api.request.DpPublish;
import com.tuya.smart.android.device.api.request.Location;
import com.tuya.smart.android.device.api.response.DevResp;
import com.tuya.smart.android.device.api.response.DpResp;
import com.tuya.smart.android.device.api.response.GwDevResp;
import com.tuya.smart.android.device.bean.ActiveTokenBean;
import com.tuya.smart.android.device.bean.DevLocationBean;
import com.tuya.smart.android.device.bean.DeviceInfoBean;
import com.tuya.smart.android.device.bean.GwBindResultBean;
import com.tuya.smart.android.device.bean.HardwareUpgradeBean;
import com.tuya.smart.android.device.bean.UpgradeInfoBean;
import com.tuya.smart.android.location.LocationStorage;
import com.tuya.smart.android.location.bean.LocationBean;
import com.tuya.smart.android.network.ApiParams;
import com.tuya.smart.android.network.Business;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// APIs (all with session): s.m.gw.dev.list, s.m.gw.dev.get, s.m.dev.get, s.m.dev.dp.get, s.m.gw.location.update, s.m.gw.rename, s.m.dev.dp.publish, s.m.gw.reset, s.m.dev.property.get, s.m.dev.property.save, s.m.upgrade.info (1.0, 2.0), s.m.upgrade.confirm (1.0, 2.0), s.m.gw.upgrade.confirm, s.m.product.info.list, s.m.gw.info.list, s.m.gw.info, s.m.gw.token.get, s.m.gw.bind, s.m.gw.list.by.token, s.m.dev.location.list, s.m.dev.location.report
public class GwBusiness extends Business {
    /**
     * Each constant is an API name sent to the cloud; changing one points its method at a
     * different endpoint.
     */
    private static final String API_GW_DEV_LIST = "s.m.gw.dev.list";

    private static final String API_GW_DEV_GET = "s.m.gw.dev.get";

    private static final String API_DEV_GET = "s.m.dev.get";

    private static final String API_DEV_DP_GET = "s.m.dev.dp.get";

    private static final String API_GW_LOCATION_UPDATE = "s.m.gw.location.update"; //网关定位

    private static final String API_GW_RENAME = "s.m.gw.rename";

    private static final String API_DEV_DP_PUBLISH = "s.m.dev.dp.publish";

    private static final String API_GW_RESET = "s.m.gw.reset";

    private static final String API_DEV_PROPERTY_GET = "s.m.dev.property.get";

    private static final String API_DEV_PROPERTY_SAVE = "s.m.dev.property.save";

    /**
     * Used at version 1.0 by getUpgradeInfo and 2.0 by getUpgradeInfo2, which parse the reply into
     * UpgradeInfoBean and HardwareUpgradeBean respectively.
     */
    private static final String API_UPGRADE_INFO = "s.m.upgrade.info";

    /**
     * Version 1.0 serves confirmUpgrade, 2.0 serves confirmDeviceUpgrade.
     */
    private static final String API_UPGRADE_CONFIRM = "s.m.upgrade.confirm";

    private static final String API_GW_UPGRADE_CONFIRM = "s.m.gw.upgrade.confirm";

    private static final String API_PRODUCT_INFO_LIST = "s.m.product.info.list";

    private static final String API_GW_INFO_LIST = "s.m.gw.info.list";

    private static final String API_GW_INFO = "s.m.gw.info";

    private static final String API_GW_TOKEN_GET = "s.m.gw.token.get"; //配网token

    private static final String API_GW_BIND = "s.m.gw.bind";

    private static final String API_GW_LIST_BY_TOKEN = "s.m.gw.list.by.token";

    private static final String API_DEV_LOCATION_LIST = "s.m.dev.location.list";

    private static final String API_DEV_LOCATION_REPORT = "s.m.dev.location.report";

    /**
     * Builds the request for one API: session is always required, then keyValues are read in pairs
     * as key then value, so params(api, "1.0", "gwId", "g1", "devId", "d1") posts gwId=g1 and
     * devId=d1.
     */
    private static ApiParams params(String api, String version, String... keyValues) {
        ApiParams apiParams = new ApiParams(api, version);
        apiParams.setSessionRequire(true);
        // keyValues must have even length: with an odd count, keyValues[i + 1] throws
        // ArrayIndexOutOfBoundsException on the last key. Values go to putPostData as given.
        for (int i = 0; i < keyValues.length; i += 2) {
            apiParams.putPostData(keyValues[i], keyValues[i + 1]);
        }
        return apiParams;
    }

    /**
     * 用户的全部网关及其设备
     */
    public void queryGwDevList(ResultListener<ArrayList<GwDevResp>> listener) {
        // No post data beyond the session; the reply is parsed as a JSON array of GwDevResp.
        asyncArrayList(params(API_GW_DEV_LIST, "1.0"), GwDevResp.class, listener);
    }

    /**
     * 单个网关，结果为只含一项的列表
     */
    public void getGwDevByGwId(String gwId, ResultListener<ArrayList<GwDevResp>> listener) {
        // Reuses the list parser of queryGwDevList, so callers read the item at index 0.
        asyncArrayList(params(API_GW_DEV_GET, "1.0", "gwId", gwId), GwDevResp.class, listener);
    }

    public void getDev(String gwId, String devId, ResultListener<DevResp> listener) {
        asyncRequest(params(API_DEV_GET, "1.0", "gwId", gwId, "devId", devId), DevResp.class, listener);
    }

    public void queryDp(String gwId, String devId, ResultListener<DpResp> listener) {
        asyncRequest(params(API_DEV_DP_GET, "1.0", "gwId", gwId, "devId", devId), DpResp.class, listener);
    }

    /**
     * 上报手机保存的位置作为网关位置，结果不回调
     */
    public void gwLocationUpdate(String gwId) {
        // lon and lat are posted as String.valueOf of the stored doubles, so 120.5 is sent as
        // "120.5".
        LocationBean location = LocationStorage.getInstance(TuyaSmartSdk.getContext()).getLocation();
        asyncRequest(params(API_GW_LOCATION_UPDATE, "1.0", "gwId", gwId, "lon", String.valueOf(location.getLon()),
                "lat", String.valueOf(location.getLat())), Boolean.class, null);
    }

    public void renameGW(String gwId, String name, ResultListener<Boolean> listener) {
        asyncRequest(params(API_GW_RENAME, "1.0", "gwId", gwId, "name", name), Boolean.class, listener);
    }

    /**
     * 通过云端下发命令，dps为JSON文本
     */
    public void send(DpPublish dp, ResultListener<Boolean> listener) {
        // gwId and devId are taken from the DpPublish; dps is posted unchanged, so it must already
        // be JSON text.
        asyncRequest(params(API_DEV_DP_PUBLISH, "1.0", "gwId", dp.getGwId(), "devId", dp.getDevId(), "dps", dp.getDps()),
                Boolean.class, listener);
    }

    public void resetGW(String gwId, ResultListener<Boolean> listener) {
        asyncRequest(params(API_GW_RESET, "1.0", "gwId", gwId), Boolean.class, listener);
    }

    public void getDeviceProperty(String gwId, String devId, ResultListener<Map> listener) {
        // Raw Map, so property values come back untyped and callers must cast them.
        asyncRequest(params(API_DEV_PROPERTY_GET, "1.0", "gwId", gwId, "devId", devId), Map.class, listener);
    }

    public void saveDeviceProperty(String gwId, String devId, String code, String value, ResultListener<Boolean> listener) {
        // Saves a single code/value pair for the device per call.
        asyncRequest(params(API_DEV_PROPERTY_SAVE, "1.0", "gwId", gwId, "devId", devId, "code", code, "value", value),
                Boolean.class, listener);
    }

    public void getUpgradeInfo(String gwId, String devId, ResultListener<UpgradeInfoBean> listener) {
        asyncRequest(params(API_UPGRADE_INFO, "1.0", "gwId", gwId, "devId", devId), UpgradeInfoBean.class, listener);
    }

    public void getUpgradeInfo2(String gwId, String devId, ResultListener<HardwareUpgradeBean> listener) {
        // Same API as getUpgradeInfo at version 2.0; the reply holds separate dev and gw parts.
        asyncRequest(params(API_UPGRADE_INFO, "2.0", "gwId", gwId, "devId", devId), HardwareUpgradeBean.class, listener);
    }

    public void confirmUpgrade(String gwId, String devId, ResultListener<Boolean> listener) {
        asyncRequest(params(API_UPGRADE_CONFIRM, "1.0", "gwId", gwId, "devId", devId), Boolean.class, listener);
    }

    public void confirmDeviceUpgrade(String gwId, String devId, ResultListener<Boolean> listener) {
        // Version 2.0 of the API that confirmUpgrade calls at 1.0.
        asyncRequest(params(API_UPGRADE_CONFIRM, "2.0", "gwId", gwId, "devId", devId), Boolean.class, listener);
    }

    public void confirmGWUpgrade(String gwId, ResultListener<Boolean> listener) {
        // Confirms for the gateway only, so no devId is posted.
        asyncRequest(params(API_GW_UPGRADE_CONFIRM, "1.0", "gwId", gwId), Boolean.class, listener);
    }

    /**
     * 产品信息，结果以产品key为键
     */
    public void getDeviceInfo(ArrayList<String> productKeys, ResultListener<Map<String, DeviceInfoBean>> listener) {
        // The key list is posted as JSON array text, e.g. ["k1","k2"], and asyncHashMap parses the
        // reply object into DeviceInfoBean values.
        asyncHashMap(params(API_PRODUCT_INFO_LIST, "1.0", "productKeys", JSONArray.toJSONString(productKeys)),
                DeviceInfoBean.class, listener);
    }

    public void viewGWInformation(ArrayList<String> gwIds, ResultListener<ArrayList<GwDevResp>> listener) {
        // This overload sends all ids as one JSON array in gwIds and gets a list back; the String
        // overload below fetches one gateway from s.m.gw.info.
        asyncArrayList(params(API_GW_INFO_LIST, "1.0", "gwIds", JSONArray.toJSONString(gwIds)), GwDevResp.class, listener);
    }

    public void viewGWInformation(String gwId, ResultListener<GwDevResp> listener) {
        asyncRequest(params(API_GW_INFO, "1.0", "gwId", gwId), GwDevResp.class, listener);
    }

    public void getGWConfigToken(ResultListener<ActiveTokenBean> listener) {
        // Only the session identifies the caller; no post data is sent.
        asyncRequest(params(API_GW_TOKEN_GET, "1.0"), ActiveTokenBean.class, listener);
    }

    /**
     * 绑定网关，结果只列出绑定失败的网关
     */
    public void bindGWByGwIds(ArrayList<String> gwIds, ResultListener<ArrayList<GwBindResultBean>> listener) {
        // An empty result list means every listed gateway bound.
        asyncArrayList(params(API_GW_BIND, "1.0", "gwIds", JSONArray.toJSONString(gwIds)), GwBindResultBean.class, listener);
    }

    /**
     * 用该token激活的网关
     */
    public void getGWListByToken(String token, ResultListener<ArrayList<GwDevResp>> listener) {
        asyncArrayList(params(API_GW_LIST_BY_TOKEN, "1.0", "token", token), GwDevResp.class, listener);
    }

    public void queryDevLocation(ResultListener<ArrayList<DevLocationBean>> listener) {
        // Each item is a DevLocationBean carrying the device's distance band and status.
        asyncArrayList(params(API_DEV_LOCATION_LIST, "1.0"), DevLocationBean.class, listener);
    }

    /**
     * 上报设备距离，结果不回调
     */
    public void reportDevLocation(List<Location> list) {
        // The items are serialised with fastjson as one JSON array under locations; an empty list
        // posts [].
        asyncRequest(params(API_DEV_LOCATION_REPORT, "1.0", "locations", JSONArray.toJSONString(list)), Boolean.class, null);
    }
}
