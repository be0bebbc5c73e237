/*
 * Serves one device panel, identified by a gateway id and a device id. The constructor registers
 * it on the SDK event bus, and onDestroy unregisters it. Incoming events are filtered by those ids
 * and turned into IDevicePanelCallback calls. Removal is detected by looking the gateway or device
 * up again in TuyaSmartDevice. Commands, data-point reads, renames and properties are delegated to
 * DevModel. Firmware upgrades go through FirmwareUpgradeModel, and their status and progress
 * events are routed to a device action or a gateway action, depending on whether the event carries
 * a device id.
 */
package com.tuya.smart.android.device;

import android.text.TextUtils;

import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.android.base.event.NetWorkStatusEvent;
import com.tuya.smart.android.base.event.NetWorkStatusEventModel;
import com.tuya.smart.android.common.utils.TuyaUtil;
import com.tuya.smart.android.device.api.IDevicePanelCallback;
import com.tuya.smart.android.device.api.IHardwareUpdateAction;
import com.tuya.smart.android.device.api.IHardwareUpdateInfo;
import com.tuya.smart.android.device.api.IPropertyCallback;
import com.tuya.smart.android.device.bean.DevWrapperBean;
import com.tuya.smart.android.device.bean.GwWrapperBean;
import com.tuya.smart.android.device.event.DevInfoUpdateEvent;
import com.tuya.smart.android.device.event.DevInfoUpdateEventModel;
import com.tuya.smart.android.device.event.DevUpdateEvent;
import com.tuya.smart.android.device.event.DevUpdateEventModel;
import com.tuya.smart.android.device.event.DpUpdateEvent;
import com.tuya.smart.android.device.event.DpUpdateEventModel;
import com.tuya.smart.android.device.event.GwRelationEvent;
import com.tuya.smart.android.device.event.GwRelationUpdateEventModel;
import com.tuya.smart.android.device.event.GwUpdateEvent;
import com.tuya.smart.android.device.event.GwUpdateEventModel;
import com.tuya.smart.android.device.event.RomUpdateEvent;
import com.tuya.smart.android.device.event.RomUpdateModel;
import com.tuya.smart.android.device.event.RomUpdateProgressEvent;
import com.tuya.smart.android.device.event.RomUpdateProgressEventModel;
import com.tuya.smart.android.device.model.DevModel;
import com.tuya.smart.android.device.model.FirmwareUpgradeModel;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.android.mvp.model.BaseModel;

import java.util.Map;

public class TuyaSmartPanel extends BaseModel implements NetWorkStatusEvent, DevInfoUpdateEvent, DevUpdateEvent, DpUpdateEvent, GwRelationEvent, GwUpdateEvent, RomUpdateEvent, RomUpdateProgressEvent {
    public static final String TAG = "TuyaSmartPannelggg";
    /**
     * Error code passed to the registered update action's onError whenever a ROM update event
     * reports the ERROR status; the message argument is always null.
     */
    public static final String ERROR_ROM_UPDATE="1002";

    private String mGwId;
    private String mDevId;
    /**
     * Required at construction and cleared in onDestroy; every event handler calls it without a
     * null check.
     */
    private IDevicePanelCallback mDevicePannelCallback;
    private DevModel mDevModel;
    private FirmwareUpgradeModel mFirmwareUpgradeModel;
    /**
     * Receives firmware status and progress events that carry both ids. It is set by
     * setHardwareUpdateAction, cleared by stopHardwareUpdate and onDestroy, and read at event
     * time, so replacing it redirects later events.
     */
    private IHardwareUpdateAction mHardwareUpdateAction;
    /**
     * Counterpart for gateway-only firmware events, which carry a gateway id but no device id; it
     * is cleared by stopHardwareUpdate.
     */
    private IHardwareUpdateAction mHardwareUpdateGWAction;


    public TuyaSmartPanel(String gwId, String devId, IDevicePanelCallback deviceDpUpdate) {
        super(null);
        // All three arguments are mandatory; an empty id or a null callback fails fast with an
        // IllegalArgumentException that has no message.
        if (TextUtils.isEmpty(gwId) || TextUtils.isEmpty(devId) || deviceDpUpdate == null) {
            throw new IllegalArgumentException();
        }
        this.mGwId = gwId;
        this.mDevId = devId;
        this.mDevicePannelCallback = deviceDpUpdate;
        this.mDevModel = new DevModel(TuyaSmartSdk.getContext(), mGwId, mDevId);
        this.mFirmwareUpgradeModel = new FirmwareUpgradeModel(TuyaSmartSdk.getContext(), null, mGwId, mDevId);
        // Registration is the last step, so event handlers never run before the ids, callback and
        // models are assigned.
        TuyaSmartSdk.getEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops event delivery before the callback below is nulled, since the
        // handlers dereference it unconditionally.
        TuyaSmartSdk.getEventBus().unregister(this);
        if (null != mDevModel) {
            mDevModel.onDestroy();
        }
        if (null != mFirmwareUpgradeModel) {
            mFirmwareUpgradeModel.onDestroy();
        }
        mDevicePannelCallback = null;
        mHardwareUpdateAction = null;
    }

