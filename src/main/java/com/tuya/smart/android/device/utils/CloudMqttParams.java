package com.tuya.smart.android.device.utils;

import com.tuya.smart.android.device.bean.PublishBean;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Signature of the smart/mb/* MQTT messages (app and gateway compute it the same way):
 * sign = lower-case hex SHA-256 of the UTF-8 bytes of
 * "data=" + data + "&gwId=" + gwId + "&protocol=" + protocol + "&pv=" + pv + "&t=" + t + "&key=" + localKey,
 * where data is the text as sent (already encrypted) and null is written as "".
 */
public class CloudMqttParams {
    public static String generateSignature(PublishBean bean, String localKey) {
        String text = "data=" + str(bean.getData()) + "&gwId=" + str(bean.getGwId()) + "&protocol=" + bean.getProtocol()
                + "&pv=" + str(bean.getPv()) + "&t=" + bean.getT() + "&key=" + str(localKey);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }
}
