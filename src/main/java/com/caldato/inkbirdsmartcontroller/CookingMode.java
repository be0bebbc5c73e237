/*
 * Shows one cooking-mode controller screen. In onStart it connects a TuyaSmartPanel to the gateway
 * and asks for the device at devAdd, then decodes each Base64 data-point update into a hex string
 * whose first byte selects how the rest is read. A status reply either hands over to another mode
 * screen through the handler, finishing this one, or fills in the switch, unit, target temperature
 * and cooking minutes. Later frames bring temperature readings for the chart, remaining minutes
 * for the countdown circle, and alarm or end-of-cooking sounds. A Timer moves the circle on
 * between minute updates by posting to the handler. Fields such as total, CookCT and isCelsius are
 * set by the status frame and read by later frames, so those frames act differently until one
 * arrives.
 */
package com.caldato.inkbirdsmartcontroller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tuya.smart.android.device.TuyaSmartPanel;
import com.tuya.smart.android.device.api.IDevicePanelCallback;
import com.tuya.smart.android.hardware.model.IControlCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;

/**
 * 烹饪模式
 */

public class CookingMode extends Activity implements View.OnClickListener{

    private LinearLayout layout;
    /**
     * X position of the next chart point; each plotted reading adds 1/12 and it restarts from 0
     * after passing 120.
     */
    private double x;
    private XYSeries series;
    private ParamTimeChart chart;
    private GraphicalView graphicalView;
    private ParamTimeChartYLabels yLabels;
    /**
     * Stays false until a mode-02 status frame arrives; temperature readings are only plotted
     * after that.
     */
    private boolean startGraph;
    /**
     * Passed to HexUtil.UnitCheck for every temperature; it is false until a status frame sets it.
     */
    private boolean isCelsius;
    private DrawCircle drawCircle;
    private Timer timer;
    /**
     * Angle the timer has reached; each remaining-time frame resets it to sweepA, then it grows by
     * angleStep every five seconds.
     */
    private float currentAngle;
    private float angleStep;
    /**
     * Passed as the arc's start angle on every redraw.
     */
    private final float startA = -90f;
    private float remain;
    /**
     * Cooking minutes from the last status frame with the switch on; while it is 0 the
     * remaining-time sweep and angleStep are skipped, which avoids dividing by zero.
     */
    private float total;
    private float sweepA;
    /**
     * Sent as the second renderer argument whenever the chart already has points.
     */
    private final double max = 2;
    /**
     * Target temperature from the status frame; it stays 0.0 before one arrives.
     */
    private double CookCT;
    /**
     * Alarm player; mPlayer below plays the end-of-cooking sound. A touch, any key or pausing
     * stops both.
     */
    private MediaPlayer mediaPlayer;
    private MediaPlayer mPlayer;
    private boolean isMaster;
    public TextView graphStart;
    public TextView tempUnit;
    public TextView tv_Cook_Temp;
    public TextView tv_Cook_Time;
    public TextView globalControl;
    public ToggleButton toggleButton;
    public String gwId;
    public String devAdd;
    private Dialog progressDialog;
    private TuyaSmartPanel ctuyasmartpanel;
    private IControlCallback cIControlCallback;
    /**
     * Created with the activity, so messages run on its thread; the timer and the device callback
     * post here. 223 redraws the circle at currentAngle and 220 rebuilds the chart. 0, 1 and 3
     * open another mode screen with arg1 as its status, so these cases must equal what
     * InkbirdSmartController returns for those modes.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Intent intent;
            switch(msg.what){
                case 223:
                    DrawCountDown(currentAngle);
                    break;

                case 0:
                    progressDialog.dismiss();
                    intent = new Intent(CookingMode.this,TempControlMode.class);
                    intent.putExtra("gwId",gwId);
                    intent.putExtra("devAdd",devAdd);
                    intent.putExtra("isMaster",isMaster);
                    intent.putExtra("status",msg.arg1);
                    startActivity(intent);
                    // Finishing removes this screen, so going back from the new mode screen does
                    // not return here.
                    finish();
                    break;

                case 1:
                    progressDialog.dismiss();
                    intent = new Intent(CookingMode.this,HumidityControlMode.class);
                    intent.putExtra("gwId",gwId);
                    intent.putExtra("devAdd",devAdd);
                    intent.putExtra("status",msg.arg1);
                    startActivity(intent);
                    finish();
                    break;

                case 3:
                    progressDialog.dismiss();
                    intent = new Intent(CookingMode.this,TimeControlMode.class);
                    intent.putExtra("gwId",gwId);
                    intent.putExtra("devAdd",devAdd);
                    intent.putExtra("status",msg.arg1);
                    startActivity(intent);
                    finish();
                    break;

                case 220:
                    // Pads the y range 20 below the lowest point and 30 above the highest;
                    // readings from 60 to 75 give a range of 40 to 105.
                    updateChart(series, max, series.getMinY() - 20, series.getMaxY() + 30);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cook_mode);
        gwId = getIntent().getStringExtra("gwId");
        devAdd = getIntent().getStringExtra("devAdd");
        // Initial switch state; 0, which is also the default when the extra is missing, shows OFF.
        int status = getIntent().getIntExtra("status",0);
        // Only forwarded to TempControlMode; defaults to true.
        isMaster = getIntent().getBooleanExtra("isMaster",true);
        progressDialog = InkbirdSmartController.getDialog(this);
        //初始化数据
        x = 0;
        startGraph = false;
        graphStart = (TextView)findViewById(R.id.tv_Cooking_Start);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String time = sdf.format(new Date());
        graphStart.setText(time);
        //添加图表
        TextView unit = (TextView)findViewById(R.id.tv_Cooking_Graph_Unit);
        unit.setText(InkbirdSmartController.getUnit());
        yLabels = (ParamTimeChartYLabels)findViewById(R.id.yl_Cooking_YLabels);
        // Any touch on the screen silences both sounds; returning false lets the touch still reach
        // the views.
        findViewById(R.id.lo_Cooking_Mode).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mediaPlayer != null){
                    mediaPlayer.stop();
                }
                if(mPlayer != null){
                    mPlayer.stop();
                }
                return false;
            }
        });
        drawCircle = (DrawCircle)findViewById(R.id.dc_Cook_CountDown);
        layout = (LinearLayout)findViewById(R.id.lo_Cook_Chart);
        tv_Cook_Temp = (TextView)findViewById(R.id.tv_Cook_Temp);
        tv_Cook_Time = (TextView)findViewById(R.id.tv_Cook_Time);
        tempUnit = (TextView)findViewById(R.id.tv_Cooking_TempUnit);
        tempUnit.setText(InkbirdSmartController.getUnit());
        globalControl = (TextView)findViewById(R.id.tv_Cook_GlobalControl);
        tv_Cook_Temp.setText("0");
        tv_Cook_Time.setText("00:00");
        findViewById(R.id.lo_Cook_Back).setOnClickListener(this);
        findViewById(R.id.lo_Cook_Set).setOnClickListener(this);
        toggleButton = (ToggleButton)findViewById(R.id.tb_Cook_GlobalControl);
        if (status == 0){
            globalControl.setText("OFF");
            toggleButton.setChecked(false);
        } else{
            globalControl.setText("ON");
            toggleButton.setChecked(true);
        }
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(toggleButton.isChecked()){
                    globalControl.setText("ON");
                    // Sends the new switch state through the panel and callback that onStart
                    // creates.
                    ctuyasmartpanel.send(Command.GlobalControl(devAdd, true), cIControlCallback);
                } else{
                    globalControl.setText("OFF");
                    ctuyasmartpanel.send(Command.GlobalControl(devAdd, false), cIControlCallback);
                }
            }
        });
        drawCircle.setOnCheckedChangeListener(new DrawCircle.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final DrawCircle drawCircle, boolean isChecked) {
                if(isChecked){
                    // A new Timer fires every 5 seconds, first after 5 seconds. It posts a redraw
                    // at the current angle and only then adds angleStep, so the drawn arc trails
                    // by one step. It cancels itself once currentAngle passes sweepA by 11.5
                    // steps, just under a minute of ticks, and the next remaining-time frame then
                    // sets the angle again.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendMessage(handler.obtainMessage(223));
                            currentAngle += angleStep;
                            if(currentAngle > sweepA + angleStep * 11.5){
                                timer.cancel();
                                drawCircle.setChecked(false);
                            }
                        }
                    },5000,5000);
                }
                else{
                    // Unchecking can happen before any timer was ever made, hence the null check.
                    if(timer != null){
                        timer.cancel();
                    }
                }
            }
        });
        series = new XYSeries("");
        chart = new ParamTimeChart(this);
        chart.setmXYMultipleSeriesDataset(series);
        // The empty chart starts with the configured cooking minimum and maximum as its y range.
        chart.setmXYMultipleSeriesRenderer(12,2,InkbirdSmartController.getMinCook(),
                InkbirdSmartController.getMaxCook());
        graphicalView = chart.getGraphicalView(this);
        double[] range = chart.getRange();
        yLabels.setYRange(range);
        yLabels.invalidate();
        // The chart is laid out at a fixed width of 2400 pixels.
        layout.addView(graphicalView,new ViewGroup.LayoutParams(2400,ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Shared by the switch commands; success and error are both ignored.
        cIControlCallback = new IControlCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String code, String error) {

            }
        };
        // A new panel is built on every start and torn down in onStop, so the device selection
        // below is repeated each time this screen comes back.
        ctuyasmartpanel = new TuyaSmartPanel(gwId, gwId, new IDevicePanelCallback() {
            @Override
            public void onDpUpdate(String devId, final String dps) {
                // Drops the first six characters and the closing quote and brace, leaving the
                // Base64 payload. The payload is decoded and turned into hex, so every byte is two
                // characters and all offsets below count hex characters.
                String bleCommand = dps.substring(6, dps.length() - "\"}".length());
                String command = HexUtil.bytesToHexString(Base64.decodeBase64(bleCommand.getBytes()));
                System.out.println("C:"+ command);
                switch(command.substring(0,2)){
                    case "81":
                        // Characters 2-18 hold the 8-byte device address, and frames for other
                        // devices are ignored. Characters 18-20 give the mode and 20-22 the switch
                        // byte, which is passed on as arg1.
                        if(command.substring(2,18).equals(devAdd)){
                            Message msg = new Message();
                            msg.arg1 = Integer.parseInt(command.substring(20,22),16);
                            switch(command.substring(18,20)){
                                case "00":
                                    msg.what = InkbirdSmartController.getTempControlMode();
                                    handler.sendMessage(msg);
                                    break;

                                case "01":
                                    msg.what = InkbirdSmartController.getHumidityControlMode();
                                    handler.sendMessage(msg);
                                    break;

                                case "02":
                                    // Mode 02 is this screen: the selection dialog is closed and
                                    // charting starts. Characters 22-24 equal to 00 mean Celsius.
                                    progressDialog.dismiss();
                                    startGraph = true;
                                    isCelsius = command.substring(22,24).equals("00");
                                    toggleButton.setChecked(command.substring(20,22).equals("01"));
                                    if(command.substring(20,22).equals("01")){
                                        globalControl.setText("ON");
                                    }
                                    else{
                                        globalControl.setText("OFF");
                                    }
                                    String cook_Temp = HexUtil.UnitCheck(isCelsius,command.substring(30,36));
                                    CookCT = Double.parseDouble(cook_Temp);
                                    if(command.substring(20,22).equals("01")) {
                                        // Minutes are two bytes with the low byte first: bytes 2C
                                        // 01 read as 012C, which is 300 minutes, split into 300/60
                                        // = 5 hours and 300%60 = 0 minutes.
                                        int cookMinutes = Integer.parseInt(command.substring(38, 40) + command.substring(36, 38), 16);
                                        String cook_Time = HexUtil.InputToString(cookMinutes / 60) + ":" + HexUtil.InputToString(cookMinutes % 60);
                                        tv_Cook_Time.setText(cook_Time);
                                        total = cookMinutes;
                                        if (total != 0) {
                                            // 360 degrees spread over total minutes at 12 ticks a
                                            // minute is 360/(total*12) = 30/total per tick; 300
                                            // minutes gives 0.1 degree per tick.
                                            angleStep = 30f / total;
                                        }
                                    } else{
                                        // With the switch off only the label is cleared; total and
                                        // angleStep keep their earlier values.
                                        tv_Cook_Time.setText("00:00");
                                    }
                                    break;

                                case "03":
                                    msg.what = InkbirdSmartController.getTimeControlMode();
                                    handler.sendMessage(msg);
                                    break;

                                default:
                                    break;
                            }
                        }
                        break;

                    case "89":
                        // Temperature frame: the reading is in characters 2-8 and the address in
                        // 8-24. A reading above the target starts the countdown circle; while
                        // CookCT is still 0, any positive reading does.
                        if(command.substring(8,24).equals(devAdd)){
                            String cook_Temp = HexUtil.UnitCheck(isCelsius,command.substring(2,8));
                            if(Double.parseDouble(cook_Temp) > CookCT){
                                drawCircle.setChecked(true);
                            }
                            tv_Cook_Temp.setText(cook_Temp);
                            tempUnit.setText(InkbirdSmartController.getUnit());
                            if(startGraph){
                                // Adds one twelfth per reading, so 12 readings move x by 1. After
                                // about 1440 readings x passes 120, and the series restarts at 0
                                // holding only the current reading.
                                x += 0.08333333333333333;
                                if(x > 120){
                                    series.clear();
                                    x = 0;
                                    series.add(x, Double.parseDouble(cook_Temp));
                                    handler.sendMessage(handler.obtainMessage(220));
                                } else{
                                    series.add(x, Double.parseDouble(cook_Temp));
                                    handler.sendMessage(handler.obtainMessage(220));
                                }
                            }
                        }
                        break;

                    case "88":
                        if(command.substring(6,22).equals(devAdd)){
                            // Remaining minutes are stored low byte first in characters 2-6, and
                            // the address is in 6-22.
                            int remainMinutes = Integer.parseInt(command.substring(4,6) + command.substring(2,4),16);
                            String Remain_Time = HexUtil.InputToString(remainMinutes / 60) + ":" + HexUtil.InputToString(remainMinutes % 60);
                            tv_Cook_Time.setText(Remain_Time);
                            remain = remainMinutes;
                            // This is the elapsed fraction of the circle. For example, total 300
                            // and remain 240 give 60*360/300 = 72 degrees. total comes only from a
                            // 0x02 status frame with the switch on; while it is 0 the circle is
                            // left as it is.
                            if (total != 0) {
                                sweepA = (total - remain) * 360 / total;
                                DrawCountDown(sweepA);
                                // Setting currentAngle here makes the timer continue from the
                                // device's value rather than from its own count.
                                currentAngle = sweepA;
                                drawCircle.setChecked(true);
                            }
                        }
                        break;

                    case "82":
                        if(command.substring(8,24).equals(devAdd)){
                            // Alarm frame, address in 8-24: any earlier alarm player is released
                            // before a new one is created.
                            if(mediaPlayer != null){
                                mediaPlayer.release();
                            }
                            mediaPlayer = MediaPlayer.create(CookingMode.this,R.raw.alarm);
                            // MediaPlayer.create hands back a prepared player; stop moves it to
                            // the stopped state, so prepare has to run before start. Any exception
                            // is only printed.
                            try{
                                if(mediaPlayer != null){
                                    mediaPlayer.stop();
                                }
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        break;

                    case "83":
                        if(command.substring(2,18).equals(devAdd)){
                            // End-of-cooking frame, address in 2-18: the switch is unchecked and
                            // the end sound replaces any earlier one.
                            toggleButton.setChecked(false);
                            if(mPlayer != null){
                                mPlayer.release();
                            }
                            mPlayer = MediaPlayer.create(CookingMode.this,R.raw.endcooking);
                            try{
                                if(mPlayer != null){
                                    mPlayer.stop();
                                }
                                mPlayer.prepare();
                                mPlayer.start();
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        break;

                    default:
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
        // Selects devAdd on the gateway. The progress dialog shows on success and is dismissed
        // when a matching 0x81 reply arrives.
        ctuyasmartpanel.send(Command.SelectDev(devAdd), new IControlCallback() {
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
     * Draws the arc from startA across sweep degrees. It is called through the handler for timer
     * ticks and directly from the remaining-time frame.
     */
    public void DrawCountDown(float sweep){
        drawCircle.setStartAngle(startA);
        drawCircle.setSweepAngle(sweep);
        drawCircle.invalidate();
    }

