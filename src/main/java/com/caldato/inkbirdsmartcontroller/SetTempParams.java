/*
 * Shows and edits one temperature controller's settings and sends them through a Tuya gateway
 * panel. onCreate reads the gateway id, device address and master flag from the launching Intent,
 * wires the views and toggles, opens a TuyaSmartPanel and asks it to select the device. The
 * panel's onDpUpdate then fills the screen from an "81" status frame whose address matches. Clicks
 * open input fragments for T1, T2, CA and PT, or TempTaskActivity, whose result comes back through
 * onActivityResult. Config checks T1 against T2, except in task mode, then sends getTempParams and
 * getTaskParams, and onDestroy releases the panel.
 */
package com.caldato.inkbirdsmartcontroller;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.caldato.inkbirdsmartcontroller.InputFragments.TempCAInputFragment;
import com.caldato.inkbirdsmartcontroller.InputFragments.TempPTInputFragment;
import com.caldato.inkbirdsmartcontroller.InputFragments.TempT1InputFragment;
import com.caldato.inkbirdsmartcontroller.InputFragments.TempT2InputFragment;
import com.tuya.smart.android.device.TuyaSmartPanel;
import com.tuya.smart.android.device.api.IDevicePanelCallback;
import com.tuya.smart.android.hardware.model.IControlCallback;

import java.text.ParseException;
import java.util.ArrayList;

public class SetTempParams extends Activity implements View.OnClickListener {
/**
 * Checked means task mode: the manual rows are locked, the frame's task list is parsed, and
 * getTaskParams returns a task string instead of null.
 */
public ToggleButton controlModeTog;
    /**
     * Checked means master/slave mode: the cool/heat switch is forced from isMaster (master
     * checked, slave unchecked) and locked, and Config passes 2.0 instead of 0.5 to
     * HexUtil.T1CompareToT2.
     */
    public ToggleButton msModeTog;

