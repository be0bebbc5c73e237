/*
 * Builds the MQTT user topic and credentials for non-SDK mode from the session, uid and ecode of
 * the logged-in user.
 */
package com.tuya.smart.android.device.model;

import com.tuya.smart.android.common.utils.MD5Util;
import com.tuya.smart.android.user.TuyaSmartUserManager;

public class TuyaMqttManager implements IMqttManager {

    @Override
    public String getUserTopic() {
        return "smart/mb/" + TuyaSmartUserManager.getInstance().getUser().getUid();
    }

    @Override
    public String getUsername() {
        return TuyaSmartUserManager.getInstance().getSession();
    }

    @Override
    public String getPassword() {
        // Requires the hash to be at least 24 characters long, and takes characters 8 through 23.
        return MD5Util.md5AsBase64(TuyaSmartUserManager.getInstance().getUser().getEcode()).substring(8, 24);
    }
}
