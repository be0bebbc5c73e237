/*
 * Keeps one process-wide map from gateway id to gateway wrapper with its sub-devices, and keeps it
 * current from cloud queries, MQTT messages and events from the local hardware manager. The map is
 * built from a cloud list, or from local storage the first time that fetch fails. Callers get the
 * singleton, call initDeviceList to connect MQTT and start the list fetch, then read gateways,
 * devices, schemas and data points through the getters. Incoming changes are merged into the
 * shared map and reported through DeviceEventSender. onDestroy tears this down and clears the
 * singleton, so the next getInstance builds and registers a fresh instance.
 */
package com.tuya.smart.android.device;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.android.base.event.NetWorkStatusEvent;
import com.tuya.smart.android.base.event.NetWorkStatusEventModel;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.common.utils.NetworkUtil;
import com.tuya.smart.android.common.utils.TuyaUtil;
import com.tuya.smart.android.device.api.response.DevResp;
import com.tuya.smart.android.device.api.response.DpResp;
import com.tuya.smart.android.device.api.response.GwDevResp;
import com.tuya.smart.android.device.bean.DevWrapperBean;
import com.tuya.smart.android.device.bean.GwBean;
import com.tuya.smart.android.device.bean.GwWrapperBean;
import com.tuya.smart.android.device.bean.PublishBean;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.android.device.business.GwBusiness;
import com.tuya.smart.android.device.config.MqttConfig;
import com.tuya.smart.android.device.event.DeviceEventSender;
import com.tuya.smart.android.device.event.MqttArrivedEvent;
import com.tuya.smart.android.device.event.MqttArrivedEventModel;
import com.tuya.smart.android.device.event.RomUpdateProgressEventModel;
import com.tuya.smart.android.device.model.ActiveModel;
import com.tuya.smart.android.device.model.DevModel;
import com.tuya.smart.android.device.model.IGwModel;
import com.tuya.smart.android.device.model.MqttModel;
import com.tuya.smart.android.device.mqtt.IMqttCallback;
import com.tuya.smart.android.device.utils.CloudMqttParams;
import com.tuya.smart.android.device.utils.GwStorage;
import com.tuya.smart.android.device.utils.PublishMapper;
import com.tuya.smart.android.device.utils.RespMapper;
import com.tuya.smart.android.hardware.TuyaSmartHardwareManager;
import com.tuya.smart.android.hardware.api.IHardwareCheckCallback;
import com.tuya.smart.android.hardware.enums.ActiveEnum;
import com.tuya.smart.android.hardware.enums.FrameTypeEnum;
import com.tuya.smart.android.hardware.enums.GwModeEnum;
import com.tuya.smart.android.hardware.event.HgwResponseEvent;
import com.tuya.smart.android.hardware.event.HgwResponseEventModel;
import com.tuya.smart.android.hardware.event.HgwUpdateEvent;
import com.tuya.smart.android.hardware.event.HgwUpdateEventModel;
import com.tuya.smart.android.hardware.intranet.api.response.HDpResponse;
import com.tuya.smart.android.hardware.intranet.bean.HgwBean;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.android.mvp.model.BaseModel;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.android.device.service.LocationService;
import com.tuya.smart.android.location.TuyaLocationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Registered on the SDK event bus in the constructor, so it receives network status, MQTT arrival
 * and hardware response and update events. It is also handed to the hardware manager as its
 * filter, and isOk and checkGw answer from the gateway map.
 */
