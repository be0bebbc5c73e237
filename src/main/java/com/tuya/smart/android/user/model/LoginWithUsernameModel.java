/*
 * Drives password login, email and phone registration, sending email codes and password resets.
 * Login and email registration run three requests in a chain. First, userIndex gets the account's
 * service value. Next, getUserToken gets an RSA key and a token. Last, the login or register
 * request carries the password MD5-hashed and then RSA-encrypted with that key. Each step starts
 * only from the previous step's success callback, and any failure, including an encryption
 * exception, stops the chain with one onError call. Successful login and registration both run
 * loginSuccess before calling the caller's callback.
 */
package com.tuya.smart.android.user.model;

import android.content.Context;
import android.text.TextUtils;

import com.tuya.smart.android.common.utils.MD5Util;
import com.tuya.smart.android.common.utils.RSAUtil;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.common.utils.TuyaUtil;
import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.TokenBean;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.android.user.business.UserBusiness;

public class LoginWithUsernameModel extends BaseLoginModel {
    /**
     * Declared here, so it hides the inherited mUserBusiness; every request in this class goes
     * through this instance rather than the inherited field.
     */
    private UserBusiness mUserBusiness;
    /**
     * Codes for failed local checks; WHAT_PASSWORD_ERROR is also used when encrypting the password
     * throws.
     */
    private static final String WHAT_USERNAME_ERROR = "WHAT_USERNAME_ERROR";
    private static final String WHAT_PASSWORD_ERROR = "WHAT_PASSWORD_ERROR";

    public LoginWithUsernameModel(Context ctx, SafeHandler handler) {
        super(ctx, handler);
        mUserBusiness = new UserBusiness();
    }

    @Override
    public void onDestroy() {
        // Releases this class's own UserBusiness instance, the one created in the constructor.
        mUserBusiness.onDestroy();
    }


