package com.tuya.smart.android.device.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A device's data, its live dp values and its schema keyed by dp id.
 */
public class DevWrapperBean {
    private DevBean devBean;
    private Map<String, Object> dps = new HashMap<>();
    private Map<String, SchemaBean> schemaMap = new HashMap<>();

    public DevBean getDevBean() {
        return devBean;
    }

    public void setDevBean(DevBean devBean) {
        this.devBean = devBean;
    }

    /**
     * The live map: updates are merged into it in place.
     */
    public Map<String, Object> getDps() {
        return dps;
    }

    public void setDps(Map<String, Object> dps) {
        this.dps = dps == null ? new HashMap<String, Object>() : dps;
    }

    public Map<String, SchemaBean> getSchemaMap() {
        return schemaMap;
    }

    /**
     * Parses the device's schema, a JSON array of {id, type, mode}; no schema gives an empty map.
     */
    public void buildSchema() {
        Map<String, SchemaBean> map = new HashMap<>();
        if (devBean != null && !TextUtils.isEmpty(devBean.getSchema())) {
            for (SchemaBean bean : JSONObject.parseArray(devBean.getSchema(), SchemaBean.class)) {
                map.put(bean.getId(), bean);
            }
        }
        schemaMap = map;
    }
}
