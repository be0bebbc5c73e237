/*
 * Builds the panel callback in onCreate; onBind builds the Tuya panel with it from the "gwId"
 * extra, once the gateway id is known. Each DP update is stripped and Base64-decoded into a hex
 * string, then dispatched on its first byte. The unit flag set by one reply type is read when
 * later readings are converted. The readings go into tempSeries at an x that keeps growing, and
 * the series restarts after 120. onDestroy releases the panel only if a bind created it.
 */
package com.caldato.inkbirdsmartcontroller;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.tuya.smart.android.device.TuyaSmartPanel;
import com.tuya.smart.android.device.api.IDevicePanelCallback;

import org.achartengine.model.XYSeries;

/**
 * Follows the DP updates of the gateway that bindService names in the "gwId" extra. It tracks the
 * temperature unit from "81" replies and plots "86" readings into tempSeries.
 */
public class DpIntentService extends Service{

    /**
     * Public so a chart can read it directly; it keeps at most the readings since the last reset.
     */
    public XYSeries tempSeries;
    /**
     * Running x of the last reading, raised by 1/12 per reading.
     */
    public double x;
    private boolean isCelsius;
    private String gwId;
    private IDevicePanelCallback callback;
    private TuyaSmartPanel panel;

    /**
     * The gateway is known only here, after onCreate, so the panel is built here.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        gwId = intent.getStringExtra("gwId");
        // onBind returns null, so no client gets a binder; the panel still runs and updates
        // tempSeries.
        panel = new TuyaSmartPanel(gwId, gwId, callback);
        return null;
    }

    @Override
    public void onCreate(){
        //进行初始化
        x=0;
        tempSeries = new XYSeries("");
        callback = new IDevicePanelCallback() {
            @Override
            public void onDpUpdate(String devId, String dps) {
                //截取DP值中的base64数据
                String sub = dps.substring(6, dps.length()-2);
                byte[] decodedBytes = Base64.decodeBase64(sub.getBytes());//解base64编码

                String resp = HexUtil.bytesToHexString(decodedBytes);	//将数据转为hex字符串
                switch (resp.substring(0, 2)){
                    case "81":
                        // Celsius only when bytes 9 and 13 are both "00"; any other pair switches
                        // later readings to Fahrenheit.
                        if(resp.substring(9*2, 10*2).equals("00")&resp.substring(13*2, 14*2).equals("00"))//摄氏度
                            isCelsius = true;
                        else
                            isCelsius = false;	//华氏度
                        break;
                    case "86":
                        String UNIT_TEMP = HexUtil.UnitCheck(isCelsius, resp.substring(1*2, 4*2));
                        // Each reading adds 1/12, so roughly 1440 readings fill 0 to 120.
                        x=x+1/12.0;
                        // When x passes 120 the series is cleared and the new reading is plotted
                        // at x = 0, which starts the chart again from the left.
                        if (x>120){
                            tempSeries.clear();
                            x=0;
                            tempSeries.add(x, Double.parseDouble(UNIT_TEMP));
                        }
                        else
                            tempSeries.add(x, Double.parseDouble(UNIT_TEMP));
                    case "87":
                        break;
                    case "89":
                        break;

                }
            }

            @Override
            public void onDevInfoUpdate(String devId) {
            }

            @Override
            public void onRemoved() {
            }

            @Override
            public void onStatusChanged(boolean online) {
            }

            @Override
            public void onNetworkStatusChanged(boolean status) {
            }

            @Override
            public void onGWRelationUpdate() {
            }
        };
    }

    public int onStartCommand(Intent intent, int flags, int startId){
        // Defers to the Service default; all tracking happens through the panel built in onBind.
        return super.onStartCommand(intent,flags,startId);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // panel stays null if the service was never bound, so there is nothing to destroy then.
        if (panel != null) {
            panel.onDestroy();
        }
    }
}
