/*
 * Declares gateway and device data access keyed by gateway and device ids. It covers cloud refresh
 * of a device or its data points, getters for gateways, devices, dp values and schemas, a gateway
 * check and a gateway list query.
 */
package com.tuya.smart.android.device.model;

import com.tuya.smart.android.device.bean.DevWrapperBean;
import com.tuya.smart.android.device.bean.GwWrapperBean;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.android.hardware.intranet.bean.HgwBean;

import java.util.Map;

public interface IGwModel {

    void updateDevFromCloud(String gwId, String devId);

    void updateDpFromCloud(String gwId, String devId);

    boolean checkGw(HgwBean gwBean);

    DevWrapperBean getDev(String gwId, String devId);

    /**
     * Returns a single data point value as a plain Object; getDps returns all of them as a map
     * keyed by dp id.
     */
    Object getDp(String gwId, String devId, String dpId);

    Map<String,Object> getDps(String gwId, String devId);

    GwWrapperBean getGw(String gwId);

    Map<String, SchemaBean> getSchema(String gwId, String devId);

    void queryGwList();

}
