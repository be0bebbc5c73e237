/*
 * Runs the live temperature-control screen for one device behind a gateway. onStart opens a Tuya
 * panel on the gateway and asks for the device's state. Each data point the panel delivers is
 * Base64-decoded to hex and parsed by frame type. State frames refresh the toggle, the task
 * schedule and the control limits, or hand off to another mode screen through the handler. Status
 * frames record whether the output is running, and temperature readings are plotted and decide the
 * heating or cooling icon. CheckTime picks the schedule task that covers the present time, and
 * onStop destroys the panel that onStart created.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;

public class TempControlMode extends Activity implements View.OnClickListener {

    /**
     * ======================================================
     * Variables
     * =====================================================
     */

    private static String TAG = "TempControlMode";
    /**
     * Shown once the select-device command is accepted, and dismissed when the first state frame
     * or a mode switch arrives.
     */
    private Dialog progressDialog;

    private ImageView image; //image
    private ToggleButton toggleButton; //toggle button
    private LinearLayout layout; //used for chart
    private TextView globalControl; //display ON or OFF
    private TextView graphStart; //Current start time of the graph
    private TextView tv_Temperature;
    private TextView tempUnit;

    /**
     * Chart x position; it grows with each plotted reading and wraps to 0 past 120.
     */
    private double x;
    private XYSeries series;
    private ParamTimeChartYLabels yLabels;
    private ParamTimeChart chart;
    private GraphicalView graphicalView;

    /**
     * 0 means cooling, 1 means heating, and 2 means off; the value picks which icon rules apply to
     * each reading.
     */
    private int mode; //record control mode
    //taskList: taskStart -> [taskEnd, T1, T2, controlMode]
    private HashMap<String, String[]> taskList;
    /**
     * Latest end time among the tasks of the last state frame, in the same time base as
     * CheckTime's current time; 0 means there is no schedule to check.
     */
    private long taskEnd; //Task end time
    /**
     * End of the task CheckTime last matched. 0x7FFFFFFFFFFFFFFE is the sentinel for no active
     * task, and while it is set, a reading between the limits leaves the icon unchanged.
     */
    private long currentTaskEnd; //Current task end time

    /**
     * Stays false until the first state frame arrives, so readings that come earlier are not shown
     * or plotted.
     */
    private boolean startGraph; //Refresh the graph if this be true;
    private boolean isMaster;
    /**
     * Updated by "90" frames addressed to this device; it is true when their status byte is "01".
     */
    private boolean devStatus;
    /**
     * Passed to the chart renderer as the MaxX value, both at setup and on every redraw.
     */
    private final double max = 2.0;
    /**
     * Set from the app-wide unit at first, then replaced by the unit flag in each state frame; it
     * decides how UnitCheck converts each temperature.
     */
    private boolean isCelsius;

    //T1 is upper temperature limit, t2 is lower
    private double t1, t2;

    /**
     * gwId is passed as both identifiers when the panel is built; devAdd is the 16-hex-character
     * address matched against incoming frames.
     */
    private String gwId;
    private String devAdd;
    /**
     * Empty callback shared by the toggle's commands; it is created in onStart, so the toggle
     * depends on onStart having run.
     */
    private IControlCallback tIControlCallback;
    /**
     * Created in every onStart and destroyed in every onStop, so it only delivers frames while the
     * screen is started.
     */
    private TuyaSmartPanel tTuyaSmartPanel;

    /**
     * ===================================================
     * onCreate
     * ===================================================
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_temperture_control_model);

        this.gwId = getIntent().getStringExtra("gwId");
        this.devAdd = getIntent().getStringExtra("devAdd");
        int status = getIntent().getIntExtra("status", 0);
        this.isMaster = getIntent().getBooleanExtra("isMaster", true);
        this.isCelsius = InkbirdSmartController.getUnit().equals("℃");
        this.startGraph = false;
        this.taskList = new HashMap<>();
        taskEnd = 0;
        // Starts with the no-active-task sentinel, so readings between the limits do not consult
        // devStatus until CheckTime matches a task.
        this.currentTaskEnd = 0x7FFFFFFFFFFFFFFEL;

        //time
        TextView startTime = (TextView) this.findViewById(R.id.tv_Temp_Start);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        String time = simpleDateFormat.format(new Date());
        startTime.setText(time);
        graphStart = startTime;

        //unit
        tempUnit = (TextView)this.findViewById(R.id.tv_Temp_TempUnit);
        TextView unit = (TextView) this.findViewById(R.id.tv_Temp_Graph_Unit);
        unit.setText(InkbirdSmartController.getUnit());

        progressDialog = InkbirdSmartController.getDialog(this);

        //graph initialization
        x = 0.0;
        yLabels = (ParamTimeChartYLabels) findViewById(R.id.yl_Temp_YLabels);
        layout = (LinearLayout) findViewById(R.id.lo_Temp_Chart);
        globalControl = (TextView) findViewById(R.id.tv_Temp_GlobalControl);
        tv_Temperature = (TextView) findViewById(R.id.tv_Temperature);
        image = (ImageView) findViewById(R.id.iv_Temp_Image);

        findViewById(R.id.lo_TempControl_Back).setOnClickListener(this);
        findViewById(R.id.lo_TempControl_Set).setOnClickListener(this);

        toggleButton = (ToggleButton) this.findViewById(R.id.tb_TempControl_GlobalControl);
        // The status extra defaults to 0, so a missing extra shows the device as OFF until the
        // first state frame sets the toggle.
        if (status == 0) {
            globalControl.setText("OFF");
            toggleButton.setChecked(false);
        } else {
            globalControl.setText("ON");
            toggleButton.setChecked(true);
        }
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning on sends the on command and then SelectDev, the same request onStart
                // uses to ask for state. Turning off sends only the off command, and the off icon
                // is shown at once.
                if (toggleButton.isChecked()) {
                    globalControl.setText("ON");
                    tTuyaSmartPanel.send(Command.GlobalControl(devAdd, true), tIControlCallback);
                    tTuyaSmartPanel.send(Command.SelectDev(devAdd), tIControlCallback);
                } else {
                    globalControl.setText("OFF");
                    image.setImageResource(R.drawable.temp_off);
                    tTuyaSmartPanel.send(Command.GlobalControl(devAdd, false), tIControlCallback);
                }
            }
        });

        series = new XYSeries("");
        chart = new ParamTimeChart(this);

        chart.setmXYMultipleSeriesDataset(series);
        // The first y-range comes from the app-wide negative and positive temperature limits; the
        // y-label view then copies the range the chart actually reports.
        chart.setmXYMultipleSeriesRenderer(12, max, -InkbirdSmartController.getNegativeMax(), InkbirdSmartController.getPositiveMaxTemp());
        graphicalView = chart.getGraphicalView(this);
        double[] range = chart.getRange();
        yLabels.setYRange(range);
        yLabels.invalidate();
        // The chart view is fixed at 2400 pixels wide, so it must sit inside a scrollable parent
        // to be seen in full.
        layout.addView(graphicalView, new ViewGroup.LayoutParams(2400, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * =====================================================
     * onStart
     * =====================================================
     */
    @Override
    protected void onStart() {
        super.onStart();
        tIControlCallback = new IControlCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        };

        tTuyaSmartPanel = new TuyaSmartPanel(gwId, gwId, new IDevicePanelCallback() {
            @Override
            public void onDpUpdate(String devId, String data) {
                // Strips 6 leading and 2 trailing characters, Base64-decodes the rest and
                // re-encodes it as hex. Every offset below therefore counts hex characters, two
                // per byte.
                data = data.substring(6, data.length() - 2);
                data = HexUtil.bytesToHexString(Base64.decodeBase64(data.getBytes()));
                System.out.println(TAG + data);
                // The first byte selects the frame type. "81" and "86" frames continue after this
                // switch to the temperature reading; "90" frames and unknown types return here.
                switch (data.substring(0, 2)) {
                    case "81":
                        // In an "81" frame, characters 2 to 18 hold the device address and 18 to
                        // 20 the control mode; frames for other devices are dropped.
                        if (!data.substring(2, 18).equals(devAdd))
                            break;
                        Message message = new Message();
                        // The on/off byte is stored in arg1, so a mode screen opened by the
                        // handler receives it as its status extra.
                        message.arg1 = Integer.parseInt(data.substring(20, 22), 16);
                        switch (data.substring(18, 20)) {
                            case "00":
                                progressDialog.dismiss();
                                startGraph = true;
                                isCelsius = data.substring(26, 28).equals("00");
                                toggleButton.setChecked(data.substring(20, 22).equals("01"));
                                if (data.substring(20, 22).equals("01")) {
                                    globalControl.setText("ON");
                                } else {
                                    globalControl.setText("OFF");
                                }
                                // The task count is at characters 50 to 52, and the tasks follow
                                // from character 52, each 32 hex characters long; the second task
                                // starts at character 32 of taskData.
                                String taskData = data.substring(52, data.length());
                                int taskNumber = Integer.parseInt(data.substring(50, 52), 16);
                                // The screen follows the tasks of the latest frame only.
                                taskList.clear();
                                TempControlMode.this.taskEnd = 0;
                                String taskStart, taskEnd, T1, T2, controlMode;
                                for (int i = 0; i < taskNumber; i++) {
                                    // Within each task: mode at 0 to 2, T1 at 4 to 10, T2 at 10 to
                                    // 16, start at 16 to 24, and end at 24 to 32. Characters 2 to
                                    // 4 are not read here.
                                    taskStart = HexUtil.LongStringTrans(taskData.substring(i * 32 + 16, i * 32 + 24));
                                    taskEnd = HexUtil.LongStringTrans(taskData.substring(i * 32 + 24, i * 32 + 32));
                                    T1 = HexUtil.UnitCheck(isCelsius, taskData.substring(i * 32 + 4, i * 32 + 10));
                                    T2 = HexUtil.UnitCheck(isCelsius, taskData.substring(i * 32 + 10, i * 32 + 16));
                                    controlMode = taskData.substring(i * 32, i * 32+2);
                                    String[] task = new String[] {taskEnd, T1, T2, controlMode};
                                    // A task whose start, end and both limits are all zero is
                                    // treated as an empty slot and skipped. Tasks sharing a start
                                    // time overwrite one another, because the start is the map
                                    // key.
                                    if (Integer.parseInt(taskStart, 16) == 0 && Integer.parseInt(taskEnd, 16) == 0 &&
                                            Double.parseDouble(T1) == 0 && Double.parseDouble(T2) == 0)
                                        continue;
                                    taskList.put(taskStart, task);

                                    // The local taskEnd shadows the field, hence the qualified
                                    // name. The field keeps the latest end of this frame's
                                    // tasks, which CheckTime uses to switch the whole schedule off.
                                    TempControlMode.this.taskEnd = Long.parseLong(taskEnd, 16) > TempControlMode.this.taskEnd ?
                                            Long.parseLong(taskEnd, 16) : TempControlMode.this.taskEnd;

                                }
                                // When the device is on and characters 24 to 26 are "00", the
                                // frame's own mode and limits apply. When it is on otherwise, the
                                // schedule decides through CheckTime. When it is off, mode 2 is
                                // used.
                                if (data.substring(20, 22).equals("01")) {
                                    if (data.substring(24, 26).equals("00")) {
                                        // The mode byte is parsed as decimal, which gives the same
                                        // result as hex for "00" and "01".
                                        mode = Integer.parseInt(data.substring(28, 30));
                                        double dT1 = Double.parseDouble(HexUtil.UnitCheck(isCelsius, data.substring(30, 36)));
                                        double dT2 = Double.parseDouble(HexUtil.UnitCheck(isCelsius, data.substring(36, 42)));
                                        // The limits are sorted so t1 is always the larger one,
                                        // whatever order the frame sends them in: for example, 20
                                        // and 25 give t1 = 25 and t2 = 20.
                                        if (dT1 > dT2){
                                            t1 = dT1;
                                            t2 = dT2;
                                        } else {
                                            t1 = dT2;
                                            t2 = dT1;
                                        }
                                    } else {
                                        mode = 2;
                                        CheckTime();
                                    }
                                } else
                                    mode = 2;
                                // Shows the idle icon for the chosen mode; later readings switch
                                // it on or off against the limits.
                                switch (mode) {
                                    case 0:
                                        image.setImageResource(R.drawable.cooling_off);
                                        break;
                                    case 1:
                                        image.setImageResource(R.drawable.heating_off);
                                        break;
                                    case 2:
                                        image.setImageResource(R.drawable.temp_off);
                                        break;
                                }
                                break;
                            case "01":
                                // The code comes from InkbirdSmartController, and the handler
                                // opens the screen that matches it and finishes this one.
                                message.what = InkbirdSmartController.getHumidityControlMode();
                                handler.sendMessage(message);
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
                        break;
                    case "86":
                        break;
                    case "90":
                        if (data.substring(4, 20).equals(devAdd)) {
                            devStatus = data.substring(2, 4).equals("01");
                        }
                        return;
                    default:
                        return;
                }
                // For "81" and "86" frames, characters 8 to 24 must hold this device's address,
                // and characters 2 to 8 carry the temperature reading.
                if (!data.substring(8, 24).equals(devAdd)) {
                    return;
                }

                String temp = HexUtil.UnitCheck(isCelsius, data.substring(2, 8));
                if (startGraph) {
                    tv_Temperature.setText(temp);
                    tempUnit.setText(InkbirdSmartController.getUnit());
                    // Each reading moves x by 1/12, so x passes 120 after about 1440 readings; the
                    // series then restarts at x = 0 with the new reading.
                    x += 0.08333333333333333;
                    if (x > 120) {
                        series.clear();
                        x = 0.0;
                        series.add(x, Double.parseDouble(temp));
                        // The redraw goes through handler message 200 and is not done directly
                        // here.
                        handler.sendMessage(handler.obtainMessage(200));
                    } else {
                        series.add(x, Double.parseDouble(temp));
                        handler.sendMessage(handler.obtainMessage(200));
                    }
                }
                double dTemp = Double.parseDouble(temp);
                // While the toggle is on and a schedule is known, every reading reruns CheckTime,
                // which may switch the toggle off or change the mode and limits.
                if(toggleButton.isChecked()){ //Check if it is running, if so it needs to check task time
                    if (taskEnd != 0) {
                        CheckTime();
                    }
                } else //not running, show the off state
                    mode = 2;
                switch (mode) {
                    case 0:
                        // In cooling mode, a reading above t1 shows cooling on and one below t2
                        // shows it idle. Between the limits, the icon follows devStatus only while
                        // a task is active; otherwise it is left unchanged. With t1 = 25, t2 = 20,
                        // an active task and devStatus false, a reading of 22 shows cooling_off.
                        if (dTemp > t1) {
                            image.setImageResource(R.drawable.cooling_on);
                        } else if (dTemp < t2) {
                            image.setImageResource(R.drawable.cooling_off);
                        } else if (currentTaskEnd != 0x7FFFFFFFFFFFFFFEL) {
                            if (devStatus) {
                                image.setImageResource(R.drawable.cooling_on);
                            } else {
                                image.setImageResource(R.drawable.cooling_off);
                            }
                        }
                        break;
                    case 1:
                        // Heating mirrors cooling: below t2 it shows on, above t1 it shows idle,
                        // and between the limits it uses the same devStatus rule.
                        if (dTemp < t2) {
                            image.setImageResource(R.drawable.heating_on);
                        } else if (dTemp > t1) {
                            image.setImageResource(R.drawable.heating_off);
                        } else if (currentTaskEnd != 0x7FFFFFFFFFFFFFFEL) {
                            if (devStatus) {
                                image.setImageResource(R.drawable.heating_on);
                            } else {
                                image.setImageResource(R.drawable.heating_off);
                            }
                        }
                        break;
                    case 2:
                        image.setImageResource(R.drawable.temp_off);
                        break;
                }
            }

            @Override
            public void onGWRelationUpdate() {
            }

            @Override
            public void onDevInfoUpdate(String devId) {
            }

            @Override
            public void onStatusChanged(boolean online) {
            }

            @Override
            public void onNetworkStatusChanged(boolean status) {
            }

            @Override
            public void onRemoved() {
            }
        });

        // Asks the device for its state. The progress dialog appears only once the command is
        // accepted and stays until the first state frame or a mode switch dismisses it.
        tTuyaSmartPanel.send(Command.SelectDev(devAdd), new IControlCallback() {
            @Override
            public void onSuccess() {
                progressDialog.show();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
    }

    /**
     * ===================================================
     * Handler
     * ===================================================
     */
    private Handler handler = new Handler() {
        // Codes 1, 2 and 3 dismiss the dialog, open the matching mode screen with the same
        // gateway, device and status, and finish this screen; code 200 redraws the chart.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3: //time control mode
                    progressDialog.dismiss();
                    Intent intent3 = new Intent(TempControlMode.this, TimeControlMode.class);
                    intent3.putExtra("gwId", gwId);
                    intent3.putExtra("devAdd", devAdd);
                    intent3.putExtra("status", msg.arg1);
                    startActivity(intent3);
                    finish();
                    break;
                case 1: //humidity control mode
                    progressDialog.dismiss();
                    Intent intent1 = new Intent(TempControlMode.this, HumidityControlMode.class);
                    intent1.putExtra("gwId", gwId);
                    intent1.putExtra("devAdd", devAdd);
                    intent1.putExtra("status", msg.arg1);
                    startActivity(intent1);
                    finish();
                    break;
                case 2: //cooking mode
                    progressDialog.dismiss();
                    Intent intent2 = new Intent(TempControlMode.this, CookingMode.class);
                    intent2.putExtra("gwId", gwId);
                    intent2.putExtra("devAdd", devAdd);
                    intent2.putExtra("status", msg.arg1);
                    startActivity(intent2);
                    finish();
                    break;
                case 200: //chart refresh
                    // The y-range is padded 20 below the lowest and 30 above the highest plotted
                    // value.
                    updateChart(series, TempControlMode.this.max, series.getMinY() - 20, series.getMaxY() + 30);
                    break;
                default:
                    break;
            }
        }
    };

    public void updateChart(XYSeries dataset, double MaxX, double MinY, double MaxY) {
        chart.setmXYMultipleSeriesDataset(dataset);
        // An empty series falls back to the default range from the app-wide temperature limits.
        if (!dataset.getXYMap().isEmpty())
            chart.setmXYMultipleSeriesRenderer(12, MaxX, MinY, MaxY);
        else
            chart.setmXYMultipleSeriesRenderer(12, max, -InkbirdSmartController.getNegativeMax(), InkbirdSmartController.getPositiveMaxTemp());
        // A new chart view is built each time and replaces the old one in the layout, so the
        // layout only ever holds one chart.
        graphicalView = chart.getGraphicalView(this);
        double[] range = chart.getRange();
        yLabels.setYRange(range);
        yLabels.invalidate();
        layout.removeAllViews();
        layout.addView(graphicalView, new ViewGroup.LayoutParams(2400, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.invalidate();
    }

    /**
     * =====================================
     * Click events
     * =====================================
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.lo_TempControl_Back:
                finish();
                break;
            case R.id.lo_TempControl_Set:
                intent = new Intent(TempControlMode.this, SetTempParams.class);
                intent.putExtra("gwId", gwId);
                intent.putExtra("devAdd", devAdd);
                // isMaster is passed on unchanged; it defaulted to true when the extra was
                // missing.
                intent.putExtra("isMaster",this.isMaster);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void CheckTime(){
        // Starts from mode 2, so when no task covers the present time, readings show the off icon.
        mode = 2;
        if (taskList != null) {
            // Shifts Unix seconds by a fixed offset into the time base of the task start and end
            // values.
            long currentTime = System.currentTimeMillis() / 1000 - 946684800;
            // Once past the last task's end, the toggle and label switch to OFF and taskEnd resets
            // to 0, so later readings skip CheckTime. Otherwise, once past the matched task's end,
            // the off icon is shown and the sentinel is restored.
            if (currentTime >= taskEnd){
                toggleButton.setChecked(false);
                globalControl.setText("OFF");
                taskEnd = 0;
            } else if (currentTime > currentTaskEnd) {
                image.setImageResource(R.drawable.temp_off);
                currentTaskEnd = 0x7FFFFFFFFFFFFFFEL;
            }
            Iterator<Map.Entry<String,String[]>> iterator = taskList.entrySet().iterator();
            Map.Entry<String,String[]> entry;
            while(iterator.hasNext()){
                entry = iterator.next();
                // Keys and end times are hex strings, so "0000000A" parses to 10. A task from 10
                // to 20 matches at time 15 but not at 10 or 20, because both bounds are exclusive.
                long start = Long.parseLong(entry.getKey(), 16);
                long end = Long.parseLong(entry.getValue()[0], 16);

                System.out.println("current:"+ currentTime);
                System.out.println(start);
                System.out.println(end);
                System.out.println(currentTaskEnd);
                System.out.println(taskEnd);
                if (currentTime > start && currentTime < end) {
                    //Get Task information
                    currentTaskEnd = end;
                    mode = Integer.parseInt(entry.getValue()[3]);
                    double dT1 = Double.parseDouble(entry.getValue()[1]);
                    double dT2 = Double.parseDouble(entry.getValue()[2]);
                    if (dT1 > dT2 ){
                        t1 = dT1;
                        t2 = dT2;
                    } else {
                        t1 = dT2;
                        t2 = dT1;
                    }
                    // The first covering task found wins. HashMap iteration order is not defined,
                    // so when tasks overlap, which one is chosen is not fixed.
                    break;
                }
            }
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Destroying the panel stops frame delivery while the screen is stopped; the next onStart
        // builds a new panel and asks for state again.
        tTuyaSmartPanel.onDestroy();
    }

}
