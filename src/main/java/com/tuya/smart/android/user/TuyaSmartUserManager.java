package com.tuya.smart.android.user;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.bean.ResultBean;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IReNickNameCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.android.user.business.UserBusiness;
import com.tuya.smart.android.user.model.LoginWithUsernameModel;

/**
 * The account of this app: sign-in, registration, password reset, nickname and logout. The
 * signed-in user is kept as JSON in the app's preferences, so it outlives a restart until logout.
 */
public class TuyaSmartUserManager {
    private static final String PREF = "tuya_user";
    private static final String KEY_USER = "user";

    private static TuyaSmartUserManager sInstance;

    /**
     * Context whose preferences mUser was read from.
     */
    private Context mContext;
    private User mUser;

    public static synchronized TuyaSmartUserManager getInstance() {
        if (sInstance == null) {
            sInstance = new TuyaSmartUserManager();
        }
        return sInstance;
    }

    /**
     * The signed-in user, or null.
     */
    public synchronized User getUser() {
        Context context = TuyaSmartSdk.getContext();
        if (context != mContext) {
            mContext = context;
            mUser = JSON.parseObject(context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                    .getString(KEY_USER, null), User.class);
        }
        return mUser;
    }

    /**
     * Makes user the signed-in user; null signs out locally.
     */
    public synchronized void setUser(User user) {
        getUser();
        mUser = user;
        mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
                .putString(KEY_USER, user == null ? null : JSON.toJSONString(user)).commit();
    }

    /**
     * Session of the signed-in user, or null.
     */
    public String getSession() {
        User user = getUser();
        return user == null ? null : user.getSid();
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getSession());
    }

    public void loginWithEmail(String countryCode, String email, String passwd, ILoginCallback callback) {
        loginModel().loginWithEmail(countryCode, email, passwd, callback);
    }

    /**
     * Registers the e-mail account; on success the new user is signed in.
     */
    public void registerAccountWithEmail(String countryCode, String email, String passwd, IRegisterCallback callback) {
        loginModel().registerAccountWithEmail(countryCode, email, passwd, callback);
    }

    /**
     * Has the cloud mail a password reset code to the e-mail account.
     */
    public void getEmailValidateCode(String countryCode, String email, IValidateCallback callback) {
        loginModel().getEmailValidateCode(countryCode, email, callback);
    }

    public void resetEmailPassword(String email, String code, String newPasswd, IResetPasswordCallback callback) {
        loginModel().resetEmailPassword(email, code, newPasswd, callback);
    }

    /**
     * Renames the signed-in user; on success the held user carries the new nickname.
     */
    public void reNickName(final String nickname, final IReNickNameCallback callback) {
        new UserBusiness().reNickName(nickname, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (callback != null)
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                User user = getUser();
                if (Boolean.TRUE.equals(bizResult) && user != null) {
                    user.setNickName(nickname);
                    setUser(user);
                    if (callback != null)
                        callback.onSuccess();
                } else if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }
        });
    }

    /**
     * Ends the session on the cloud; on success the user is signed out here too.
     */
    public void logout(final ILogoutCallback callback) {
        new UserBusiness().logout(new Business.ResultListener<ResultBean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, ResultBean bizResult, String apiName) {
                if (callback != null)
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, ResultBean bizResult, String apiName) {
                setUser(null);
                if (callback != null)
                    callback.onSuccess();
            }
        });
    }

    private LoginWithUsernameModel loginModel() {
        return new LoginWithUsernameModel(TuyaSmartSdk.getContext(), null);
    }
}
