/*
 * Shows one device's humidity mode: a live humidity reading, a scrolling chart, an on/off toggle
 * for global control, and an icon for the humidifier or dehumidifier state. onCreate reads the
 * gateway id, device address and starting status from the intent and builds the views and chart.
 * onStart opens a panel whose onDpUpdate callback decodes each pushed frame into hex and branches
 * on its first byte. Mode frames update shared fields (mode, h1, h2), relay frames set devStatus,
 * and reading frames use all three to choose the icon. Chart refreshes and switches to other mode
 * screens go through the handler. onStop destroys the panel and the next onStart rebuilds it.
 */
package com.caldato.inkbirdsmartcontroller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tuya.smart.android.device.TuyaSmartPanel;
import com.tuya.smart.android.device.api.IDevicePanelCallback;
import com.tuya.smart.android.hardware.model.IControlCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;

public class HumidityControlMode extends Activity implements View.OnClickListener{

    public TextView tv_Humidity, globalControl, graphStart;
    public ToggleButton toggleButton;
    private ImageView image;
    private boolean isMaster, devStatus;
    private Dialog progressDialog;
    public String gwId, devAdd;
    private LinearLayout layout;
    /**
     * h1 always holds the larger and h2 the smaller of the two threshold bytes from the last
     * humidity-mode frame; mode is 2 for humidify, 1 for dehumidify and 0 for off.
     */
    public int h1, h2, mode;
    private XYSeries series;
    /**
     * Chart x position, advanced by 1/12 per reading and reset to 0 once it passes 120.
     */
    private double x;
    private TuyaSmartPanel hTuyaSmartPanel;
    private IControlCallback hIControlCallback;
    private ParamTimeChart chart;
    private GraphicalView graphicalView;
    private ParamTimeChartYLabels yLabels;
    /**
     * Passed as the maxLength argument of setmXYMultipleSeriesRenderer, both at start and whenever
     * the series is empty.
     */
    private final double max = 2.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_humidity_control_mode);
        gwId = getIntent().getStringExtra("gwId");
        devAdd = getIntent().getStringExtra("devAdd");
        // A missing status extra reads as 0, so the screen starts in the OFF state.
        int status = getIntent().getIntExtra("status", 0);
        // Only forwarded when switching to TempControlMode.
        isMaster = getIntent().getBooleanExtra("isMaster", true);
        progressDialog = InkbirdSmartController.getDialog(HumidityControlMode.this);
        x = 0;
        graphStart = (TextView) findViewById(R.id.tv_Hum_Start);
        // Labels the chart's origin with the wall-clock time the screen opened, as 24-hour HH:mm.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String time = sdf.format(new Date());
        graphStart.setText(time);
        yLabels = (ParamTimeChartYLabels) findViewById(R.id.yl_Hum_YLabels);
        layout = (LinearLayout) findViewById(R.id.lo_Hum_Chart);
        tv_Humidity = (TextView) findViewById(R.id.tv_Humidity);
        globalControl = (TextView) findViewById(R.id.tv_Hum_GlobalControl);
        image = (ImageView) findViewById(R.id.iv_Hum_Image);
        findViewById(R.id.lo_HumControl_Back).setOnClickListener(this);
        findViewById(R.id.lo_HumControl_Set).setOnClickListener(this);
        toggleButton = (ToggleButton) findViewById(R.id.tb_HumControl_GlobalControl);
        // Any nonzero status counts as ON.
        if (status == 0){
            globalControl.setText("OFF");
            toggleButton.setChecked(false);
        }else {
            globalControl.setText("ON");
            toggleButton.setChecked(true);
        }
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ToggleButton flips its checked state before onClick runs, so isChecked here
                // is the state just chosen.
                if (toggleButton.isChecked()){
                    globalControl.setText("ON");
                    // hTuyaSmartPanel is assigned in onStart, which runs before any click can
                    // arrive.
                    hTuyaSmartPanel.send(Command.GlobalControl(devAdd, true), hIControlCallback);
                    // Turning on also sends SelectDev, the same command onStart sends when the
                    // screen opens.
                    hTuyaSmartPanel.send(Command.SelectDev(devAdd),hIControlCallback);
                }else {
                    globalControl.setText("OFF");
                    // The icon is reset locally at once rather than waiting for a frame from the
                    // device.
                    image.setImageResource(R.drawable.hum_off);
                    hTuyaSmartPanel.send(Command.GlobalControl(devAdd, false), hIControlCallback);
                }
            }
        });
        // One series is shared by the frame callback, which appends readings, and updateChart,
        // which draws it.
        series = new XYSeries("");
        chart = new ParamTimeChart(HumidityControlMode.this);
        chart.setmXYMultipleSeriesDataset(series);
        // Starts with a fixed 0 to 100 y range until readings arrive.
        chart.setmXYMultipleSeriesRenderer(12,max,0,100);
        graphicalView = chart.getGraphicalView(HumidityControlMode.this);
        // The y-axis labels are drawn by a separate view, so its range is copied from the chart
        // after every rebuild.
        double[] range = chart.getRange();
        yLabels.setYRange(range);
        yLabels.invalidate();
        // Fixed 2400-pixel width with wrapped height.
        layout.addView(graphicalView, new ViewGroup.LayoutParams(2400,
                ViewGroup.LayoutParams.WRAP_CONTENT));//width,height
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Shared callback for sends whose result is ignored.
        hIControlCallback = new IControlCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String code, String error) {

            }
        };
        // The gateway id is passed as both of the first two arguments.
        hTuyaSmartPanel = new TuyaSmartPanel(gwId, gwId, new IDevicePanelCallback() {
            @Override
            public void onDpUpdate(String gwId, String msg) {
                // Drops the first 6 and last 2 characters of msg to get the Base64 payload, then
                // turns the decoded bytes into a hex string with two characters per byte, so
                // substring(2, 18) is bytes 1 to 8.
                String value = msg.substring(6, msg.length()-2);
                String new_msg = HexUtil.bytesToHexString(Base64.decodeBase64(value.getBytes()));
                System.out.println("H:" + new_msg);
                // The first byte selects the frame type.
                String header = new_msg.substring(0, 2);
                switch (header){
                    case "81":
                        // In an 81 frame bytes 1 to 8 must match devAdd; byte 9 is the mode, byte
                        // 10 the on/off status, byte 11 the humidify or dehumidify choice and
                        // bytes 12 and 13 the two thresholds.
                        if (new_msg.substring(2, 18).equals(devAdd)){
                            Message message = new Message();
                            String status = new_msg.substring(20, 22);
                            // The status byte is sent as the status extra to the next mode screen.
                            message.arg1 = Integer.parseInt(status, 16);
                            String getMode = new_msg.substring(18, 20);
                            // Codes 00, 02 and 03 map to the application's mode constants 0, 2 and
                            // 3 and are routed through the handler to open that screen; 01 is this
                            // screen's own mode and is applied here.
                            switch (getMode) {
                                case "00":
                                    message.what = InkbirdSmartController.getTempControlMode();
                                    handler.sendMessage(message);
                                    break;
                                case "01":
                                    // Closes the loading dialog shown once the opening SelectDev
                                    // succeeded.
                                    progressDialog.dismiss();
                                    if (new_msg.substring(20, 22).equals("01")) {
                                        toggleButton.setChecked(true);
                                    } else {
                                        toggleButton.setChecked(false);
                                    }
                                    if (new_msg.substring(20, 22).equals("01") && new_msg.substring(22, 24).equals("00")) {
                                        globalControl.setText("ON");
                                        image.setImageResource(R.drawable.humidification_off);
                                        mode = 2;
                                        int hum1 = Integer.parseInt(new_msg.substring(24, 26), 16);
                                        int hum2 = Integer.parseInt(new_msg.substring(26, 28), 16);
                                        // The thresholds are ordered whatever order they arrive
                                        // in: bytes 3C and 32 give 60 and 50, so h1 = 60 and h2 =
                                        // 50.
                                        h1 = hum1 > hum2 ? hum1 : hum2;
                                        h2 = hum1 > hum2 ? hum2 : hum1;
                                    } else if (new_msg.substring(20, 22).equals("01")) {
                                        globalControl.setText("ON");
                                        image.setImageResource(R.drawable.dehumidification_off);
                                        mode = 1;
                                        int hum1 = Integer.parseInt(new_msg.substring(24, 26), 16);
                                        int hum2 = Integer.parseInt(new_msg.substring(26, 28), 16);
                                        h1 = hum1 > hum2 ? hum1 : hum2;
                                        h2 = hum1 > hum2 ? hum2 : hum1;
                                    } else {
                                        globalControl.setText("OFF");
                                        mode = 0;
                                    }
                                    break;
                                case "02":
                                    message.what = InkbirdSmartController.getCookingMode();
                                    handler.sendMessage(message);
                                    break;
                                case "03":
                                    message.what = InkbirdSmartController.getTimeControlMode();
                                    handler.sendMessage(message);
                                    break;
                            }
                        }
                        break;
                    case "90":
                        // A 90 frame carries the status byte first and the address in bytes 2 to
                        // 9; devStatus is true only for status 01 and decides the icon while a
                        // reading lies between the thresholds.
                        if (new_msg.substring(4, 20).equals(devAdd)){
                            devStatus = new_msg.substring(2, 4).equals("01") ? true : false;
                        }
                        break;
                    case "87":
                        if (new_msg.substring(4, 20).equals(devAdd)){
                            // In an 87 frame the humidity is byte 1 and the address bytes 2 to 9;
                            // the text shown and charted comes from HexUtil.hexStringToString,
                            // while the threshold test below parses the same two hex digits as an
                            // integer.
                            String humValue = HexUtil.hexStringToString(new_msg.substring(2, 4));
                            String humdity = humValue + ".0";
                            tv_Humidity.setText(humdity);
                            // At 1/12 per reading, 1440 readings fill the 0 to 120 span; the next
                            // one clears the series and restarts at x = 0 with that reading.
                            x += 1.0 / 12;
                            if (x > 120){
                                series.clear();
                                x = 0;
                                series.add(x,Double.parseDouble(humValue));
                                // The chart is rebuilt through handler message 210, not inline.
                                handler.sendMessage(handler.obtainMessage(210));
                            }else{
                                series.add(x,Double.parseDouble(humValue));
                                handler.sendMessage(handler.obtainMessage(210));
                            }
                            if (toggleButton.isChecked()){
                                int hValue = Integer.parseInt(new_msg.substring(2, 4), 16);
                                // Hysteresis band: with h2 = 50 and h1 = 60, a reading of 45 shows
                                // the humidifier on, 65 shows it off, and 55 follows devStatus;
                                // dehumidify mirrors this, turning on above h1.
                                switch (mode){
                                    case 2:
                                        if (hValue < h2){
                                            image.setImageResource(R.drawable.humidification_on);
                                        }else if (hValue > h1){
                                            image.setImageResource(R.drawable.humidification_off);
                                        }else if(devStatus) {
                                            image.setImageResource(R.drawable.humidification_on);
                                        }else {
                                            image.setImageResource(R.drawable.humidification_off);
                                        }
                                        break;
                                    case 1:
                                        if (hValue > h1){
                                            image.setImageResource(R.drawable.dehumidification_on);
                                        }else if(hValue < h2){
                                            image.setImageResource(R.drawable.dehumidification_off);
                                        }else if (devStatus) {
                                            image.setImageResource(R.drawable.dehumidification_on);
                                        }else {
                                            image.setImageResource(R.drawable.dehumidification_off);
                                        }
                                        break;
                                }
                            }else {
                                // With global control off, the neutral icon is shown whatever the
                                // reading.
                                image.setImageResource(R.drawable.hum_off);
                            }
                        }
                        break;
                }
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
            public void onDevInfoUpdate(String devId) {

            }

            @Override
            public void onGWRelationUpdate() {

            }
        });
        // Asks the device for its current state on every start; the loading dialog appears on
        // success and is dismissed when the mode frame arrives, either directly or through the
        // handler.
        hTuyaSmartPanel.send(Command.SelectDev(devAdd), new IControlCallback() {
            @Override
            public void onSuccess() {
                progressDialog.show();
            }
            @Override
            public void onError(String code, String error) {

            }
        });
    }

    /**
     * what values 0, 2 and 3 are the application's mode constants and 210 is a chart refresh; each
     * mode switch opens the matching screen with gwId, devAdd and the status byte, then finishes
     * this one so it is not left on the back stack.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0: //Temp mode
                    progressDialog.dismiss();
                    Intent intent_m0 = new Intent(HumidityControlMode.this,TempControlMode.class);
                    intent_m0.putExtra("gwId", gwId);
                    intent_m0.putExtra("devAdd", devAdd);
                    intent_m0.putExtra("isMaster", isMaster);
                    intent_m0.putExtra("status", msg.arg1);
                    startActivity(intent_m0);
                    HumidityControlMode.this.finish();
                    break;
                case 2: //Cooking mode
                    progressDialog.dismiss();
                    Intent intent_m2 = new Intent(HumidityControlMode.this,CookingMode.class);
                    intent_m2.putExtra("gwId",gwId);
                    intent_m2.putExtra("devAdd",devAdd);
                    intent_m2.putExtra("status", msg.arg1);
                    startActivity(intent_m2);
                    HumidityControlMode.this.finish();
                    break;
                case 3: //Timer
                    progressDialog.dismiss();
                    Intent intent_m3 = new Intent(HumidityControlMode.this,TimeControlMode.class);
                    intent_m3.putExtra("gwId",gwId);
                    intent_m3.putExtra("devAdd", devAdd);
                    intent_m3.putExtra("status", msg.arg1);
                    startActivity(intent_m3);
                    HumidityControlMode.this.finish();
                    break;
                case 210: //Update chart
                    // Pads the y range below and above the data: readings from 40 to 55 give a
                    // range of 20 to 85.
                    updateChart(series, max, series.getMinY() - 20, series.getMaxY() + 30);
                    break;
            }
        }
    };

    /**
     * Rebuilds the whole chart view each time and swaps it into the layout; an empty series, as
     * right after a clear, falls back to the 0 to 100 default instead of using the passed range.
     */
    public void updateChart(XYSeries xySeries, double maxLength, double minRange, double maxRange) {
        chart.setmXYMultipleSeriesDataset(xySeries);
        if (!xySeries.getXYMap().isEmpty()){
            chart.setmXYMultipleSeriesRenderer(12,maxLength,minRange, maxRange);
        }else {
            chart.setmXYMultipleSeriesRenderer(12,max,0,100);
        }
        graphicalView = chart.getGraphicalView(HumidityControlMode.this);
        double[] range = chart.getRange();
        yLabels.setYRange(range);
        yLabels.invalidate();
        // Removing the old view first keeps only one chart in the layout.
        layout.removeAllViews();
        layout.addView(graphicalView, new ViewGroup.LayoutParams(2400,
                ViewGroup.LayoutParams.WRAP_CONTENT));//width,height
        layout.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lo_HumControl_Back:
                HumidityControlMode.this.finish();
                break;
            case R.id.lo_HumControl_Set:
                // Passes only gwId and devAdd; this screen stays open underneath.
                Intent intent = new Intent(HumidityControlMode.this, SetHumParams.class);
                intent.putExtra("gwId", gwId);
                intent.putExtra("devAdd", devAdd);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the panel while hidden; onStart creates a new one and resends SelectDev on
        // return.
        hTuyaSmartPanel.onDestroy();
    }
}
