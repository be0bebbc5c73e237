package com.tuya.smart.android.hardware;

import com.tuya.smart.android.hardware.intranet.bean.HgwBean;

/**
 * Callback of GwTransferService: gateway online/offline and gateway responses.
 */
interface ITransferAidlInterface {
    void gwOn(in HgwBean gw);

    void gwOff(in HgwBean gw);

    void response(String gwId, String devId, int type, int seq, int code, String data);

    String getAppId();
}
