/*
 * Builds the account requests that the login models send. Each method makes an ApiParams from one
 * of the API-name constants below and a version, says whether a session is required, adds the
 * caller's values as post fields, and hands the params, the expected result type and the listener
 * to the inherited asyncRequest. Results come back only through the ResultListener, so no method
 * here returns a value or keeps state between calls. Callers chain these methods, calling
 * userIndex first and then a token, code, login or register request from its success callback.
 */
package com.tuya.smart.android.user.business;

import com.tuya.smart.android.network.ApiParams;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.bean.ResultBean;
import com.tuya.smart.android.user.bean.TokenBean;
import com.tuya.smart.android.user.bean.User;

public class UserBusiness extends Business {
    /**
     * Public API names that other classes can reference; each constant is passed as the first
     * ApiParams argument, and the private ones below can only be reached from this class.
     */
    public static final String API_USER_CODE_LOGIN = "s.m.user.code.login";

    /**
     * getValidateCode sends this name to request a phone verification code; no method in this
     * class uses it for registration.
     */
    public static final String API_USER_REGISTER = "s.m.user.code";

    /**
     * userIndex sends this name with version "2.0", the only request in this class that is not on
     * "1.0".
     */
    public static final String API_USER_INDEX = "b.m.user.index";

    public static final String API_USER_LOGOUT = "s.m.user.loginout";

    private static final String API_USER_UPDATE_NICKNAME = "s.m.user.update";

    private static final String API_USER_LOGIN_WITH_PASSWORD = "s.m.user.passwd.login";

    private static final String API_USER_RETRIEVE_PASSWORD = "s.open.user.check.code";

    private static final String API_USER_REGISTER_WITH_EMAIL = "s.m.user.register"; //邮箱注册

    private static final String API_USER_GET_TOKEN = "s.m.get.token"; //获取token

    private static final String API_USER_EMAIL_SEND_CODE = "tuya.m.user.email.sendcode";

    private static final String API_USER_EMAIL_CODE_CONFIRM = "s.m.user.email.code.confirm";

    private static final String API_USER_RESET_EMAIL_PASSWORD = "tuya.m.user.email.passwd.reset";

    private static final String API_USER_RESET_PHONE_PASSWORD = "tuya.m.user.mobile.passwd.reset";


    /**
     * 发送验证码
     *
     * @param countryCode
     * @param phone
     * @param listener
     */
    public void getValidateCode(String countryCode, String phone,
                                ResultListener<Boolean> listener) {

        // This is the only request here that also calls setShouldCache(false).
        ApiParams apiParams = new ApiParams(API_USER_REGISTER, "1.0");
        apiParams.setSessionRequire(false);
        apiParams.setShouldCache(false);
        apiParams.putPostData("countryCode", countryCode);
        apiParams.putPostData("mobile", phone);
        // The reply is parsed as a Boolean, and the models treat anything other than Boolean.TRUE
        // as a failure.
        asyncRequest(apiParams, Boolean.class, listener);
    }

    /**
     * 验证码登录
     *
     * @param countryCode
     * @param phone
     * @param code
     * @param listener
     */
    public void loginWithPhone(String countryCode, String phone, String code,
                               ResultListener<User> listener) {

        ApiParams apiParams = new ApiParams(API_USER_CODE_LOGIN, "1.0");
        apiParams.setSessionRequire(false);
        apiParams.putPostData("countryCode", countryCode);
        apiParams.putPostData("mobile", phone);
        apiParams.putPostData("code", code);
        // The reply is parsed into a User, which the phone model passes to loginSuccess and then
        // to its callback.
        asyncRequest(apiParams, User.class, listener);
    }

    /**
     * 获取用户索引，结果取自返回的service字段
     *
     * @param countryCode
     * @param username
     * @param listener
     */
    public void userIndex(String countryCode,
                          String username,
                          String from,
                          ResultListener<String> listener) {

        ApiParams apiParams = new ApiParams(API_USER_INDEX, "2.0");
        apiParams.setSessionRequire(false);
        apiParams.putPostData("countryCode", countryCode);
        apiParams.putPostData("userAccount", username);
        apiParams.putPostData("from", from);
        // The models pass "phone" or "email" as from, and they give the resulting String to
        // afterGetUserIndex before sending their next request.
        asyncRequest(apiParams, String.class, "service", listener);
    }