    /**
     * Checked hides the PT row and makes getTempParams send PT as "00"; the thumb drawable (red,
     * blue, gray) shows the checked state and whether the switch is locked.
     */
    private Switch chModeSw;
    private TextView unitT1,unitT2,unitCA,unitPT,taskNumber;
    private TextView T1Temp,T2Temp,tempCA,inputPT,info;
    private ImageView btnT1,btnT2,btnCA,btnPT;
    /**
     * Request code for TempTaskActivity, matched again in onActivityResult.
     */
    private static final int LIST_TASK = 8;
    /**
     * Task list returned by TempTaskActivity; it stays empty until one comes back, and while it is
     * empty and the shown count is nonzero, devRespTask is used instead.
     */
    private ArrayList<String> taskList = new ArrayList<>();
    /**
     * The status match compares devAdd plus "00" with 18 hex characters, so only a 16-character
     * address can match a frame.
     */
    private String devAdd,gwId;
    /**
     * isCelsius is refreshed from each matching status frame and only affects how values are read
     * from it; the unit sent in getTempParams comes from InkbirdSmartController.getUnit() instead.
     */
    private boolean isCelsius,isMaster;
    private TuyaSmartPanel sTuyaSmartPanel;
    /**
     * Tasks parsed from the last matching task-mode frame, rebuilt from scratch on each one.
     */
    private ArrayList<String> devRespTask = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_temp_params);
        gwId = getIntent().getStringExtra("gwId");
        devAdd = getIntent().getStringExtra("devAdd");
        // A missing "isMaster" extra counts as master.
        isMaster = getIntent().getBooleanExtra("isMaster",true);
        taskNumber = (TextView) findViewById(R.id.tv_Task_Number);
        // Every clickable row is routed to onClick, which switches on the view id.
        findViewById(R.id.lo_TempParams_Back).setOnClickListener(this);
        findViewById(R.id.lo_TempParams_Config).setOnClickListener(this);
        findViewById(R.id.lo_Task).setOnClickListener(this);
        findViewById(R.id.lo_Temp_T1_Set).setOnClickListener(this);
        findViewById(R.id.lo_Temp_T2_Set).setOnClickListener(this);
        findViewById(R.id.lo_Temp_CA_Set).setOnClickListener(this);
        findViewById(R.id.lo_Temp_PT_Set).setOnClickListener(this);
        /*
        Change unit
         */
        unitT1 = (TextView) findViewById(R.id.tv_Temp_T1_Unit);
        unitT2 = (TextView) findViewById(R.id.tv_Temp_T2_Unit);
        unitCA = (TextView) findViewById(R.id.tv_Temp_CA_Unit);
        // Only T1, T2 and CA take the app-wide unit; the PT unit label keeps its layout text.
        unitT1.setText(InkbirdSmartController.getUnit());
        unitT2.setText(InkbirdSmartController.getUnit());
        unitCA.setText(InkbirdSmartController.getUnit());
        unitPT = (TextView) findViewById(R.id.tv_Temp_PT_Unit);
        btnT1 = (ImageView) findViewById(R.id.iv_Temp_T1_Set);
        btnT2 = (ImageView) findViewById(R.id.iv_Temp_T2_Set);
        btnCA = (ImageView) findViewById(R.id.iv_Temp_CA_Set);
        btnPT = (ImageView) findViewById(R.id.iv_Temp_PT_Set);
        T1Temp = (TextView) findViewById(R.id.tv_Temp_T1);
        T2Temp = (TextView) findViewById(R.id.tv_Temp_T2);
        tempCA = (TextView) findViewById(R.id.tv_Temp_CA);
        inputPT = (TextView) findViewById(R.id.tv_Temp_PT);
        info = (TextView) findViewById(R.id.tv_Temp_Info);

        msModeTog = (ToggleButton) findViewById(R.id.tb_Master_Slave);
        controlModeTog = (ToggleButton) findViewById(R.id.tb_TempControlModel);

        chModeSw = (Switch) findViewById(R.id.sw_Cool_Heat_Mode);
        // Blue thumb matches the switch's initial unchecked state, before any listener exists.
        chModeSw.setThumbResource(R.drawable.on_blue);

        /*Grey out and lock the manual settings while task mode is on*/
        controlModeTog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // Turning off clicks on the row layouts keeps onClick from opening the input
                    // fragments; 0xffd1d1d1 is opaque light grey and 0xff000000 opaque black.
                    findViewById(R.id.lo_Temp_T1_Set).setClickable(false);
                    findViewById(R.id.lo_Temp_T2_Set).setClickable(false);
                    findViewById(R.id.lo_Temp_CA_Set).setClickable(false);
                    findViewById(R.id.lo_Temp_PT_Set).setClickable(false);
                    btnT1.setImageResource(R.drawable.gear_gary);
                    btnT2.setImageResource(R.drawable.gear_gary);
                    btnCA.setImageResource(R.drawable.gear_gary);
                    btnPT.setImageResource(R.drawable.gear_gary);
                    unitT1.setTextColor(0xffd1d1d1);
                    unitT2.setTextColor(0xffd1d1d1);
                    unitCA.setTextColor(0xffd1d1d1);
                    unitPT.setTextColor(0xffd1d1d1);
                    T1Temp.setTextColor(0xffd1d1d1);
                    T2Temp.setTextColor(0xffd1d1d1);
                    tempCA.setTextColor(0xffd1d1d1);
                    inputPT.setTextColor(0xffd1d1d1);
                }
                else {
                    findViewById(R.id.lo_Temp_T1_Set).setClickable(true);
                    findViewById(R.id.lo_Temp_T2_Set).setClickable(true);
                    findViewById(R.id.lo_Temp_CA_Set).setClickable(true);
                    findViewById(R.id.lo_Temp_PT_Set).setClickable(true);
                    btnT1.setImageResource(R.drawable.gear);
                    btnT2.setImageResource(R.drawable.gear);
                    btnCA.setImageResource(R.drawable.gear);
                    btnPT.setImageResource(R.drawable.gear);
                    unitT1.setTextColor(0xff000000);
                    unitT2.setTextColor(0xff000000);
                    unitCA.setTextColor(0xff000000);
                    unitPT.setTextColor(0xff000000);
                    T1Temp.setTextColor(0xff000000);
                    T2Temp.setTextColor(0xff000000);
                    tempCA.setTextColor(0xff000000);
                    inputPT.setTextColor(0xff000000);
                }
            }
        });

        chModeSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows a red thumb and hides the PT row; unchecked shows blue and brings
                // it back.
                if (isChecked){
                    chModeSw.setThumbResource(R.drawable.on_red);
                    findViewById(R.id.lo_TempParamsSet_PT).setVisibility(View.GONE);
                }else {
                    chModeSw.setThumbResource(R.drawable.on_blue);
                    findViewById(R.id.lo_TempParamsSet_PT).setVisibility(View.VISIBLE);
                }

            }
        });

        msModeTog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked fires the switch listener above, which sets a red or blue thumb, so
                // the gray thumb has to be set after it to stick.
                if (isChecked){
                    if (isMaster){
                        chModeSw.setChecked(true);
                    }else {
                        chModeSw.setChecked(false);
                    }
                    chModeSw.setClickable(false);
                    chModeSw.setThumbResource(R.drawable.on_gray);
                    // The hint is appended again each time the toggle is checked; unchecking
                    // clears it.
                    info.append("T1 must be 2 degree higher(lower) than T2.");
                }else {
                    info.setText("");
                    // The thumb is restored from the current state here because no checked change
                    // happens to fire the switch listener.
                    if (chModeSw.isChecked()){
                        chModeSw.setThumbResource(R.drawable.on_red);
                    }else {
                        chModeSw.setThumbResource(R.drawable.on_blue);
                    }
                    chModeSw.invalidate();
                    chModeSw.setClickable(true);
                }

            }
        });
        // The gateway id is passed as both identifiers; only onDpUpdate does anything.
        sTuyaSmartPanel = new TuyaSmartPanel(gwId, gwId, new IDevicePanelCallback() {
            @Override
            public void onDpUpdate(String devId, String dp) {
                // Drops the first 6 and last 2 characters of dp, Base64-decodes the rest and
                // renders the bytes as hex, two characters per byte.
                String s = dp.substring(6,dp.length()-2);
                String hex = HexUtil.bytesToHexString(Base64.decodeBase64(s.getBytes()));
                System.out.println(hex);
                // Only frames starting with "81" are handled; any other frame is ignored.
                switch (hex.substring(0,2)){
                    case "81":{
                        // Characters 2 to 20 hold 9 bytes: the 8-byte address plus a byte that
                        // must be "00".
                        String addressAndMode = hex.substring(2,20);
                       if (addressAndMode.equals(devAdd+"00")){
                           // Fields are read by hex-character offset: 22 (byte 11) master/slave,
                           // 24 (byte 12) control mode, 26 (byte 13) unit with "00" meaning
                           // Celsius, 28 (byte 14) cool/heat.
                           isCelsius = hex.substring(26,28).equals("00");
                           // Setting these toggles runs their listeners, so a frame can lock the
                           // manual rows or the cool/heat switch just as a tap would.
                           msModeTog.setChecked(HexUtil.ModelSet(hex.substring(22,24)));
                           String tempModel = hex.substring(24,26);
                           controlModeTog.setChecked(HexUtil.ModelSet(tempModel));
                           // In master/slave mode the frame's cool/heat byte is ignored and the
                           // switch follows isMaster.
                           if (msModeTog.isChecked()){
                              if (isMaster) {
                                    chModeSw.setChecked(true);
                                } else {
                                    chModeSw.setChecked(false);
                                }
                           }else {
                               chModeSw.setChecked(HexUtil.ModelSet(hex.substring(28,30)));
                           }
                           // T1 and T2 take 3 bytes each (characters 30 to 42) and are formatted
                           // by HexUtil.UnitCheck with the frame's unit.
                           T1Temp.setText(HexUtil.UnitCheck(isCelsius,hex.substring(30,36)));
                           T2Temp.setText(HexUtil.UnitCheck(isCelsius,hex.substring(36,42)));
                           // PT is one byte shown in decimal, so "0a" becomes "10".
                           inputPT.setText(Integer.toString(Integer.parseInt(hex.substring(42, 44), 16)));
                           tempCA.setText(HexUtil.CAUnitCheck(isCelsius,hex.substring( 44, 50)));
                           // In task mode byte 25 is the task count; "03" means 3 tasks.
                           if (tempModel.equals("01")){
                               taskNumber.setText(Integer.toString(Integer.parseInt(hex.substring(50,52),16)));
                               String taskInfo = hex.substring(52,hex.length());
                               int taskCount = Integer.parseInt(hex.substring(50,52),16);
                               devRespTask.clear();
                               // Each task takes 32 hex characters after offset 52, so hex needs
                               // at least 52 + 32·taskCount characters or substring throws.
                               for(int i =0;i<taskCount;i++){
                                   String t = taskInfo.substring(i*32,(i+1)*32);
                                   // Temperatures are formatted for the unit and then re-encoded,
                                   // so devRespTask entries use the same layout as the edited list
                                   // that getTaskParams reads.
                                   String t1 = HexUtil.SignedTempToHexString(HexUtil.UnitCheck(isCelsius,t.substring(4,10)));
                                   String t2 = HexUtil.SignedTempToHexString(HexUtil.UnitCheck(isCelsius,t.substring(10,16)));
                                   String task = null;
                                   try {
                                       // Entry layout: the 4-character head, the two re-encoded
                                       // temperatures, then the start and end times formatted from
                                       // 4 bytes each.
                                       task = t.substring(0,4)+t1+t2+HexUtil.FormatTime(HexUtil.LongStringTrans(t.substring(16,24)))+HexUtil.FormatTime(HexUtil.LongStringTrans(t.substring(24,32)));
                                   } catch (ParseException e) {
                                       e.printStackTrace();
                                   }
                                   // After clear(), add(i, ...) appends in task order.
                                   devRespTask.add(i,task);
                               }
                           }else {
                               // A count of "0" makes lo_Task and getTaskParams use taskList
                               // rather than devRespTask.
                               taskNumber.setText("0");
                           }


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
            public void onGWRelationUpdate() {

            }

            @Override
            public void onDevInfoUpdate(String devId) {

            }
        });

        sTuyaSmartPanel.send(Command.SelectDev(devAdd), new IControlCallback() {
            @Override
            public void onError(String code, String error) {

            }

            @Override
            public void onSuccess() {

            }
        });
    }

    /**
     * One transaction per click; only the input-fragment cases use it.
     */
    @Override
    public void onClick(View v) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        switch (v.getId()){
            case R.id.lo_TempParams_Back:
                // Back returns to the TempControlMode that opened this screen.
                finish();
                break;
                case R.id.lo_TempParams_Config:

                // Task mode sends without comparing T1 and T2; each send reports its outcome in a
                // Toast.
                if (controlModeTog.isChecked()){
                    // In task mode getTaskParams returns a task string; getTempParams returns null
                    // when any of T1, T2, PT or CA fails to encode.
                    sTuyaSmartPanel.send(Command.TempControl(devAdd, getTempParams(), getTaskParams()), new IControlCallback() {
                        @Override
                        public void onError(String code, String error) {
                            Toast.makeText(SetTempParams.this,"Error:"+code+error,Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess() {
                            Toast.makeText(SetTempParams.this,"Success",Toast.LENGTH_SHORT).show();

                        }
                    });
                }else {
                    if (msModeTog.isChecked()){

                        // Master/slave mode uses a 2.0 threshold and plain mode 0.5; failing the
                        // check sends nothing and shows a Toast.
                        if (HexUtil.T1CompareToT2(T1Temp.getText().toString(),T2Temp.getText().toString(),2.0)){

                            sTuyaSmartPanel.send(Command.TempControl(devAdd, getTempParams(), getTaskParams()), new IControlCallback() {
                                @Override
                                public void onError(String code, String error) {
                                    Toast.makeText(SetTempParams.this,"Error:"+code+error,Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess() {
                                    Toast.makeText(SetTempParams.this,"Success",Toast.LENGTH_SHORT).show();

                                }
                            });

                        }else {
                            Toast.makeText(this,"T1 must be 2degree higher(lower) than T2.",Toast.LENGTH_SHORT).show();
                        }
                    }else {

                        if(HexUtil.T1CompareToT2(T1Temp.getText().toString(),T2Temp.getText().toString(),0.5)){
                            sTuyaSmartPanel.send(Command.TempControl(devAdd, getTempParams(), getTaskParams()), new IControlCallback() {
                                @Override
                                public void onError(String code, String error) {
                                    Toast.makeText(SetTempParams.this,"Error:"+code+error,Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess() {
                                    Toast.makeText(SetTempParams.this,"Success",Toast.LENGTH_SHORT).show();

                                }
                            });
                        }else {
                            Toast.makeText(this, "T1 must be 0.5 Celsius degree or 1 Fahrenheit degree higher(lower) than T2.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                break;
            case R.id.lo_Temp_T1_Set:
                TempT1InputFragment tempT1InputFragment = new TempT1InputFragment();
                tempT1InputFragment.show(transaction,null);
                break;
            case R.id.lo_Temp_T2_Set:
                // T2 input is blocked only while the T1 text is exactly "0.0".
                if (T1Temp.getText().toString().equals("0.0")){
                    Toast.makeText(this,"Please complete the T1 settings first ",Toast.LENGTH_SHORT).show();
                }else{
                    TempT2InputFragment tempT2InputFragment = new TempT2InputFragment();
                    tempT2InputFragment.show(transaction,null);
                }
                break;
            case R.id.lo_Temp_CA_Set:
                TempCAInputFragment tempCAInputFragment = new TempCAInputFragment();
                tempCAInputFragment.show(transaction,null);
                break;
            case R.id.lo_Temp_PT_Set:
                TempPTInputFragment tempPTInputFragment = new TempPTInputFragment();
                tempPTInputFragment.show(transaction,null);
                break;
            case R.id.lo_Task:
                Intent intent = new Intent(this,TempTaskActivity.class);
                // No edited list and a shown count of "3" from the device sends devRespTask; once
                // TempTaskActivity has returned a list, that list is sent instead.
                boolean noEditedList = taskList.isEmpty();
                boolean hasDeviceTasks = (Integer.parseInt(taskNumber.getText().toString())!=0);
                // The single & evaluates both sides, so the count text is always parsed.
                if (noEditedList & hasDeviceTasks){
                    intent.putStringArrayListExtra("devTask", devRespTask);
                }else {
                    intent.putStringArrayListExtra("devTask", taskList);
                }

                startActivityForResult(intent, LIST_TASK);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only LIST_TASK with RESULT_OK is handled; a cancelled result keeps the previous list.
        switch (requestCode) {
            case LIST_TASK:
                if (resultCode==RESULT_OK) {
                    try {
                        // A null data throws before taskList changes. A missing extra sets
                        // taskList to null and then size() throws. Both exceptions are caught and
                        // printed.
                        taskList = data.getStringArrayListExtra("task_return");
                        // The shown count becomes the returned list's size, and getTempParams
                        // later sends it as the number field.
                        taskNumber.setText(Integer.toString(taskList.size()));
                    }catch (Exception e){
                        System.out.println("e"+e);
                    }
                }
                break;
        }
    }

    /**
     * Builds the parameter hex by concatenating, in order, master/slave, control mode, unit,
     * cool/heat, T1, T2, PT, CA and task count. It returns null if T1, T2, PT or CA fails to
     * encode; the other fields are not checked.
     */
    private String getTempParams(){
        String msMode = HexUtil.ModelString(msModeTog.isChecked());
        String cMode = HexUtil.ModelString(controlModeTog.isChecked());
        String ch,pt;
        String t1 = HexUtil.SignedTempToHexString(HexUtil.CheckInput(T1Temp.getText().toString()));
        String t2 = HexUtil.SignedTempToHexString(HexUtil.CheckInput(T2Temp.getText().toString()));
        // A master always sends cool/heat "01" with PT "00"; a slave sends "00" with the entered
        // PT.
        if (msModeTog.isChecked()) {
            if (isMaster) {
                ch = "01";
                pt = "00";
            } else {
                ch = "00";
                pt = HexUtil.stringToHexString(HexUtil.CheckInput(inputPT.getText().toString()));
            }
        }else {
             // Outside master/slave mode the switch decides, and a checked switch sends PT as
             // "00", matching its hidden row.
             ch = HexUtil.ModelString(chModeSw.isChecked());
            if (chModeSw.isChecked()) {
                pt = "00";
            } else {
                pt = HexUtil.stringToHexString(HexUtil.CheckInput(inputPT.getText().toString()));
            }
        }
        String ca = HexUtil.SignedTempToHexString(HexUtil.CheckInput(tempCA.getText().toString()));
        // The task count is taken from the shown text, which is the device's count or the edited
        // list's size.
        String number = HexUtil.stringToHexString(taskNumber.getText().toString());
        String u;
        // Any unit other than "℃" is sent as "01".
        if (InkbirdSmartController.getUnit().equals("℃")){
            u = "00";
        }else u = "01";

        if ((t1!=null&t2!=null&pt!=null&ca!=null)){
            return msMode+cMode+u+ch+t1+t2+pt+ca+number;
        }else return null;

    }

    /**
     * Returns null outside task mode or when taskList is null; an empty list gives "". While no
     * edited list has come back and the shown count is nonzero, the device's own tasks are sent, as
     * lo_Task passes them on. Each entry keeps its first 16 characters and re-encodes the two time
     * fields.
     */
    private String getTaskParams(){
        String task = null;
        // Same choice as the lo_Task click, with a null guard.
        ArrayList<String> taskList = this.taskList != null && this.taskList.isEmpty()
                && Integer.parseInt(taskNumber.getText().toString()) != 0 ? devRespTask : this.taskList;
        if (controlModeTog.isChecked()&& (taskList != null)){
            task = "";
            for (int i = 0;i<taskList.size();i++){
                // Each entry splits into a 16-character head, a 16-character start text and the
                // remaining end text.
                String head = taskList.get(i).substring(0,16);
                String startHex,endHex;
                int startSeconds = 0,endSeconds = 0;
                String startText = taskList.get(i).substring(16,32);
                String endText = taskList.get(i).substring(32,taskList.get(i).length());
                // A ParseException leaves startSeconds or endSeconds at 0, which is then encoded from "0".
                try {
                    // startText is exactly 16 characters long, so this substring is the whole
                    // field; endText must hold at least 16.
                    startSeconds = HexUtil.sBetween(startText.substring(0, 16));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                try {
                    endSeconds = HexUtil.sBetween(endText.substring(0,16));
                } catch (ParseException e2) {
                    e2.printStackTrace();
                }
                // 3600 seconds gives "e10" here, which HexUtil.LongStringTrans then reformats.
                startHex = Integer.toHexString(startSeconds);
                endHex = Integer.toHexString(endSeconds);
                // Tasks are appended back to back as head, start and end, with no separator.
                task += head;
                startHex = HexUtil.LongStringTrans(startHex);
                endHex = HexUtil.LongStringTrans(endHex);

                task += startHex;
                task += endHex;
            }

        }


       return task;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the panel created in onCreate so its callback stops receiving updates.
        if (sTuyaSmartPanel != null) {
            sTuyaSmartPanel.onDestroy();
        }
    }
}
