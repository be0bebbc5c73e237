/*
 * Builds publish beans and runs AES over their data field using the local key's bytes. Encrypt and
 * decrypt change the given bean in place and return it. A null or empty key skips the cipher and
 * returns the bean as is, while null is returned only when the cipher throws.
 */
package com.tuya.smart.android.device.utils;

import android.text.TextUtils;

import com.tuya.smart.android.common.utils.AESUtil;
import com.tuya.smart.android.device.bean.PublishBean;

public class PublishMapper {
    public static PublishBean buildPublishBean(String gwId, long t, String pv, int protocol, String data) {
        PublishBean publishBean = new PublishBean();
        publishBean.setPv(pv);
        publishBean.setT(t);
        publishBean.setGwId(gwId);
        publishBean.setProtocol(protocol);
        publishBean.setData(data);
        return publishBean;
    }

    /**
     * null when encryption fails, so that the plain data is never published.
     */
    public static PublishBean encryptPublishWithLocalKey(PublishBean publishBean, String localKey) {
        String data = publishBean.getData();

        if (!TextUtils.isEmpty(localKey)) {
            AESUtil aesUtil = new AESUtil();
            aesUtil.setALGO("AES");
            // The key bytes come from getBytes() in the platform default charset, so the key's
            // length in bytes follows from the string's characters.
            aesUtil.setKeyValue(localKey.getBytes());
            try {
                // The result overwrites the data on the same bean, so the caller's object holds
                // the cipher text afterwards.
                publishBean.setData(aesUtil.encrypt(data));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return publishBean;
    }

    /**
     * null when decryption fails, so that the cipher text is never taken for the data.
     */
    public static PublishBean decryptPublishWithLocalKey(PublishBean publishBean, String localKey) {
        String data = publishBean.getData();

        if (!TextUtils.isEmpty(localKey)) {
            AESUtil aesUtil = new AESUtil();
            aesUtil.setALGO("AES");
            aesUtil.setKeyValue(localKey.getBytes());
            try {
                // Decryption replaces the data on the same bean; if it throws, the data is left
                // untouched but null is returned.
                publishBean.setData(aesUtil.decrypt(data));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return publishBean;
    }
}