    public void getHardwareUpdateInfo(IHardwareUpdateInfo callback) {
        mFirmwareUpgradeModel.getUpgradeInfo(callback);
    }

    public void startHardwareUpdate() {
        // The action field is read at call time, so setHardwareUpdateAction should be called
        // before this; status events later use whatever the field holds when they arrive.
        mFirmwareUpgradeModel.upgradeNow(mHardwareUpdateAction);
    }

    public void setHardwareUpdateAction(IHardwareUpdateAction action) {
        this.mHardwareUpdateAction = action;
    }
    public void setHardwareUpdateGWAction(IHardwareUpdateAction action) {
        this.mHardwareUpdateGWAction = action;
    }
    public void startHardwareGWUpdate(){
        mFirmwareUpgradeModel.upgradeGWNow(mHardwareUpdateGWAction);
    }
    public void stopHardwareUpdate() {
        // Only drops the registered actions, so later status and progress events are silently
        // ignored; nothing is sent to FirmwareUpgradeModel.
        mHardwareUpdateAction = null;
        mHardwareUpdateGWAction=null;
    }

    @Deprecated
    public void removeDevice(final IControlCallback callback) {
        // On success, the whole gateway for mGwId is removed from the TuyaSmartDevice cache before
        // the caller's callback runs; errors are forwarded unchanged. A null callback is tolerated
        // in both paths.
        mDevModel.removeDevice(new IControlCallback() {
            @Override
            public void onError(String code, String error) {
                if (null != callback) {
                    callback.onError(code, error);
                }
            }

            @Override
            public void onSuccess() {
                TuyaSmartDevice.getInstance().removeGw(mGwId, false);
                if (null != callback) {
                    callback.onSuccess();
                }
            }

        });
    }

    public void renameGw(String name, IControlCallback callback) {
        mDevModel.renameGw(mGwId, name, callback);
    }


    public void send(String command, IControlCallback callback) {
        mDevModel.send(command, callback);
    }

    public void getDp(String dpIds, IControlCallback callback) {
        mDevModel.getDp(dpIds, callback);
    }

    @Override
    public void onEvent(NetWorkStatusEventModel model) {
        // Not filtered by id: every network status change reaches this panel's callback.
        mDevicePannelCallback.onNetworkStatusChanged(model.isAvailable());
    }

    @Override
    public void onEventMainThread(DevUpdateEventModel event) {
        // Handles only events naming both this gateway and this device. It then rechecks the
        // cache: a missing gateway or device is reported as removal, otherwise the gateway's
        // online flag is reported. For example, with the device gone but gateway g1 present,
        // onRemoved fires.
        if (TextUtils.equals(this.mGwId, event.getGwId()) &&
                TextUtils.equals(mDevId, event.getDevId())) {
            GwWrapperBean gwWrapperBean = TuyaSmartDevice.getInstance().getGw(event.getGwId());
            DevWrapperBean devWrapperBean = TuyaSmartDevice.getInstance().getDev(event.getGwId(), event.getDevId());
            if (devWrapperBean == null
                    || gwWrapperBean == null) {
                mDevicePannelCallback.onRemoved();
            } else {
                mDevicePannelCallback.onStatusChanged(gwWrapperBean.isOnline());
            }
        }
    }


    @Override
    public void onEventMainThread(DpUpdateEventModel model) {
        String devId = model.getDevId();
        String gwId = model.getGwId();
        // Events with an empty device or gateway id are dropped before the id match.
        if (TextUtils.isEmpty(devId)
                || TextUtils.isEmpty(gwId)) {
            return;
        }

        if (TextUtils.equals(mGwId, gwId) && TextUtils.equals(mDevId, devId)) {
            String dps = model.getDp();
            // A matching event with empty data-point content produces no callback.
            if (TextUtils.isEmpty(dps)) {
                return;
            }
            mDevicePannelCallback.onDpUpdate(mDevId, model.getDp());
        }
    }


    @Override
    public void onEventMainThread(GwRelationUpdateEventModel model) {
        // Relation events carry no id filter, so any relation update makes this panel check
        // whether its own gateway still exists.
        GwWrapperBean gwWrapperBean = TuyaSmartDevice.getInstance().getGw(mGwId);
        if (gwWrapperBean == null) {
            mDevicePannelCallback.onRemoved();
        } else {
            mDevicePannelCallback.onGWRelationUpdate();
        }
    }

