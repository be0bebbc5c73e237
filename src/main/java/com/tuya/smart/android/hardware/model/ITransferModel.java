/*
 * Contract for the LAN gateway model. It starts or checks the transfer service and filters found
 * gateways through a hardware check callback. It reads and removes known gateways by id, and sends
 * a request, returning a boolean.
 */
package com.tuya.smart.android.hardware.model;

import com.tuya.smart.android.hardware.api.IHardwareCheckCallback;
import com.tuya.smart.android.hardware.intranet.api.request.HRequest;
import com.tuya.smart.android.hardware.intranet.bean.HgwBean;
import com.tuya.smart.android.mvp.model.IModel;

import java.util.List;

/**
 * Client side of GwTransferService: LAN discovery, live gateways and sending frames.
 */
public interface ITransferModel extends IModel {
    void startTCPService();

    void setFilter(IHardwareCheckCallback hardwareCheckCallback);

    List<HgwBean> queryGw();

    HgwBean getGw(String gwId);

    void deleteGw(String gwId);

    void checkServiceAndStart();

    boolean control(HRequest request);
}
