package com.tuya.smart.android.hardware.service;

import com.tuya.smart.android.hardware.intranet.bean.HgwBean;

/**
 * Receives each gateway found by a UDP broadcast.
 */
public interface IBroadcastMonitor {
    void dataReceived(HgwBean gw);
}