    @Override
    public void onEventMainThread(GwUpdateEventModel model) {
        // Matched on the gateway id only, so a gateway update reaches every panel on that gateway,
        // whatever its device id.
        if (TextUtils.equals(this.mGwId, model.getGwId())) {
            GwWrapperBean gwWrapperBean = TuyaSmartDevice.getInstance().getGw(model.getGwId());
            if (gwWrapperBean == null) {
                mDevicePannelCallback.onRemoved();
                return;
            }
            mDevicePannelCallback.onStatusChanged(gwWrapperBean.isOnline());
        }
    }

    @Override
    public void onEvent(RomUpdateModel model) {
        // Routing rule: both ids present goes to the device action; only a gateway id goes to the
        // gateway action; no gateway id is dropped. For example, devId "" with gwId "g1" takes the
        // gateway path.
        if (!TextUtils.isEmpty(model.devId) && !TextUtils.isEmpty(model.gwId)) {
            updateHardwareDeviceAction(model);
        } else if (!TextUtils.isEmpty(model.gwId)) {
            updateHardwareGWAction(model);
        }

    }

    private void updateHardwareGWAction(RomUpdateModel model) {
        // The field is copied to a local once, so the null check and the call below use the same
        // reference even if stopHardwareUpdate clears the field in between.
        IHardwareUpdateAction action = this.mHardwareUpdateGWAction;
        if (TextUtils.equals(mGwId, model.getGwId())) {
            if (action == null) {
                return;
            }
            // A status other than these four cases produces no callback.
            switch (model.getStatus()) {
                case READY:
                    action.onReady();
                    break;
                case UPDATING:
                    action.onUpdating();
                    break;
                case UPDATED:
                    action.onUpdated();
                    break;
                case ERROR:
                    action.onError(ERROR_ROM_UPDATE, null);
                    break;
            }
        }
    }

    private void updateHardwareGWActionProgress(RomUpdateProgressEventModel model) {
        IHardwareUpdateAction action = this.mHardwareUpdateGWAction;
        if (TextUtils.equals(mGwId, model.getGwId())) {
            if (action == null) {
                return;
            }
            // The progress arrives as a string and is converted with TuyaUtil.stringToInt before
            // being passed to the action.
            action.onProgress(TuyaUtil.stringToInt(model.getProgress()));
        }
    }
    private void updateHardwareActionProgress(RomUpdateProgressEventModel model) {
        IHardwareUpdateAction action = this.mHardwareUpdateAction;
        // Device progress requires both ids to match this panel, unlike the gateway variant, which
        // checks only the gateway id.
        if (TextUtils.equals(mGwId, model.getGwId()) &&
                TextUtils.equals(mDevId, model.getDevId())) {
            if (action == null) {
                return;
            }
            action.onProgress(TuyaUtil.stringToInt(model.getProgress()));
        }
    }

    private void updateHardwareDeviceAction(RomUpdateModel model) {
        IHardwareUpdateAction action = this.mHardwareUpdateAction;
        if (TextUtils.equals(mGwId, model.getGwId()) &&
                TextUtils.equals(mDevId, model.getDevId())) {
            if (action == null) {
                return;
            }

            switch (model.getStatus()) {
                case READY:
                    action.onReady();
                    break;
                case UPDATING:
                    action.onUpdating();
                    break;
                case UPDATED:
                    action.onUpdated();
                    break;
                case ERROR:
                    action.onError(ERROR_ROM_UPDATE, null);
                    break;
            }
        }
    }

    @Override
    public void onEvent(DevInfoUpdateEventModel eventModel) {
        String devId = eventModel.getDevId();
        String gwId = eventModel.getGwId();
        if (TextUtils.isEmpty(devId)
                || TextUtils.isEmpty(gwId)) {
            return;
        }

        if (TextUtils.equals(mGwId, gwId) && TextUtils.equals(mDevId, devId)) {
            // Only the device id is passed on; the callback must refetch whatever information
            // changed.
            mDevicePannelCallback.onDevInfoUpdate(devId);
        }
    }

    /**
     * Uses the ids passed in, not the panel's own ids, so it can query another device.
     */
    public void getDeviceProperty(String gwId, String devId, IPropertyCallback<Map> callback) {
        mDevModel.getDeviceProperty(gwId, devId, callback);
    }

    public void saveDeviceProperty(String gwId, String devId, String code, String value, IControlCallback callback) {
        mDevModel.saveDeviceProperty(gwId, devId, code, value, callback);
    }

    @Override
    public void onEvent(RomUpdateProgressEventModel eventModel) {
        // Uses the same routing as ROM status events: device progress needs both ids, and gateway
        // progress needs only the gateway id.
        if (!TextUtils.isEmpty(eventModel.devId) && !TextUtils.isEmpty(eventModel.gwId)) {
            updateHardwareActionProgress(eventModel);
        } else if (!TextUtils.isEmpty(eventModel.gwId)){
            updateHardwareGWActionProgress(eventModel);
        }
    }
}
