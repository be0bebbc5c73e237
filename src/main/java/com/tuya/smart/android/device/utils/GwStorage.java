/*
 * Keeps gateway responses as one JSON array string under a single key in a shared-preferences
 * file, reached through a lazily created singleton bound to the SDK context. addGwDev reads the
 * stored list, replaces or appends by gateway id, and writes the whole list back; clear removes
 * the key.
 */
package com.tuya.smart.android.device.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.android.device.api.response.GwDevResp;

import java.util.ArrayList;
import java.util.List;

public class GwStorage {
    private SharedPreferences mSharedPref;
    private static final String SHARED_NAME = "gw_storage";
    private static GwStorage mGwStorage;
    private static final String GW_DEV = "gw_dev";

    private GwStorage(Context ctx) {
        mSharedPref = ctx.getSharedPreferences(SHARED_NAME, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized GwStorage getInstance() {
        if (mGwStorage == null) {
            mGwStorage = new GwStorage(TuyaSmartSdk.getContext());
        }
        return mGwStorage;
    }

    public List<GwDevResp> queryGwDev() {
        List<GwDevResp> list = new ArrayList<>();
        // A missing key yields null here, and the empty list is returned.
        String localGwDev = mSharedPref.getString(GW_DEV, null);
        if (localGwDev != null) {
            list = JSONObject.parseArray(localGwDev, GwDevResp.class);
        }
        return list;
    }

    public void setGwDev(List<GwDevResp> data) {
        mSharedPref.edit().putString(GW_DEV, JSONObject.toJSONString(data)).commit();
    }

    public void addGwDev(GwDevResp data) {
        boolean exists = false;
        //网关现有的列表
        List<GwDevResp> gwDevResps = queryGwDev();
        // There is no break, so every stored entry whose gwId matches is replaced; the stored id's
        // equals is called, so stored entries need non-null ids.
        for (int i = 0; i < gwDevResps.size(); i++) {
            if (gwDevResps.get(i).getGwId().equals(data.getGwId())) {

                gwDevResps.set(i, data);
                exists = true;
            }
        }
        if (!exists) {
            //网关新添加
            gwDevResps.add(data);
        }
        // For stored [A, B], adding B' writes [A, B'], while adding C writes [A, B, C].
        setGwDev(gwDevResps);
    }

    public void clear() {
        mSharedPref.edit().remove(GW_DEV).commit();
    }
}