    /**
     * 用户登录
     *
     * @param countryCode   国家代码
     * @param username      登录名,根据from确定
     * @param passwd        密码
     * @param from          用户体系phone/email
     * @param loginCallback
     */
    public void login(final String countryCode, final String username, final String passwd, final String from, final ILoginCallback loginCallback) {
        // The username is checked before the password, so when both are empty the caller gets
        // WHAT_USERNAME_ERROR.
        Result result = checkUsername(username);

        if (!result.isSuccess()) {
            if (loginCallback != null) {
                loginCallback.onError(result.getErrorCode(), result.getError());
            }
            return;
        }

        result = checkPassword(passwd);
        if (!result.isSuccess()) {
            if (loginCallback != null)
                loginCallback.onError(result.getErrorCode(), result.getError());
            return;
        }

        // from is sent unchanged to the index request, and it also decides the form of the token
        // account below.
        mUserBusiness.userIndex(countryCode, username, from, new Business.ResultListener<String>() {

            /**
             * 调用接口失败
             *
             * @param bizResponse
             * @param bizResult
             * @param apiName
             */
            @Override
            public void onFailure(BusinessResponse bizResponse, String bizResult, String apiName) {
                if (loginCallback != null) {
                    loginCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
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
                // An email account is used as typed, and anything else gets the country code as a
                // prefix. For example, countryCode "1" with username "5550100" gives "1-5550100".
                // The comparison is case-sensitive, so "Email" takes the phone form.
                String account = from.equals("email") ? username : countryCode + "-" + username;
                mUserBusiness.getUserToken(account, new Business.ResultListener<TokenBean>() {

                    @Override
                    public void onFailure(BusinessResponse bizResponse, TokenBean bizResult, String apiName) {
                        if (loginCallback != null) {
                            loginCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                        }
                    }

                    @Override
                    public void onSuccess(BusinessResponse bizResponse, TokenBean bizResult, String apiName) {


                        // The password is hashed first and the hash is then encrypted, so in this
                        // flow the server receives RSA(MD5-Base64(passwd)) rather than the typed
                        // text.
                        String pwd = MD5Util.md5AsBase64(passwd);
                        try {
                            // The key's modulus and exponent are joined with a newline into the
                            // single string that generateRSAPublicKey takes. The key must be built
                            // before encrypt runs on the next line.
                            RSAUtil.generateRSAPublicKey(bizResult.getPublicKey() + "\n" + bizResult.getExponent());
                            pwd = RSAUtil.encrypt(pwd);
                        } catch (Exception e) {
                            // 加密失败时终止登录
                            if (loginCallback != null) {
                                // The exception's message becomes the error text, under the same
                                // code that the local empty-password check uses.
                                loginCallback.onError(WHAT_PASSWORD_ERROR, e.getMessage());
                            }
                            return;
                        }

                        // The login request sends username without the country prefix and
                        // countryCode as its own field, plus the token from the same reply that
                        // supplied the key.
                        mUserBusiness.loginWithPassword(countryCode, username, pwd, bizResult.getToken(), new Business.ResultListener<User>() {

                            @Override
                            public void onFailure(BusinessResponse bizResponse, User bizResult, String apiName) {
                                if (loginCallback != null)
                                    loginCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                            }

                            @Override
                            public void onSuccess(BusinessResponse bizResponse, User bizResult, String apiName) {
                                // loginSuccess runs before the caller's onSuccess, so its work is
                                // done by the time the User reaches the caller.
                                loginSuccess(bizResult);
                                if (loginCallback != null)
                                    loginCallback.onSuccess(bizResult);
                            }
                        });
                    }
                });
            }
        });
    }

    public void loginWithEmail(String countryCode, String username, String passwd, ILoginCallback callback) {
        // These thin wrappers only fix from, so both paths share the same checks and request
        // chain.
        login(countryCode, username, passwd, "email", callback);
    }

    public void loginWithPhone(String countryCode, String username, String passwd, ILoginCallback callback) {
        login(countryCode, username, passwd, "phone", callback);
    }


    /**
     * 发送邮件找回密码验证码
     *
     * @param countryCode
     * @param username
     * @param codeCallback
     */
    public void getEmailValidateCode(final String countryCode, final String username, final IValidateCallback codeCallback) {
        // Only the username is checked locally; countryCode is passed on unchecked.
        Result result = checkUsername(username);

        if (!result.isSuccess()) {
            if (codeCallback != null) {
                codeCallback.onError(result.getErrorCode(), result.getError());
            }
            return;
        }

        // Read on the calling thread before any request starts, then sent as the title field of
        // the code request.
        final String title = TuyaUtil.getApplicationName(mContext);

        mUserBusiness.userIndex(countryCode, username, "email", new Business.ResultListener<String>() {

            /**
             * 调用接口失败
             *
             * @param bizResponse
             * @param bizResult
             * @param apiName
             */
            @Override
            public void onFailure(BusinessResponse bizResponse, String bizResult, String apiName) {
                if (codeCallback != null) {
                    codeCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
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

                // username is sent as the email address, and a false or null reply becomes
                // onError.
                mUserBusiness.sendCodeForRetrievePassword(username, title, new Business.ResultListener<Boolean>() {
                    @Override
                    public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                        if (codeCallback != null)
                            codeCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                    }

                    @Override
                    public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                        if (codeCallback != null) {
                            if (Boolean.TRUE.equals(bizResult))
                                codeCallback.onSuccess();
                            else
                                codeCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                        }
                    }
                });
            }
        });
    }

