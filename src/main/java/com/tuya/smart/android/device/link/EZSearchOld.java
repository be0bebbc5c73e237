/*
 * Old-mode search that sends nothing and only listens on the SDK event bus for device-found
 * events. It registers in the constructor and unregisters in onDestroy. While not stopped, it
 * reports the gateway id of each found gateway with an empty version string to the active
 * listener. Gateways that have a version are ignored.
 */
package com.tuya.smart.android.device.link;

import android.content.Context;
import android.text.TextUtils;

import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.android.device.event.DeviceFindEvent;
import com.tuya.smart.android.device.event.DeviceFindEventModel;
import com.tuya.smart.android.hardware.intranet.bean.HgwBean;

public class EZSearchOld extends BaseECSearch implements DeviceFindEvent {
    /**
     * Starts false, so events are forwarded from construction onward, not only after startSearch.
     */
    private boolean mStop;

    public EZSearchOld(Context context) {
        super(context);
        TuyaSmartSdk.getEventBus().register(this);
    }

    @Override
    public void startSearch() {
        mStop = false;
    }

    @Override
    public void stopSearch() {
        mStop = true;
    }

    @Override
    public void onEvent(DeviceFindEventModel objEvent) {
        if (mStop) return;
        HgwBean hgwBean = objEvent.getGw();
        if (mActiveListener != null && TextUtils.isEmpty(hgwBean.getVersion())) {
            mActiveListener.activeGW(hgwBean.getGwId());
        }
    }

    @Override
    public void onDestroy() {
        stopSearch();
        super.onDestroy();
        TuyaSmartSdk.getEventBus().unregister(this);
    }
}
