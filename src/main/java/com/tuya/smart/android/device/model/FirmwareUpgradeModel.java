/*
 * Fetches firmware upgrade info for one device under a gateway and sends upgrade confirmations for
 * that device or for the gateway itself. The constructor looks up the gateway once and stores a
 * flag. That flag sends getUpgradeInfo and upgradeNow either to getUpgradeInfo2 and
 * confirmDeviceUpgrade or to getUpgradeInfo and confirmUpgrade, while upgradeGWNow always uses
 * confirmGWUpgrade. Every request goes through one GwBusiness instance, which onDestroy cancels.
 * Results reach the caller's callback, which may be null, as onSuccess, sendUpgradeCommandSuccess
 * or onError with the response's error code and message.
 */
package com.tuya.smart.android.device.model;

import android.content.Context;

import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.common.utils.TuyaUtil;
import com.tuya.smart.android.device.TuyaSmartDevice;
import com.tuya.smart.android.device.api.IHardwareUpdateAction;
import com.tuya.smart.android.device.api.IHardwareUpdateInfo;
import com.tuya.smart.android.device.bean.GwWrapperBean;
import com.tuya.smart.android.device.bean.HardwareUpgradeBean;
import com.tuya.smart.android.device.bean.UpgradeInfoBean;
import com.tuya.smart.android.device.business.GwBusiness;
import com.tuya.smart.android.mvp.model.BaseModel;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;

public class FirmwareUpgradeModel extends BaseModel implements IFirmwareUpgradeModel {
    private String mGwId;
    private String mDevId;
    /**
     * Defaults to true, so if no gateway is found for mGwId in the constructor, the newer request
     * variants are used.
     */
    private boolean mIsNewVersion = true;

    /**
     * The single request helper behind every call in this class; onDestroy calls cancelAll on this
     * same instance.
     */
    private GwBusiness mGwBusiness;

    public FirmwareUpgradeModel(Context ctx, SafeHandler handler, String gwId, String devId) {
        super(ctx, handler);
        mGwId = gwId;
        mDevId = devId;
        mGwBusiness = new GwBusiness();

        // Looked up only once, so a gateway registered after construction does not change
        // mIsNewVersion for this instance.
        GwWrapperBean gw = TuyaSmartDevice.getInstance().getGw(mGwId);
        if (gw != null) {
            // Passes the gateway's bv and 3.0F to TuyaUtil.checkBvVersion; the result picks the
            // request variant used by getUpgradeInfo and upgradeNow.
            mIsNewVersion = TuyaUtil.checkBvVersion(gw.getGwBean().getBv(), 3.0F);
        }

    }

    @Override
    public void onDestroy() {
        // Ends this model's requests through the one GwBusiness that issued them.
        if (mGwBusiness != null) {
            mGwBusiness.cancelAll();
        }
    }

    @Override
    public void getUpgradeInfo(final IHardwareUpdateInfo callback) {
        // Both branches give the callback a HardwareUpgradeBean, so callers need not know which
        // request ran.
        if (mIsNewVersion) {
            mGwBusiness.getUpgradeInfo2(mGwId, mDevId, new Business.ResultListener<HardwareUpgradeBean>() {
                @Override
                public void onFailure(BusinessResponse bizResponse, HardwareUpgradeBean hardwareUpgradeBean, String apiName) {
                    if (callback != null) {
                        // A failure forwards the response's error code and message; with a null
                        // callback the result is dropped.
                        callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                    }
                }

                @Override
                public void onSuccess(BusinessResponse bizResponse, HardwareUpgradeBean hardwareUpgradeBean, String apiName) {
                    if (callback != null) {
                        callback.onSuccess(hardwareUpgradeBean);
                    }
                }
            });
        } else {
            mGwBusiness.getUpgradeInfo(mGwId, mDevId, new Business.ResultListener<UpgradeInfoBean>() {
                @Override
                public void onFailure(BusinessResponse bizResponse, UpgradeInfoBean upgradeInfoBean, String apiName) {
                    if (callback != null) {
                        callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                    }
                }

                @Override
                public void onSuccess(BusinessResponse bizResponse, UpgradeInfoBean upgradeInfoBean, String apiName) {
                    if (callback != null) {
                        // The older response is wrapped: setDev puts the UpgradeInfoBean into a
                        // new HardwareUpgradeBean, matching the newer path's result type.
                        HardwareUpgradeBean hardwareUpgradeBean = new HardwareUpgradeBean();
                        hardwareUpgradeBean.setDev(upgradeInfoBean);
                        callback.onSuccess(hardwareUpgradeBean);
                    }
                }
            });
        }
    }

    @Override
    public void upgradeNow(final IHardwareUpdateAction callback) {
        // Uses the same flag as getUpgradeInfo: confirmDeviceUpgrade for the newer variant and
        // confirmUpgrade otherwise, both keyed by gateway and device id.
        if (mIsNewVersion) {
            mGwBusiness.confirmDeviceUpgrade(mGwId, mDevId, new Business.ResultListener<Boolean>() {
                @Override
                public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                    if (callback != null) {
                        callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                    }
                }

                @Override
                public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                    // A successful response whose result is false invokes neither callback method,
                    // so the caller hears nothing in that case.
                    if (callback != null && bizResult) {
                        callback.sendUpgradeCommandSuccess();
                    }
                }
            });
        } else {
            mGwBusiness.confirmUpgrade(mGwId, mDevId, new Business.ResultListener<Boolean>() {
                @Override
                public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                    if (callback != null) {
                        callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                    }
                }

                @Override
                public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                    if (callback != null && bizResult) {
                        callback.sendUpgradeCommandSuccess();
                    }
                }
            });
        }
    }

    @Override
    public void upgradeGWNow(final IHardwareUpdateAction callback) {
        // The gateway-level upgrade uses only mGwId and ignores both mIsNewVersion and mDevId.
        mGwBusiness.confirmGWUpgrade(mGwId, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (callback != null && bizResult) {
                    callback.sendUpgradeCommandSuccess();
                }
            }
        });
    }
}
