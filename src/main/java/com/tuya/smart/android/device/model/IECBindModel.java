/*
 * Declares gateway binding by token or gateway ids, active-token fetching and device lookups;
 * every method returns void.
 */
package com.tuya.smart.android.device.model;

import com.tuya.smart.android.mvp.model.IModel;

import java.util.ArrayList;

public interface IECBindModel extends IModel {

    void getGWListByToken(String token);

    void bindGWByGwIds(ArrayList<String> gwIds);

    void getGwActiveToken();

    void getDeviceInfo(String devId, String mGwId);

    void queryGwDevById(ArrayList<String> gwIds);

}