public class TuyaSmartDevice extends BaseModel
        implements NetWorkStatusEvent, MqttArrivedEvent, IGwModel, IHardwareCheckCallback
        , HgwResponseEvent, HgwUpdateEvent {
    public static final String TAG = "TuyaSmartDeviceggg";
    private static TuyaSmartDevice mTuyaSmartDevice;
    /**
     * True while the map was built from local storage after a failed cloud list fetch; a
     * successful cloud list resets it. While it is set, a gateway that comes online locally is
     * asked for the data points of each of its devices.
     */
    public boolean offlineData = false;
    /**
     * Set once the local fallback has been loaded and never reset in this class, so only the first
     * failed list fetch rebuilds the map from storage.
     */
    public boolean offlineDataLoad = false;
    /**
     * Guards getGwListFromCloud against overlapping list requests: cleared when a request starts
     * and set again by either outcome of the list listener. queryGwListWithOutLimit does not check
     * it.
     */
    public volatile boolean fetchListFinished = true;
    /**
     * Listener for the full gateway list; success replaces the whole map, failure falls back to
     * storage once.
     */
    private Business.ResultListener<ArrayList<GwDevResp>> mGwDevRespListResultListener = new Business.ResultListener<ArrayList<GwDevResp>>() {
        @Override
        public void onFailure(BusinessResponse bizResponse, ArrayList<GwDevResp> bizResult, String apiName) {
            L.d(TAG, bizResponse.getErrorMsg());
            fetchListFinished = true;
            if (!offlineDataLoad) {
                L.d(TAG, "load gw list from local");
                offlineData = true;
                offlineDataLoad = true;
                updateGwListFromLocal();
            }
            // Sent on every failure, after the fallback build; that build may already have sent
            // true, so listeners can see true and then false.
            notifyGwRelationChanged(false);
        }

        @Override
        public void onSuccess(BusinessResponse bizResponse, ArrayList<GwDevResp> bizResult, String apiName) {
            L.d(TAG, "load gw list from cloud");
            updateGWAndDevFromCloud(bizResult);
        }
    };

    /**
     * Stores the list before building, so a later failed fetch falls back to this same list. The
     * gateway subscriptions and hardware links are then rebuilt from the new list.
     */
    public void updateGWAndDevFromCloud(ArrayList<GwDevResp> bizResult) {
        offlineData = false;
        fetchListFinished = true;
        setLocalGwList(bizResult);
        buildGw(bizResult);
        // The phone's fixes start with the first list; the location service then reports the
        // distance to these gateways.
        TuyaLocationManager.getInstance(mContext);
        mContext.startService(new Intent(mContext, LocationService.class));
    }

    /**
     * Listener for a single-device query; the result replaces that device's wrapper, and a failure
     * is only logged.
     */
    private Business.ResultListener<DevResp> mDevRespResultListener = new Business.ResultListener<DevResp>() {
        @Override
        public void onFailure(BusinessResponse bizResponse, DevResp bizResult, String apiName) {
            L.d(TAG, bizResponse.getErrorMsg());
        }

        @Override
        public void onSuccess(BusinessResponse bizResponse, DevResp bizResult, String apiName) {
            updateDevFromCloud(bizResult);
        }
    };

    /**
     * Listener for a single-gateway query; only the first element of the returned list is used.
     */
    private Business.ResultListener<ArrayList<GwDevResp>> mGwDevRespResultListener = new Business.ResultListener<ArrayList<GwDevResp>>() {
        @Override
        public void onFailure(BusinessResponse bizResponse, ArrayList<GwDevResp> bizResult, String apiName) {
            L.d(TAG, bizResponse.getErrorMsg());
        }

        @Override
        public void onSuccess(BusinessResponse bizResponse, ArrayList<GwDevResp> bizResult, String apiName) {
            updateGwFromCloud(bizResult.get(0));
        }
    };
    /**
     * A failed data point query is reported as a DP_QUERY error with no gateway or device id,
     * since the listener does not know which was asked for.
     */
    private Business.ResultListener<DpResp> mDpRespResultListener = new Business.ResultListener<DpResp>() {
        @Override
        public void onFailure(BusinessResponse bizResponse, DpResp bizResult, String apiName) {
            L.d(TAG, bizResponse.getErrorMsg());
            DeviceEventSender.actionError(FrameTypeEnum.DP_QUERY, null, null, bizResponse.getErrorMsg());
        }

        @Override
        public void onSuccess(BusinessResponse bizResponse, DpResp bizResult, String apiName) {
            updateDpFromSource(bizResult.getGwId(), bizResult.getDevId(), bizResult.getDps());
        }
    };
    /**
     * Gateway id to wrapper. It is concurrent because network callbacks, main-thread hardware
     * events and MQTT events all read and write it. buildGw clears and refills it, and
     * single-gateway updates replace one entry.
     */
    public Map<String, GwWrapperBean> mGwWrapperBeanMap = new ConcurrentHashMap<>(5);
    private GwBusiness mGwBusiness;
    //硬件
    private TuyaSmartHardwareManager mTuyaSmartHardwareManager;
    //wifi​激活
    private ActiveModel mActiveModel;

    /**
     * Lazily creates the singleton from the SDK context; synchronized so that two threads cannot
     * both create and register an instance.
     */
    public static synchronized TuyaSmartDevice getInstance() {
        if (mTuyaSmartDevice == null) {
            mTuyaSmartDevice = new TuyaSmartDevice(TuyaSmartSdk.getContext());
        }
        return mTuyaSmartDevice;
    }

    /**
     * The hardware manager receives this instance as its filter, so it must exist before gateways
     * arrive. Event-bus registration happens here, so one instance is registered per construction.
     */
    private TuyaSmartDevice(Context context) {
        super(context);
        mGwBusiness = new GwBusiness();
        TuyaSmartSdk.getEventBus().register(this);
        mTuyaSmartHardwareManager = TuyaSmartHardwareManager.getInstance().setFilter(this);
        mActiveModel = new ActiveModel(mContext);
    }

    /**
     * Connects MQTT with the caller's callback and starts the list fetch; the map stays empty
     * until the list listener fires.
     */
    public TuyaSmartDevice initDeviceList(IMqttCallback callback) {
        MqttModel.getInstance().setCallback(callback).connect();
        getGwListFromCloud();
        return TuyaSmartDevice.this;
    }

    @Override
    public void queryGwList() {
        getGwListFromCloud();
    }

    /**
     * Asynchronous: the result arrives in mGwDevRespResultListener and then updateGwFromCloud.
     */
    public void queryGw(String gwId) {
        addGw(gwId);
    }

    @Override
    public GwWrapperBean getGw(String gwId) {
        if (mGwWrapperBeanMap == null) {
            return null;
        }
        return mGwWrapperBeanMap.get(gwId);
    }

    /**
     * Notifies with flag 1 only when an entry was actually removed. Flags seen in this class are 0
     * after a cloud add or refresh, 1 on removal and 2 on a local online or offline change.
     */
    public void removeGw(String gwId, Boolean isShare) {
        if (deleteGw(gwId)) {
            L.d(TAG, "gwId: " + gwId + " remove success");
            notifyGwChanged(gwId, isShare, 1);
        }
    }

    /**
     * The local connection and the MQTT subscription are dropped even when gwId is not in the map.
     * The return value reflects only the map removal.
     */
    public boolean deleteGw(String gwId) {
        deleteGwConnect(gwId);
        MqttModel.getInstance().unSubscribleDev(gwId);
        return mGwWrapperBeanMap != null && mGwWrapperBeanMap.remove(gwId) != null;
    }

    /**
     * Detaches the local-network link from the wrapper but keeps the wrapper, so the gateway stays
     * listed.
     */
    private void deleteGwConnect(String gwId) {
        L.d(TAG, "deleteGwConnect gwId: " + gwId);
        GwWrapperBean gwWrapperBean = mGwWrapperBeanMap.get(gwId);
        if (gwWrapperBean != null) {
            gwWrapperBean.setHgwBean(null);
        }
        if (mTuyaSmartHardwareManager != null) {
            mTuyaSmartHardwareManager.removeDevice(gwId);
        }
    }

    private void addGw(String gwId) {
        mGwBusiness.getGwDevByGwId(gwId, mGwDevRespResultListener);
    }

    /**
     * Returns null when the gateway or its device map is missing, or the device is not in it.
     */
    @Override
    public DevWrapperBean getDev(String gwId, String devId) {

        if (mGwWrapperBeanMap != null) {
            GwWrapperBean gwWrapperBean = mGwWrapperBeanMap.get(gwId);
            if (gwWrapperBean != null && gwWrapperBean.getDevMap() != null) {
                return gwWrapperBean.getDevMap().get(devId);
            }
        }
        return null;
    }

    @Override
    public Map<String, SchemaBean> getSchema(String gwId, String devId) {

        if (mGwWrapperBeanMap != null) {
            GwWrapperBean gwWrapperBean = mGwWrapperBeanMap.get(gwId);
            if (gwWrapperBean != null && gwWrapperBean.getDevMap() != null && gwWrapperBean.getDevMap().containsKey(devId)) {
                return gwWrapperBean.getDevMap().get(devId).getSchemaMap();
            }
        }
        return null;
    }

    @Override
    public Map<String, Object> getDps(String gwId, String devId) {

        if (mGwWrapperBeanMap != null) {
            GwWrapperBean gwWrapperBean = mGwWrapperBeanMap.get(gwId);
            if (gwWrapperBean != null && gwWrapperBean.getDevMap() != null && gwWrapperBean.getDevMap().containsKey(devId)) {
                return gwWrapperBean.getDevMap().get(devId).getDps();
            }
        }
        return null;
    }

    /**
     * Null covers both an unknown device and a dpId without a stored value; a stored null value is
     * also returned as null.
     */
    @Override
    public Object getDp(String gwId, String devId, String dpId) {

        if (mGwWrapperBeanMap != null) {
            GwWrapperBean gwWrapperBean = mGwWrapperBeanMap.get(gwId);
            if (gwWrapperBean != null && gwWrapperBean.getDevMap() != null && gwWrapperBean.getDevMap().containsKey(devId)
                    && gwWrapperBean.getDevMap().get(devId).getDps() != null
                    && gwWrapperBean.getDevMap().get(devId).getDps().containsKey(dpId)) {
                return gwWrapperBean.getDevMap().get(devId).getDps().get(dpId);
            }
        }
        return null;
    }


    //接口实现 start

    /**
     * 从云端查询dev数据
     *
     * @param gwId
     * @param devId
     */
    @Override
    public void updateDevFromCloud(String gwId, String devId) {
        mGwBusiness.getDev(gwId, devId, mDevRespResultListener);
    }

    /**
     * 从云端查询dp数据
     *
     * @param gwId
     * @param devId
     */
    @Override
    public void updateDpFromCloud(String gwId, String devId) {
        mGwBusiness.queryDp(gwId, devId, mDpRespResultListener);
    }

    //接口实现 end

    private void getGwListFromCloud() {
        if (fetchListFinished) {
            fetchListFinished = false;
            queryGwListWithOutLimit();
        }
    }

    public void queryGwListWithOutLimit() {
        mGwBusiness.queryGwDevList(mGwDevRespListResultListener);
    }

    private List<GwDevResp> getGwListFromLocal() {
        return GwStorage.getInstance().queryGwDev();
    }

    private void updateGwListFromLocal() {
        buildGw(getGwListFromLocal());
    }

    private void setLocalGwList(List<GwDevResp> gwDevRespList) {
        GwStorage.getInstance().setGwDev(gwDevRespList);
    }

    private void addLocalGw(GwDevResp gwDevResp) {
        GwStorage.getInstance().addGwDev(gwDevResp);
    }

    /**
     * Clears the map first, so any gateway missing from the new list disappears. The new wrappers
     * have no hardware link, so links are reattached from the hardware manager's current list.
     * Only gateways whose pv passes checkPvVersion against MqttConfig.PV are subscribed, in one
     * batch that is skipped when empty. The success notification is sent only while the hardware
     * manager exists.
     */
    private synchronized void buildGw(List<GwDevResp> gwDevRespLis) {
        mGwWrapperBeanMap.clear();
        ArrayList<String> gwIds = new ArrayList<>();
        for (GwDevResp gwDevResp : gwDevRespLis) {
            if (TuyaUtil.checkPvVersion(gwDevResp.getPv(), MqttConfig.PV)) {
                gwIds.add(gwDevResp.getGwId());
            }
            buildSingleGw(gwDevResp);
        }
        if (!gwIds.isEmpty()) {
            MqttModel.getInstance().subscribeDevs(gwIds.toArray(new String[gwIds.size()]));
        }
        if (mTuyaSmartHardwareManager != null) {
            List<HgwBean> hgwBeans = mTuyaSmartHardwareManager.queryDevList();
            if (hgwBeans != null) {
                for (HgwBean gw : hgwBeans) {
                    addHGw(gw);
                }
            }
            notifyGwRelationChanged(true);
        }
    }

    /**
     * A null bean or an unknown gateway id is ignored, so hardware never adds gateways to the map.
     */
    private void addHGw(HgwBean gw) {
        if (gw != null) {
            GwWrapperBean gwWrapperBean = mGwWrapperBeanMap.get(gw.getGwId());
            if (gwWrapperBean != null) {
                gwWrapperBean.setHgwBean(gw);
            }
        }
    }

    /**
     * Replaces any existing wrapper for the id, which drops its hardware link until addHGw runs
     * again. If the response lists a devId twice, the later entry wins.
     */
    private synchronized void buildSingleGw(GwDevResp gwDevResp) {
        GwWrapperBean gwWrapperBean = new GwWrapperBean();
        //增加gwBean
        gwWrapperBean.setGwBean(RespMapper.gw(gwDevResp));
        Map<String, DevWrapperBean> devWrapperBeanMap = new HashMap<>();
        List<DevResp> devs = gwDevResp.getDevices();
        if (devs != null && !devs.isEmpty()) {
            for (DevResp dev : devs) {
                devWrapperBeanMap.put(dev.getDevId(), RespMapper.devWrap(dev));
            }
        }
        gwWrapperBean.setDevMap(devWrapperBeanMap);
        String gwId = gwDevResp.getGwId();
        mGwWrapperBeanMap.put(gwId, gwWrapperBean);
    }

    /**
     * Cancels pending requests and unregisters from events before clearing the map, so late
     * callbacks find less to act on. Then MQTT and the activation model are shut down.
     */
    @Override
    public void onDestroy() {
        mGwBusiness.cancelAll();
        if (mTuyaSmartHardwareManager != null) {
            mTuyaSmartHardwareManager.onDestroy();
            mTuyaSmartHardwareManager = null;
        }
        TuyaSmartSdk.getEventBus().unregister(this);
        mGwWrapperBeanMap.clear();
        MqttModel.getInstance().onDestroy();
        // Clearing the static reference lets getInstance build a new, re-registered instance
        // later.
        mTuyaSmartDevice = null;
        if (mActiveModel != null) {
            mActiveModel.onDestroy();
            mActiveModel = null;
        }
    }


    /**
     * 单个dev云端请求
     *
     * @param devResp
     */
    private void updateDevFromCloud(DevResp devResp) {
        if (mGwWrapperBeanMap.containsKey(devResp.getGwId())) {
            mGwWrapperBeanMap.get(devResp.getGwId()).getDevMap().put(devResp.getDevId(), RespMapper.devWrap(devResp));
            notifyDevChanged(devResp.getGwId(), devResp.getDevId());
        }
    }

    /**
     * 单个gw云端请求
     *
     * @param gwDevResp
     */
    public void updateGwFromCloud(GwDevResp gwDevResp) {
        addLocalGw(gwDevResp);
        buildSingleGw(gwDevResp);
        if (TuyaUtil.checkPvVersion(gwDevResp.getPv(), MqttConfig.PV)) {
            MqttModel.getInstance().subscribeDev(gwDevResp.getGwId());
        }
        //同时修改内存中数据
        if (mTuyaSmartHardwareManager != null) {
            HgwBean hgwBean = mTuyaSmartHardwareManager.getDevById(gwDevResp.getGwId());
            L.d(TAG, "get hgw: " + (hgwBean == null ? "null" : hgwBean.toString()));
            addHGw(hgwBean);
            notifyGwChanged(gwDevResp.getGwId(), gwDevResp.getIsShare(), 0);
        }
    }

    /**
     * dps is a JSON object string keyed by dp id. Example: "{\"1\":true}" is merged into device
     * storage and re-serialized for the dpUpdate event. An unknown device or an empty object sends
     * nothing.
     */
    private void updateDpFromSource(String gwId, String devId, String dps) {
        Map<String, Object> dpMap = JSONObject.parseObject(dps, new TypeReference<Map<String, Object>>() {
        });
        Map<String, Object> updateDp = mergeDps(gwId, devId, dpMap);
        if (updateDp != null && updateDp.size() > 0) {
            notifyDpChanged(gwId, devId, JSONObject.toJSONString(updateDp));
        }
    }

    /**
     * @param gwId
     * @param devId
     * @param dpMap
     * @return String  有损更新 适用于 基于信任云端的状态推送
     */
    private Map<String, Object> mergeDps(String gwId, String devId, Map<String, Object> dpMap) {

        DevWrapperBean devWrapperBean = getDev(gwId, devId);
        if (devWrapperBean == null) {
            return null;
        }
        Map<String, Object> dps = getDps(gwId, devId);
        if (dps == null) {
            dps = new HashMap<>();
        }
        Iterator<Map.Entry<String, Object>> iterator = dpMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> kv = iterator.next();
            //合并
            dps.put(kv.getKey(), kv.getValue());
        }
        return dpMap;
    }

    /**
     * Responses for gateways not in the map are ignored. A nonzero code is reported as an error
     * with the raw data. CONTROL is acknowledged, DP_QUERY and STATUS carry data points to merge,
     * and other frame types do nothing.
     */
    @Override
    public void onEventMainThread(HgwResponseEventModel event) {
        if (mGwWrapperBeanMap.get(event.getResponse().getGwId()) != null) {
            FrameTypeEnum frameTypeEnum = FrameTypeEnum.to(event.getResponse().getType());
            if (event.getResponse().getCode() != 0) {
                DeviceEventSender.actionError(frameTypeEnum, event.getResponse().getGwId(), event.getResponse().getDevId(), event.getResponse().getData());
                return;
            }
            switch (frameTypeEnum) {
                case CONTROL:
                    DeviceEventSender.actionSuccess(frameTypeEnum, event.getResponse().getGwId(), null);
                    break;
                case DP_QUERY:
                case STATUS:
                    HDpResponse hDpResp = JSONObject.parseObject(event.getResponse().getData(), HDpResponse.class);
                    updateDpFromSource(event.getResponse().getGwId(), event.getResponse().getDevId(), hDpResp.getDps());
                    break;
            }
        }
    }

    //硬件事件处理
    @Override
    public void onEventMainThread(HgwUpdateEventModel event) {
        L.d(TAG, "online: " + event.isOnline + "; gwid: " + event.getGw().getGwId());
        HgwBean gw = event.getGw();
        boolean isOnline = event.isOnline();
        GwWrapperBean gwWrapperBean = mGwWrapperBeanMap.get(gw.getGwId());
        if (isOnline) {
            if (ActiveEnum.UNACTIVE.getType() == gw.getActive()) {
                if (gw.getMode() == GwModeEnum.AP.getType()) {
                    //wifi​激活 空白设备 ap
                    mActiveModel.setGwId(gw.getGwId());
                } else {
                    DeviceEventSender.deviceFind(event.getGw());
                }
            } else if (gwWrapperBean != null && ActiveEnum.ACTIVED.getType() == gw.getActive()) {
                L.d(TAG, "add new gw");
                gwWrapperBean.setHgwBean(gw);
                // Data loaded from storage may be stale, so each device's data points are
                // requested from the gateway; the answers come back through the response handler
                // above.
                if (offlineData) {
                    //发帧给网关 获取 dp数据是否同步
                    Map<String, DevWrapperBean> devMap = gwWrapperBean.getDevMap();
                    if (devMap != null && !devMap.isEmpty()) {
                        Set<String> devIds = devMap.keySet();
                        for (String devId : devIds) {
                            L.d(TAG, "query gw dp");
                            if (mTuyaSmartHardwareManager == null) {
                                // Returning here also skips the location update and the
                                // notification below.
                                return;
                            }
                            mTuyaSmartHardwareManager.queryDp(devId);
                        }
                    }
                }
                //网关定位操作
                mGwBusiness.gwLocationUpdate(gw.getGwId());
                notifyGwChanged(gwWrapperBean.getGwId(), gwWrapperBean.getGwBean().getIsShare(), 2);
            }
        } else {
            if (gwWrapperBean != null) {
                L.d(TAG, "remove gw");
                gwWrapperBean.setHgwBean(null);
                notifyGwChanged(gwWrapperBean.getGwId(), gwWrapperBean.getGwBean().getIsShare(), 2);
            }
        }
    }

    //过滤器真实mqtt数据
    @Override
    public void onEvent(MqttArrivedEventModel event) {
        MqttMessage message = event.getMessage();
        byte[] payload = message.getPayload();
        try {
            if (payload != null) {
                //将消息转化为Json对象
                JSONObject obj = JSONObject.parseObject(new String(message.getPayload()));
                if (event.getTopic().startsWith(MqttConfig.upTopicPrefix)) {
                    //设备主题，说明topic为 smart/mb/in/deviceid
                    dealWithDeviceTopic(obj);
                } else {
                    //用户主题
                    dealWithUserTopic(obj);
                }
            }
        } catch (Exception e) {
            L.e(TAG, "mqtt message on " + event.getTopic() + " dropped: " + e);
        }
    }

    //设备主题
    private void dealWithDeviceTopic(JSONObject obj) {
        int protocol = obj.getIntValue("protocol");
        switch (protocol) {
            case 4:
                dealWithDeviceTopicSigned(obj, protocol);
                break;
            case 16:
                dealWithDeviceTopicUnSigned(obj, protocol);
                break;
        }

    }

    /**
     * 无需用本地密钥解密的消息
     *
     * @param obj
     * @param protocol
     */
    private void dealWithDeviceTopicUnSigned(JSONObject obj, int protocol) {
        String data = obj.getString("data");
        switch (protocol) {
            case 16:
                RomUpdateProgressEventModel romUpdateProgressEventModel = JSONObject.parseObject(data, RomUpdateProgressEventModel.class);
                GwWrapperBean gw = TuyaSmartDevice.getInstance().getGw(romUpdateProgressEventModel.getGwId());
                if (gw != null) {
                    DeviceEventSender.romUpdateProgress(romUpdateProgressEventModel);
                }
                break;
        }
    }

    /**
     * Messages for a gwId not in the map are dropped. The signature is recomputed over gwId, t,
     * pv, protocol and the still-encrypted data using that gateway's own local key. The payload is
     * decrypted only when the signatures match; a mismatch, or data that does not decrypt, is
     * ignored without any event.
     */
    private void dealWithDeviceTopicSigned(JSONObject obj, int protocol) {
        String gwId = obj.getString("gwId");
        GwWrapperBean gwWrapperBean = TuyaSmartDevice.getInstance().getGw(gwId);
        if (gwWrapperBean != null) {
            long t = obj.getLong("t");
            String sign = obj.getString("sign");
            String pv = obj.getString("pv");
            //获取每个网关自己的localkey
            String localKey = gwWrapperBean.getGwBean().getLocalKey();
            String signData = obj.getString("data");
            PublishBean publishBean = PublishMapper.buildPublishBean(gwId, t, pv, protocol, signData);
            String localSign = CloudMqttParams.generateSignature(publishBean, localKey);
            if (localSign.equals(sign)) {
                PublishBean publishBeanResult = PublishMapper.decryptPublishWithLocalKey(publishBean, localKey);
                if (publishBeanResult == null) {
                    return;
                }
                // The decrypted data carries its own gwId, which is the one used for the intranet
                // check and the update below.
                JSONObject data = JSONObject.parseObject(publishBeanResult.getData());
                switch (protocol) {
                    case 4:
                        // Cloud-pushed data points are not merged while the gateway reports
                        // intranet control.
                        if (!getGw(data.getString("gwId")).isIntranetControl()) {
                            updateDpFromSource(data.getString("gwId"), data.getString("devId"), data.getString("dps"));
                        }
                        break;
                }
            }

        }

    }

    //用户主题
    private void dealWithUserTopic(JSONObject obj) {
        int protocol = obj.getIntValue("protocol");
        String type = obj.getString("type");
        JSONObject data = obj.getJSONObject("data");
        switch (protocol) {
            case 0:
                if (type.equals("del")) {
                    //del gw
                    removeGw(data.getString("gwId"), data.getBoolean("isShare"));
                } else if (type.equals("add")) {//add gw
                    queryGw(data.getString("gwId"));
                } else if (type.equals("all")) {
                    queryGwList();
                }
                break;
            case 1:
                // Only fields present in data are copied. The gateway is then re-fetched from the
                // cloud, and that response replaces this wrapper with a freshly built one.
                GwBean gwBean = getGw(data.getString("gwId")).getGwBean();
                if (gwBean != null) {
                    if (data.containsKey("name")) {
                        gwBean.setName(data.getString("name"));
                    }

                    if (data.containsKey("online")) {
                        gwBean.setIsOnline(data.getBooleanValue("online"));
                    }

                    if (data.containsKey("ability")) {
                        gwBean.setAbility(data.getIntValue("ability"));
                    }
                    if (data.containsKey("verSw")) {
                        gwBean.setVerSw(data.getString("verSw"));
                    }
                    queryGw(data.getString("gwId"));
                    // A devInfo notification is sent only when the name changed; other field
                    // changes surface through the gateway refresh.
                    if (data.containsKey("name")) {
                        notifyDevInfoChanged(data.getString("gwId"), data.getString("devId"));
                    }
                }
                break;
            case 14:
                //定时器同步
                DeviceEventSender.timerChange();
                break;
            case 3:
                //更新dev
                DevWrapperBean devWrapperBean = getGw(data.getString("gwId")).getDevMap().get(data.getString("devId"));
                if (devWrapperBean != null) {
                    if (data.containsKey("name")) {
                        devWrapperBean.getDevBean().setName(data.getString("name"));
                    }
                    if (data.containsKey("online")) {
                        devWrapperBean.getDevBean().setIsOnline(data.getBooleanValue("online"));
                    }

                    if (data.containsKey("ability")) {
                        devWrapperBean.getDevBean().setAbility(data.getIntValue("ability"));
                    }
                    if (data.containsKey("verSw")) {
                        devWrapperBean.getDevBean().setVerSw(data.getString("verSw"));
                    }
                    if (data.containsKey("uiId")) {
                        devWrapperBean.getDevBean().setUi(data.getString("uiId"));
                    }
                    if (data.containsKey("uiType")) {
                        devWrapperBean.getDevBean().setUiType(data.getString("uiType"));
                    }
                    if (data.containsKey("appRnVersion")) {
                        devWrapperBean.getDevBean().setAppRnVersion(data.getString("appRnVersion"));
                    }
                    if (data.containsKey("rnFind")) {
                        devWrapperBean.getDevBean().setRnFind(data.getBoolean("rnFind"));
                    }
                    if (data.containsKey("supportGroup")) {
                        devWrapperBean.getDevBean().setSupportGroup(data.getBoolean("supportGroup"));
                    }
                    queryGw(data.getString("gwId"));
                    if (data.containsKey("name")) {
                        notifyDevInfoChanged(data.getString("gwId"), data.getString("devId"));
                    }
                }
                break;
            case 9:
                // Status and type are read with getIntValue, so missing fields arrive as 0.
                DeviceEventSender.romUpdate(data.getString("gwId"), data.getString("devId"), data.getIntValue("status"), data.getIntValue("type"));
                break;
            case 4:
                // Same rule as in the signed device path: cloud data points are skipped while the
                // gateway is under intranet control.
                if (!getGw(data.getString("gwId")).isIntranetControl()) {
                    updateDpFromSource(data.getString("gwId"), data.getString("devId"), data.getString("dps"));
                }
                break;
        }
    }

    private void notifyDevInfoChanged(String gwId, String devId) {
        DeviceEventSender.devInfoUpdate(gwId, devId);
    }

    private void notifyGwRelationChanged(boolean isOk) {
        DeviceEventSender.gwRelationUpdate(isOk);
    }

    private void notifyDpChanged(final String gwId, final String devId, final String dps) {
        DeviceEventSender.dpUpdate(gwId, devId, dps);
    }

    private void notifyDevChanged(String gwId, String devId) {
        DeviceEventSender.devUpdate(gwId, devId);
    }

    /**
     * flag: 0 after a cloud add or refresh, 1 on removal, 2 on a local online or offline change.
     */
    private void notifyGwChanged(String gwId, Boolean isShare, int flag) {
        L.d(TAG, "gwId: " + gwId + "; isShare: " + isShare + "; mode: " + flag);
        DeviceEventSender.gwUpdate(gwId, isShare, flag);
    }

    /**
     * Only when the network is unavailable and Wi-Fi is also down are local links dropped. The
     * wrappers stay in the map, so the gateways remain listed without hardware links.
     */
    @Override
    public void onEvent(NetWorkStatusEventModel eventModel) {
        if (!eventModel.isAvailable() && !NetworkUtil.isWifiConnected(mContext)) {
            Set<String> gwIds = mGwWrapperBeanMap.keySet();
            for (String gwId : gwIds) {
                deleteGwConnect(gwId);
            }
        }
    }

    /**
     * The hardware manager's filter: only gateways already in the map are accepted.
     */
    @Override
    public boolean checkGw(HgwBean gw) {
        return mGwWrapperBeanMap != null && mGwWrapperBeanMap.containsKey(gw.getGwId());
    }

    /**
     * Works on a snapshot of the map values and moves online gateways ahead of offline ones.
     * Collections.sort is stable, so each group keeps the map's iteration order; example: [off A,
     * on B, off C] becomes [on B, off A, off C].
     */
    public ArrayList<GwWrapperBean> getGws() {
        final ArrayList<GwWrapperBean> gwWrapperBeans = new ArrayList<>(mGwWrapperBeanMap.values());
        Collections.sort(gwWrapperBeans, new Comparator<GwWrapperBean>() {
            @Override
            public int compare(GwWrapperBean lhs, GwWrapperBean rhs) {
                if (lhs.isOnline() && !rhs.isOnline()) {
                    return -1;
                } else if (!lhs.isOnline() && rhs.isOnline()) {
                    return 1;
                }
                return 0;
            }
        });
        return gwWrapperBeans;
    }

    @Override
    public boolean isOk(HgwBean gw) {
        return checkGw(gw);
    }

    public ActiveModel getActiveModel() {
        return mActiveModel;
    }

    public boolean isMqttConnect() {
        return MqttModel.getInstance().isRealConnect();
    }

    /**
     * Removes the device through DevModel. On success, the whole gateway id is dropped locally
     * with isShare false and the caller is told; errors are passed through unchanged.
     */
    public void removeDevice(Context context, final String gwId, String devId, final IControlCallback callback) {
        new DevModel(context, gwId, devId).removeDevice(new IControlCallback() {
            @Override
            public void onError(String code, String error) {
                if (callback != null) {
                    callback.onError(code, error);
                }
            }

            @Override
            public void onSuccess() {
                //删除新设备逻辑
                TuyaSmartDevice.getInstance().removeGw(gwId, false);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }
}
