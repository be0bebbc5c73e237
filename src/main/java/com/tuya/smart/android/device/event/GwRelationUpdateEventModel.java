package com.tuya.smart.android.device.event;

/**
 * The gateway list was rebuilt (isOk true) or could not be fetched from the cloud (false).
 */
public class GwRelationUpdateEventModel {
    private boolean isOk;

    public GwRelationUpdateEventModel(boolean isOk) {
        this.isOk = isOk;
    }

    public boolean isOk() {
        return isOk;
    }
}