    /**
     * The x parameter is the renderer argument, not the x field. With points, the given y range is
     * used; when empty, the configured cooking range is used instead. Each call builds a new
     * GraphicalView, replaces the old one in the layout and gives the separate y-label view the
     * chart's new range.
     */
    public void updateChart(XYSeries series,double x,double y1, double y2){
        if(!series.getXYMap().isEmpty()){
            chart.setmXYMultipleSeriesRenderer(12,x,y1,y2);
        } else{
            chart.setmXYMultipleSeriesRenderer(12,2,InkbirdSmartController.getMinCook(),
                    InkbirdSmartController.getMaxCook());
        }
        chart.setmXYMultipleSeriesDataset(series);
        graphicalView = chart.getGraphicalView(this);
        double[] range = chart.getRange();
        yLabels.setYRange(range);
        yLabels.invalidate();
        layout.removeAllViews();
        layout.addView(graphicalView,new ViewGroup.LayoutParams(2400,ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.invalidate();
    }

    @Override
    public void onClick(View v) {
        // Back finishes the screen. Set opens the parameter screen without finishing, so on return
        // onStart selects the device again.
        switch(v.getId()){
            case R.id.lo_Cook_Back:
                finish();
                break;

            case R.id.lo_Cook_Set:
                Intent intent = new Intent(this,SetCookingParams.class);
                intent.putExtra("gwId",gwId);
                intent.putExtra("devAdd",devAdd);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key silences both sounds before the default key handling runs.
        if(mediaPlayer != null){
            mediaPlayer.stop();
        }
        if(mPlayer != null){
            mPlayer.stop();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Sounds stop whenever the screen loses the foreground.
        if(mediaPlayer != null){
            mediaPlayer.stop();
        }
        if(mPlayer != null){
            mPlayer.stop();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Shuts the panel so no updates arrive while stopped; onStart makes a new one.
        ctuyasmartpanel.onDestroy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further redraw posts, and releasing frees both players.
        if(timer != null){
            timer.cancel();
        }
        if(mediaPlayer != null){
            mediaPlayer.release();
        }
        if(mPlayer != null){
            mPlayer.release();
        }
    }
}
