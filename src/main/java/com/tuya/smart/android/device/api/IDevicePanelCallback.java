package com.tuya.smart.android.device.api;

/**
 * Panel callbacks for one gateway/device pair, called by TuyaSmartPanel.
 */
public interface IDevicePanelCallback {
    /**
     * @param dps JSON object of the changed dps, e.g. {"1":"AQID"}
     */
    void onDpUpdate(String devId, String dps);

    void onRemoved();

    void onStatusChanged(boolean online);

    void onNetworkStatusChanged(boolean status);

    void onGWRelationUpdate();

    void onDevInfoUpdate(String devId);
}
