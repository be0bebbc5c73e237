package com.tuya.smart.android.hardware;

import com.tuya.smart.android.hardware.ITransferAidlInterface;
import com.tuya.smart.android.hardware.intranet.bean.HgwBean;

/**
 * GwTransferService: keeps the LAN gateways and forwards frames to them.
 */
interface ITransferServiceAidlInterface {
    void registerCallback(ITransferAidlInterface callback);

    void addGw(in HgwBean gw);

    void deleteGw(String gwId);

    HgwBean getGw(String gwId);

    List<HgwBean> queryGw();

    boolean control(String gwId, String uid, String devId, int type, String data);

    void unRegisterCallback(String appId);
}
