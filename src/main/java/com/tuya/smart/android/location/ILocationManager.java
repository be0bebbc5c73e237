package com.tuya.smart.android.location;

import com.tuya.smart.android.location.bean.LocationBean;

public interface ILocationManager {
    /**
     * Called with each valid fix.
     */
    void onLocation(LocationBean bean);
}