    /**
     * 退出
     *
     * @param listener
     */
    public void logout(ResultListener<ResultBean> listener) {
        ApiParams apiParams = new ApiParams(API_USER_LOGOUT, "1.0");
        // Logout and the nickname update are the only requests in this class that set the session
        // flag to true; every other request sets it to false.
        apiParams.setSessionRequire(true);

        asyncRequest(apiParams, ResultBean.class, listener);
    }


    /**
     * 修改注册昵称
     *
     * @param nickname
     * @param listener
     */
    public void reNickName(String nickname,
                           ResultListener<Boolean> listener) {
        ApiParams apiParams = new ApiParams(API_USER_UPDATE_NICKNAME, "1.0");
        apiParams.setSessionRequire(true);
        apiParams.putPostData("nickname", nickname);
        asyncRequest(apiParams, Boolean.class, listener);
    }

    /**
     * The username model supplies passwd already MD5-hashed and then RSA-encrypted with the key
     * from getUserToken, and it supplies token from that same reply.
     */
    public void loginWithPassword(String countryCode, String userAccount,
                                  String passwd, String token, ResultListener<User> listener) {
        ApiParams apiParams = new ApiParams(API_USER_LOGIN_WITH_PASSWORD, "1.0");
        apiParams.setSessionRequire(false);
        apiParams.putPostData("countryCode", countryCode);
        apiParams.putPostData("userAccount", userAccount);
        apiParams.putPostData("passwd", passwd);
        apiParams.putPostData("token", token);
        asyncRequest(apiParams, User.class, listener);
    }

    /**
     * email is the account to send to; the username model fills title with the application name.
     */
    public void sendCodeForRetrievePassword(String email, String title, ResultListener<Boolean> listener) {
        ApiParams apiParams = new ApiParams(API_USER_EMAIL_SEND_CODE, "1.0");
        apiParams.setSessionRequire(false);
        apiParams.putPostData("email", email);
        apiParams.putPostData("title", title);
        asyncRequest(apiParams, Boolean.class, listener);
    }

    /**
     * 注册账号
     *
     * @param countryCode
     * @param userAccount
     * @param password
     * @param token
     * @param code
     * @param listener
     */
    public void registerWithEmail(String countryCode, String userAccount, String password,
                                  String token, String code, ResultListener<User> listener) {
        // Email and phone registration both use this method: the email path sends an empty code,
        // and the phone path sends an empty token.
        ApiParams apiParams = new ApiParams(API_USER_REGISTER_WITH_EMAIL, "1.0");
        apiParams.putPostData("countryCode", countryCode);
        apiParams.putPostData("userAccount", userAccount);
        apiParams.putPostData("passwd", password);
        apiParams.putPostData("token", token);
        apiParams.putPostData("code", code);
        apiParams.setSessionRequire(false);
        asyncRequest(apiParams, User.class, listener);
    }

    /**
     * 获取token
     *
     * @param account
     * @param listener
     */
    public void getUserToken(String account, ResultListener<TokenBean> listener) {
        // username holds either the bare email or "countryCode-phone"; the reply's public key,
        // exponent and token feed the password encryption and the follow-up request.
        ApiParams apiParams = new ApiParams(API_USER_GET_TOKEN, "1.0");
        apiParams.putPostData("username", account);
        apiParams.setSessionRequire(false);
        asyncRequest(apiParams, TokenBean.class, listener);
    }


    /**
     * 重置邮箱密码
     *
     * @param email
     * @param emailCode
     * @param passwd
     * @param listener
     */
    public void resetEmailPassword(String email, String emailCode, String passwd, ResultListener<Boolean> listener) {
        // newPasswd receives the MD5 hash that the model computes, not the raw password.
        ApiParams apiParams = new ApiParams(API_USER_RESET_EMAIL_PASSWORD, "1.0");
        apiParams.putPostData("email", email);
        apiParams.putPostData("emailCode", emailCode);
        apiParams.putPostData("newPasswd", passwd);
        apiParams.setSessionRequire(false);
        asyncRequest(apiParams, Boolean.class, listener);
    }


    /**
     * Works like resetEmailPassword, but identifies the account by country code and mobile plus a
     * code; passwd arrives already hashed.
     */
    public void resetPhonePassword(String countryCode, String phone, String code, String passwd, ResultListener<Boolean> listener) {
        ApiParams apiParams = new ApiParams(API_USER_RESET_PHONE_PASSWORD, "1.0");
        apiParams.putPostData("countryCode", countryCode);
        apiParams.putPostData("mobile", phone);
        apiParams.putPostData("code", code);
        apiParams.putPostData("newPasswd", passwd);
        apiParams.setSessionRequire(false);
        asyncRequest(apiParams, Boolean.class, listener);
    }

}
