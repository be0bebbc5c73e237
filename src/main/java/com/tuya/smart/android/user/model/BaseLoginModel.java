package com.tuya.smart.android.user.model;

import android.content.Context;

import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.mvp.model.BaseModel;
import com.tuya.smart.android.user.TuyaSmartUserManager;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.android.user.business.UserBusiness;

/**
 * Base of the login models: what follows a user index answer and a successful sign-in.
 */
public abstract class BaseLoginModel extends BaseModel {
    protected UserBusiness mUserBusiness;

    public BaseLoginModel(Context ctx, SafeHandler handler) {
        super(ctx, handler);
    }

    /**
     * The index names the service that holds the account. There is one cloud, so every account's
     * service is the one already used and nothing switches.
     */
    protected void afterGetUserIndex(String service) {
    }

    /**
     * Makes user the signed-in user (kept across restarts).
     */
    protected void loginSuccess(User user) {
        TuyaSmartUserManager.getInstance().setUser(user);
    }
}
