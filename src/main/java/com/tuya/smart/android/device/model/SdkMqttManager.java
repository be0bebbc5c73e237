/*
 * Builds the MQTT user topic and credentials for SDK mode from the logged-in user and the app id
 * or secret. The username is the partner identity, the app id, "_mb_", the session, and the last
 * 16 characters of md5AsBase64 applied to the md5AsBase64 of the app id joined with ecode; the
 * password applies the same recipe to the secret.
 */
package com.tuya.smart.android.device.model;

import com.tuya.smart.android.common.utils.MD5Util;
import com.tuya.smart.android.network.TuyaSmartNetWork;
import com.tuya.smart.android.user.TuyaSmartUserManager;
import com.tuya.smart.android.user.bean.User;

public class SdkMqttManager implements IMqttManager {

    @Override
    public String getUserTopic() {
        User user = TuyaSmartUserManager.getInstance().getUser();
        return user.getPartnerIdentity() + "/mb/" + user.getUid();
    }

    @Override
    public String getUsername() {


        String appkey = TuyaSmartNetWork.mAppId;
        User user = TuyaSmartUserManager.getInstance().getUser();
        String session = TuyaSmartUserManager.getInstance().getSession();
        String ecode = user.getEcode();

        String md5EcodeAppkey = MD5Util.md5AsBase64(MD5Util.md5AsBase64(appkey) + ecode);
        int ecodeLen = md5EcodeAppkey.length();

        return user.getPartnerIdentity() + "_" + appkey + "_mb_" + session + md5EcodeAppkey.substring(ecodeLen - 16, ecodeLen);
    }

    @Override
    public String getPassword() {

        String secret = TuyaSmartNetWork.mAppSecret;
        User user = TuyaSmartUserManager.getInstance().getUser();
        String ecode = user.getEcode();
        String password = MD5Util.md5AsBase64(MD5Util.md5AsBase64(secret) + ecode);
        int passwordLen = password.length();
        // Takes the middle 16 characters; for a 24-character hash, this is substring(4, 20).
        return password.substring((passwordLen >> 1) - (16 >> 1), (passwordLen >> 1) + (16 >> 1));
    }
}
