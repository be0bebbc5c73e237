package com.tuya.smart.android.device.utils;

import com.tuya.smart.android.device.TuyaSmartDevice;
import com.tuya.smart.android.device.bean.SchemaBean;

import java.util.Map;

public class DevUtil {
    /**
     * A command needs at least one dp. When the device's schema is known, every dp must be in it
     * with a value of its type (bool: Boolean, value: Number, others: String).
     */
    public static boolean checkCommond(String gwId, String devId, Map<String, Object> dps) {
        if (dps == null || dps.isEmpty()) {
            return false;
        }
        Map<String, SchemaBean> schema = TuyaSmartDevice.getInstance().getSchema(gwId, devId);
        if (schema == null || schema.isEmpty()) {
            return true;
        }
        for (Map.Entry<String, Object> dp : dps.entrySet()) {
            SchemaBean bean = schema.get(dp.getKey());
            if (bean == null) {
                return false;
            }
            Object value = dp.getValue();
            boolean ok = "bool".equals(bean.getType()) ? value instanceof Boolean
                    : "value".equals(bean.getType()) ? value instanceof Number : value instanceof String;
            if (!ok) {
                return false;
            }
        }
        return true;
    }
}
