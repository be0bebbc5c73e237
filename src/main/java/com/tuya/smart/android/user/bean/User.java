/*
 * Holds the account fields as plain strings, each with a getter and a setter that store values
 * unchecked, so any field stays null until it is set. BaseLoginModel.loginSuccess passes an
 * instance to TuyaSmartUserManager.setUser, which makes it the signed-in user. Login and register
 * callbacks deliver it in onSuccess.
 */
package com.tuya.smart.android.user.bean;

/**
 * The signed-in account, as the cloud answers login and register:
 * {uid, ecode, partnerIdentity, username, nickName, sid}. sid is the session of this sign-in.
 */
public class User {
    private String uid;
    private String ecode;
    private String partnerIdentity;
    private String username;
    private String nickName;
    private String sid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEcode() {
        return ecode;
    }

    public void setEcode(String ecode) {
        this.ecode = ecode;
    }

    public String getPartnerIdentity() {
        return partnerIdentity;
    }

    public void setPartnerIdentity(String partnerIdentity) {
        this.partnerIdentity = partnerIdentity;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
