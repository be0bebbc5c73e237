/*
 * Handles login with a phone number and verification code. Both public flows first validate input
 * locally and report a failed Result straight to the callback without any network call. They then
 * ask userIndex for the account's service value, pass it to afterGetUserIndex, and only then send
 * the code or login request from inside that success callback. Any failure stops the chain and
 * goes to onError with that step's code and message. One UserBusiness instance, created in the
 * constructor, carries every request and is cancelled in onDestroy.
 */
package com.tuya.smart.android.user.model;

import android.content.Context;
import android.text.TextUtils;

import com.tuya.smart.android.base.R;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.android.user.business.UserBusiness;

public class LoginWithPhoneModel extends BaseLoginModel implements ILoginWithPhoneModel {
    /**
     * Error codes placed in a failed Result so that callers can tell a bad number from a bad code;
     * the message text comes from string resources.
     */
    public static final String WHAT_PHONENUMBER_ERROR = "WHAT_PHONENUMBER_ERROR";
    public static final String WHAT_CODE_ERROR = "WHAT_CODE_ERROR";

    public LoginWithPhoneModel(Context ctx, SafeHandler handler) {
        super(ctx, handler);
        // Assigns the inherited field, so every request in this class and the cancel in onDestroy
        // go through this one instance.
        mUserBusiness = new UserBusiness();
    }

    /**
     * 获取验证码
     *
     * @param countryCode
     * @param phone
     * @param callback
     */
    public void getValidateCode(final String countryCode, final String phone, final IValidateCallback callback) {
        /**
         * 1.验证手机格式是否正常
         * 2.获取用户索引后发送验证码
         */
        Result result = checkPhone(countryCode, phone);
        // When the local check fails, the error is reported and the method returns before any
        // request is sent.
        if (!result.isSuccess()) {
            if (callback != null)
                callback.onError(result.getErrorCode(), result.getError());
            return;
        }

        // The code request is sent only after this index reply arrives, so the two requests never
        // overlap.
        mUserBusiness.userIndex(countryCode, phone, "phone", new Business.ResultListener<String>() {

            /**
             * 调用接口失败
             *
             * @param bizResponse
             * @param bizResult
             * @param apiName
             */
            @Override
            public void onFailure(BusinessResponse bizResponse, String bizResult, String apiName) {
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            /**
             * 调用接口成功
             *
             * @param bizResponse
             * @param bizResult
             * @param apiName
             */
            @Override
            public void onSuccess(BusinessResponse bizResponse, String bizResult, String apiName) {

                // The service value is handed to the base model before the code request goes out,
                // so whatever it sets is in place for that request.
                afterGetUserIndex(bizResult);

                mUserBusiness.getValidateCode(countryCode, phone, new Business.ResultListener<Boolean>() {

                    @Override
                    public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                        if (callback != null) {
                            callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                        }
                    }

                    @Override
                    public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                        if (callback != null) {
                            // A reply that parses but is false or null still counts as a failure
                            // and uses the response's own error code and message.
                            if (Boolean.TRUE.equals(bizResult))
                                callback.onSuccess();
                            else
                                callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                        }
                    }
                });

            }
        });
    }

    /**
     * 登录
     *
     * @param countryCode
     * @param phone       手机号码
     * @param code        验证码
     * @param callback
     */
    public void login(final String countryCode, final String phone, final String code, final ILoginCallback callback) {
        Result result = checkPhone(countryCode, phone);
        if (!result.isSuccess()) {
            if (callback != null)
                callback.onError(result.getErrorCode(), result.getError());
            return;
        }
        // The code is checked only after the number passes, so a bad number is reported first even
        // when the code is also bad.
        result = checkCode(code);
        if (!result.isSuccess()) {
            if (callback != null)
                callback.onError(result.getErrorCode(), result.getError());
            return;
        }

        mUserBusiness.userIndex(countryCode, phone, "phone", new Business.ResultListener<String>() {

            /**
             * 调用接口失败
             *
             * @param bizResponse
             * @param bizResult
             * @param apiName
             */
            @Override
            public void onFailure(BusinessResponse bizResponse, String bizResult, String apiName) {
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            /**
             * 调用接口成功
             *
             * @param bizResponse
             * @param bizResult
             * @param apiName
             */
            @Override
            public void onSuccess(BusinessResponse bizResponse, String bizResult, String apiName) {
                afterGetUserIndex(bizResult);
                mUserBusiness.loginWithPhone(countryCode, phone, code, new Business.ResultListener<User>() {

                    @Override
                    public void onFailure(BusinessResponse bizResponse, User bizResult, String apiName) {
                        if (callback != null)
                            callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                    }

                    @Override
                    public void onSuccess(BusinessResponse bizResponse, User bizResult, String apiName) {
                        // loginSuccess runs before the caller's onSuccess, so its work is finished
                        // by the time the caller receives the User.
                        loginSuccess(bizResult);
                        if (callback != null)
                            callback.onSuccess(bizResult);
                    }
                });
            }
        });
    }

    /**
     * 验证手机号码是否正确
     *
     * @param countryCode
     * @param mobile
     * @return
     */
    public Result checkPhone(String countryCode, String mobile) {
        // An empty mobile fails for any country. With countryCode "86", a 10-digit mobile fails
        // and an 11-digit one passes. Any other country code passes whenever the mobile is not
        // empty. The number is not checked for digits.
        if (TextUtils.isEmpty(mobile)) {
            return new Result(WHAT_PHONENUMBER_ERROR,
                    mContext.getString(R.string.phone_number_is_not_correct));
        } else if (countryCode.equals("86") && mobile.length() < 11) {
            return new Result(WHAT_PHONENUMBER_ERROR,
                    mContext.getString(R.string.phone_number_is_not_correct));
        }
        return new Result();
    }

    /**
     * 验证码格式是否正确
     *
     * @param code
     * @return
     */
    public Result checkCode(String code) {
        // The code must be non-empty and all digits: "1234" passes, while "12a4" and "" fail. Its
        // length is not checked.
        if (TextUtils.isEmpty(code) || !TextUtils.isDigitsOnly(code)) {
            return new Result(WHAT_CODE_ERROR,
                    mContext.getString(R.string.verification_code_is_not_correct));
        } else {
            return new Result();
        }
    }

    @Override
    public void onDestroy() {
        // Guards the inherited field before asking it to cancel requests still in flight.
        if (mUserBusiness != null) {
            mUserBusiness.cancelAll();
        }
    }
}
