package com.tuya.smart.android.device.api;

/**
 * Progress of a firmware upgrade, for a device or for the gateway itself.
 */
public interface IHardwareUpdateAction {
    void onReady();

    void onUpdating();

    void onUpdated();

    void onError(String code, String msg);

    void onProgress(int progress);

    /**
     * The cloud accepted the upgrade command.
     */
    void sendUpgradeCommandSuccess();
}
