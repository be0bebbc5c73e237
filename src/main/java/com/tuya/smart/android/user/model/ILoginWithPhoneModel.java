/*
 * Contract for phone login: request a verification code for a number, then log in with that number
 * and code, with results reported through callbacks.
 */
package com.tuya.smart.android.user.model;

import com.tuya.smart.android.mvp.model.IModel;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IValidateCallback;

public interface ILoginWithPhoneModel extends IModel {
    void getValidateCode(String countryCode, String phone, IValidateCallback callback);
    void login(String countryCode, String phone, String code, ILoginCallback callback);
}