    /**
     * 邮箱账号注册
     *
     * @param countryCode
     * @param passwd
     * @param registerCallback
     */
    public void registerAccountWithEmail(final String countryCode, final String userAccount, final String passwd, final IRegisterCallback registerCallback) {
        // Unlike login, this method makes no local checks, so an empty account or password goes
        // straight to the server.
        mUserBusiness.userIndex(countryCode, userAccount, "email", new Business.ResultListener<String>() {

            /**
             * 调用接口失败
             *
             * @param bizResponse
             * @param bizResult
             * @param apiName
             */
            @Override
            public void onFailure(BusinessResponse bizResponse, String bizResult, String apiName) {
                if (registerCallback != null) {
                    registerCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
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
                // The token is requested for the bare account with no country prefix, which
                // matches the email form that login builds.
                mUserBusiness.getUserToken(userAccount, new Business.ResultListener<TokenBean>() {

                    @Override
                    public void onFailure(BusinessResponse bizResponse, TokenBean bizResult, String apiName) {
                        if (registerCallback != null) {
                            registerCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                        }
                    }

                    @Override
                    public void onSuccess(BusinessResponse bizResponse, TokenBean bizResult, String apiName) {
                        String pwd = MD5Util.md5AsBase64(passwd);
                        try {
                            RSAUtil.generateRSAPublicKey(bizResult.getPublicKey() + "\n" + bizResult.getExponent());
                            pwd = RSAUtil.encrypt(pwd);
                        } catch (Exception e) {
                            // 加密失败时终止注册
                            if (registerCallback != null) {
                                registerCallback.onError(WHAT_PASSWORD_ERROR, e.getMessage());
                            }
                            return;
                        }
                        // The code field is sent empty; the token from getUserToken and the
                        // encrypted password are sent with it.
                        mUserBusiness.registerWithEmail(countryCode, userAccount, pwd, bizResult.getToken(), "",
                                new Business.ResultListener<User>() {
                                    @Override
                                    public void onFailure(BusinessResponse bizResponse, User bizResult, String apiName) {
                                        if (registerCallback != null)
                                            registerCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                                    }

                                    @Override
                                    public void onSuccess(BusinessResponse bizResponse, User bizResult, String apiName) {
                                        loginSuccess(bizResult);
                                        if (registerCallback != null)
                                            registerCallback.onSuccess(bizResult);
                                    }
                                });
                    }
                });
            }
        });
    }

    /**
     * 手机号码注册
     *
     * @param countryCode
     * @param username
     * @param passwd
     * @param code
     * @param registerCallback
     */
    public void registerAccountWithPhone(final String countryCode, final String username, final String passwd, final String code, final IRegisterCallback registerCallback) {
        // Phone registration skips getUserToken, so no key is fetched and there is no RSA step.
        mUserBusiness.userIndex(countryCode, username, "phone", new Business.ResultListener<String>() {

            /**
             * 调用接口失败
             *
             * @param bizResponse
             * @param bizResult
             * @param apiName
             */
            @Override
            public void onFailure(BusinessResponse bizResponse, String bizResult, String apiName) {
                if (registerCallback != null) {
                    registerCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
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

                // Uses the registerWithEmail request with an empty token and the caller's code,
                // and the password is only MD5-hashed.
                mUserBusiness.registerWithEmail(countryCode, username, MD5Util.md5AsBase64(passwd), "", code,
                        new Business.ResultListener<User>() {
                            @Override
                            public void onFailure(BusinessResponse bizResponse, User bizResult, String apiName) {
                                if (registerCallback != null)
                                    registerCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                            }

                            @Override
                            public void onSuccess(BusinessResponse bizResponse, User bizResult, String apiName) {
                                // As with login, loginSuccess runs before the caller's onSuccess.
                                loginSuccess(bizResult);
                                if (registerCallback != null)
                                    registerCallback.onSuccess(bizResult);
                            }
                        });

            }
        });
    }

    /**
     * 重置邮箱密码
     *
     * @param email
     * @param emailCode
     * @param passwd
     * @param callback
     */
    public void resetEmailPassword(String email, String emailCode, String passwd, final IResetPasswordCallback callback) {
        // There is no index or token step: the reset goes straight out with the password
        // MD5-hashed, and a false or null reply becomes onError.
        mUserBusiness.resetEmailPassword(email, emailCode, MD5Util.md5AsBase64(passwd), new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (callback != null)
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (callback != null) {
                    if (Boolean.TRUE.equals(bizResult))
                        callback.onSuccess();
                    else
                        callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }
        });
    }

    public void resetPhonePassword(String countryCode, String phone, String code, String passwd, final IResetPasswordCallback callback) {
        // Works like the email reset but identifies the account by countryCode, phone and its
        // code; nothing is checked locally first.
        mUserBusiness.resetPhonePassword(countryCode, phone, code, MD5Util.md5AsBase64(passwd), new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (callback != null)
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (callback != null) {
                    if (Boolean.TRUE.equals(bizResult))
                        callback.onSuccess();
                    else
                        callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }
        });
    }

    private Result checkUsername(String username) {
        // Only emptiness is checked: null or "" fails and any other text passes. The message is
        // fixed English text rather than a string resource.
        if (TextUtils.isEmpty(username))
            return new Result(WHAT_USERNAME_ERROR, "username error");
        return new Result();
    }

    /**
     * The password follows the same emptiness-only rule, and its length and content are not
     * checked here.
     */
    private Result checkPassword(String password) {
        if (TextUtils.isEmpty(password))
            return new Result(WHAT_PASSWORD_ERROR, "password error");
        return new Result();
    }
}
