/*
 * Shows one gateway's controllers and opens the screen for whichever controller the user picks.
 * onStart opens a Tuya panel channel to the gateway, sends a connect command and starts
 * DevSynchronize. DevSynchronize resends a time-sync command until an "80" reply arrives with the
 * controller address list. devAddList holds that list: initAdapter shows every entry after the
 * first as a slave, and lo_Master stands for entry 0. Tapping either sends SelectDev and records
 * devIndex. The "81" reply that follows is handed through the Handler, which starts the mode
 * activity matching the reported mode. onStop destroys the panel, so each return to the screen
 * reconnects and resynchronises.
 */
package com.caldato.inkbirdsmartcontroller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tuya.smart.android.device.TuyaSmartPanel;
import com.tuya.smart.android.device.api.IDevicePanelCallback;
import com.tuya.smart.android.hardware.model.IControlCallback;

import java.util.ArrayList;

public class DeviceActivity extends Activity implements View.OnClickListener{

    private static String TAG = "DeviceActivity";
    public Dialog progressDialog;
    public Dialog loadingDialog;
    private ListView mSlaverListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set to the same gwId extra as mgwId, so the panel is built with the gateway as its own
     * device id.
     */
    private String mDevId;
    private String mgwId;
    private IControlCallback iControlCallback;
    private TuyaSmartPanel tuyasmartpanel;
    /**
     * Index into devAddList of the controller last sent SelectDev (0 for the master, position+1
     * for a slave); the "81" reply reads it later, so a select must come before that reply.
     */
    private int devIndex;
    private String devResp, name;
    /**
     * Guards DevSynchronize against starting a second sync thread; the thread clears it on start
     * and sets it again when it ends.
     */
    private boolean refreshable;
    /**
     * Controller addresses from the last "80" reply, 16 hex characters each; entry 0 is the master
     * and the rest fill the slave list.
     */
    private ArrayList<String> devAddList;
    /**
     * True while a sync is waiting for its "80" reply; the sync thread checks it before each
     * resend and the reply clears it.
     */
    private boolean isRefreshing;
    SlaverListAdapter slaverListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device);

        //获取gwId
        mDevId = mgwId = getIntent().getStringExtra("gwId");

        //获取网关名称
        name = getIntent().getStringExtra("Name");

        devAddList = new ArrayList<>();	//初始化最初的子设备列表
        refreshable=true;
        isRefreshing=false;

        findViewById(R.id.lo_Device_List_Back).setOnClickListener(this);
        findViewById(R.id.lo_Device_Refresh).setOnClickListener(this);
        findViewById(R.id.lo_Master).setOnClickListener(this);
        findViewById(R.id.lo_Master).setVisibility(View.GONE);

        TextView tv = (TextView) findViewById(R.id.tv_Master_Name);
        // Default names get a label from the last four characters of the gateway id, e.g. an id
        // ending "ab12" shows "Wi-Fi Controller_ab12"; a nickname is shown as it is.
        if (name.contains("Controller_")){
            tv.setText("Wi-Fi Controller_"+mgwId.substring(mgwId.length()-4,mgwId.length()));
        }
        else
            tv.setText(name);

        mSlaverListView = (ListView) findViewById(R.id.lv_SlaversList);

        //下拉刷新部分
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.sr_Device_SwipeContainer);
        // 进度条的颜色
        mSwipeRefreshLayout.setColorSchemeResources(R.color.google_blue, R.color.google_red, R.color.google_green, R.color.google_yellow);
        // 下拉刷新的监听事件
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //发送时间同步指令
                tuyasmartpanel.send(Command.TimeSynchronize(),iControlCallback);
                // The list is rebuilt from the current devAddList and the spinner stops at once;
                // any new list shows only when the "80" reply arrives and calls initAdapter again.
                initAdapter();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        //进度框
        progressDialog= InkbirdSmartController.getDialog(this);
    }

    @Override
    protected void onStart(){
        super.onStart();

        // Sends made with this callback ignore both success and error, so time-sync and connect
        // failures surface only as a missing reply.
        iControlCallback = new IControlCallback() {
            @Override
            public void onError(String code, String error) {
            }

            @Override
            public void onSuccess() {
            }
        };


        //该接口用于建立设备与app之间的socket通道，用于传递dps数据
        tuyasmartpanel = new TuyaSmartPanel(mgwId, mDevId, new IDevicePanelCallback() {
            @Override
            public void onDpUpdate(String devId, String dps) {
                //截取DP值中的base64数据
                String sub = dps.substring(6, dps.length()-2);
                // The dps text is trimmed by six characters in front and two at the end before the
                // rest is Base64-decoded and turned into hex, where each byte takes two
                // characters.
                byte[] decodedBytes = Base64.decodeBase64(sub.getBytes());//解base64编码

                devResp = HexUtil.bytesToHexString(decodedBytes);	//将数据转为hex字符串
                System.out.println(TAG+devResp);
                String cmd = devResp.substring(0, 2);	//截取协议的第一个字节即命令类型字节
                switch(cmd){
                    case "80":	//send id List
                        isRefreshing=false;
                        loadingDialog.dismiss();
                        loadingDialog.setCancelable(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                        ArrayList<String> temp = new ArrayList<String>();
                        // The second byte's two hex characters are parsed as a base-10 count, e.g.
                        // "03" gives 3; any count above zero reveals the master row.
                        int listLen = Integer.parseInt(devResp.substring(2, 4));
                        if(listLen>0){
                            findViewById(R.id.lo_Master).setVisibility(View.VISIBLE);
                        }
                        // Addresses start after the three header bytes and take 16 characters
                        // each: with a count of 2 they are characters 6–22 and 22–38.
                        for (int i = 0; i<listLen; i++){
                            temp.add(i, devResp.substring(6+i*16, 6+(i+1)*16));
                        }
                        devAddList = temp;	//更新子设备列表

                        initAdapter();  //初始化变更

                        System.out.println(TAG+"devAddList:"+String.valueOf(devAddList));
                        break;
                    case "81":	//状态更新
                        Message msg = new Message();
                        msg.arg1 = devIndex;	//devIndex为该条消息的来源设备索引号
                        // Byte 10 is read as hex into arg2, e.g. "1A" gives 26, and is passed on
                        // as the "status" extra.
                        msg.arg2 = Integer.parseInt(devResp.substring(10*2, 11*2), 16);

                        // Byte 9 picks the mode; if it matches none of the four cases, msg.what
                        // keeps Message's default of 0.
                        switch(devResp.substring(9*2, 10*2)){
                            case "00":
                                msg.what = InkbirdSmartController.getTempControlMode();
                                break;
                            case "01":
                                msg.what = InkbirdSmartController.getHumidityControlMode();
                                break;
                            case "02":
                                msg.what = InkbirdSmartController.getCookingMode();
                                break;
                            case "03":
                                msg.what = InkbirdSmartController.getTimeControlMode();
                                break;
                        }
                        // The Handler starts the activity, so the intent is built from devIndex
                        // and devAddList as they stand when the message is handled.
                        handler.sendMessage(msg);	//将模式消息发给主线程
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
        });

        //发送链接网关
        tuyasmartpanel.send(Command.ConnectDevice(), iControlCallback);

        //进入开始同步设备
        DevSynchronize();

       // Shows whatever devAddList holds now, empty on first start, until the "80" reply replaces
       // it.
       initAdapter();

    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.lo_Device_List_Back:	//返回键
                finish();
                break;
            case R.id.lo_Device_Refresh:	//刷新键
                tuyasmartpanel.send(Command.TimeSynchronize(), iControlCallback);
                initAdapter();
                // The spinner is turned on here and stopped by the "80" handling in onDpUpdate.
                mSwipeRefreshLayout.setRefreshing(true);
                break;
            case R.id.lo_Master:	//主控
                // Entry 0 of devAddList is the master; this tap needs a list received first.
                devIndex = 0;	//主索引为0
                tuyasmartpanel.send(Command.SelectDev(devAddList.get(0)),new IControlCallback() {
                    @Override
                    public void onError(String code, String error) {
                        Toast.makeText(DeviceActivity.this,"Error"+code+":"+error,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess() {
                        Toast.makeText(DeviceActivity.this,"Success",Toast.LENGTH_SHORT).show();
                        // The progress dialog stays up until the Handler receives the "81" reply
                        // and dismisses it before starting the mode screen.
                        progressDialog.show();	//发送转模式指令后显示等待窗口
                    }
                });
                break;
        }
    }

    /**
     * Shows a non-cancelable loading dialog and starts a background thread that sends time-sync
     * every 5 seconds for up to six passes, about 30 seconds. An "80" reply clears isRefreshing
     * and dismisses the dialog early. Later passes then skip the send but still sleep.
     */
    public void DevSynchronize() {
        if(refreshable){
            isRefreshing=true;
            loadingDialog = InkbirdSmartController.getDialog(DeviceActivity.this);
            loadingDialog.setCancelable(false);
            loadingDialog.show();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    refreshable=false;
                    // An exception from a send ends the loop early; an interrupted sleep only
                    // prints and the loop goes on.
                    for(int i=0; i<6; i++){
                        try{
                            if(isRefreshing)
                            tuyasmartpanel.send(Command.TimeSynchronize(), iControlCallback);
                                try{
                                    Thread.sleep(5000);
                                }
                                catch(InterruptedException e){
                                    e.printStackTrace();
                                }
                        }catch(Exception e){
                            System.out.println("re:"+e);
                            break;
                        }
                    }
                    // Sync may be started again from here, and the dialog and result check run
                    // back on the UI thread because they touch views.
                    refreshable=true;
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            if (loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                                loadingDialog.setCancelable(true);
                            }
                            // An empty list after all passes means no "80" reply arrived, so a
                            // Network Error alert is shown; the OK button only closes it.
                            if(devAddList.isEmpty()){
                                new AlertDialog.Builder(DeviceActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                                        .setTitle("Network Error")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                            }
                                        })
                                        .setMessage("Failed to get device information").show();
                            }
                        }
                    });
                }
            }).start();

        }
    }

    //处理异步的方法
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){

            Intent intent;

            // Each of the four cases does the same work and differs only in the target activity;
            // any other msg.what is ignored and leaves the progress dialog showing.
            switch(msg.what){
                case 0:
                    progressDialog.dismiss();
                    //进入新的窗口根据sub id传参过去
                    intent = new Intent(DeviceActivity.this, TempControlMode.class);
                    intent.putExtra("gwId", mgwId);
                    // arg1 is the devIndex copied when the reply was parsed, so this picks the
                    // address that was selected.
                    intent.putExtra("devAdd", devAddList.get(msg.arg1));
                    // Only index 0, the master, is flagged as isMaster.
                    if(msg.arg1 == 0){
                        intent.putExtra("isMaster", true);
                    } else {
                        intent.putExtra("isMaster", false);
                    }
                    intent.putExtra("status", msg.arg2);
                    startActivity(intent);
                    break;
                case 1:
                    progressDialog.dismiss();
                    //进入新的窗口根据sub id传参过去
                    intent = new Intent(DeviceActivity.this, HumidityControlMode.class);
                    intent.putExtra("gwId", mgwId);
                    intent.putExtra("devAdd", devAddList.get(msg.arg1));
                    if(msg.arg1 == 0){
                        intent.putExtra("isMaster", true);
                    } else {
                        intent.putExtra("isMaster", false);
                    }
                    intent.putExtra("status", msg.arg2);
                    startActivity(intent);
                    break;
                case 2:
                    progressDialog.dismiss();
                    //进入新的窗口根据sub id传参过去
                    intent = new Intent(DeviceActivity.this, CookingMode.class);
                    intent.putExtra("gwId", mgwId);
                    intent.putExtra("devAdd", devAddList.get(msg.arg1));
                    if(msg.arg1 == 0){
                        intent.putExtra("isMaster", true);
                    } else {
                        intent.putExtra("isMaster", false);
                    }
                    intent.putExtra("status", msg.arg2);
                    startActivity(intent);
                    break;
                case 3:
                    progressDialog.dismiss();
                    //进入新的窗口根据sub id传参过去
                    intent = new Intent(DeviceActivity.this, TimeControlMode.class);
                    intent.putExtra("gwId", mgwId);
                    intent.putExtra("devAdd", devAddList.get(msg.arg1));
                    if(msg.arg1 == 0){
                        intent.putExtra("isMaster", true);
                    } else {
                        intent.putExtra("isMaster", false);
                    }
                    intent.putExtra("status", msg.arg2);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the slave list from devAddList without entry 0, e.g. [A, B, C] gives [B, C], and on a
     * tap selects the slave at position+1 in devAddList.
     */
    public void initAdapter() {

        //创建一个装载子名称的数组列表
        ArrayList<String> slavers = new ArrayList<>();
        if (!devAddList.isEmpty()){
            // Starting at 1 skips the master; a list with one entry gives an empty slave list.
            for (int i=1; i<devAddList.size(); i++){
                slavers.add(i-1, devAddList.get(i));
            }
        }

        //适配子设备
        slaverListAdapter = new SlaverListAdapter(this, R.layout.list_slaver_item, slavers);
        mSlaverListView.setAdapter(slaverListAdapter);
        mSlaverListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String slaverId = (String) parent.getAdapter().getItem(position);
                if (!TextUtils.isEmpty(slaverId)) {
                    // A tap at position 0 is devAddList entry 1, so devIndex and the address are
                    // both shifted by one.
                    devIndex = position+1;
                    tuyasmartpanel.send(Command.SelectDev(devAddList.get(position+1)),new IControlCallback() {
                        @Override
                        public void onError(String code, String error) {
                            Toast.makeText(DeviceActivity.this,"Error:"+error,Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess() {
                            Toast.makeText(DeviceActivity.this,"Success",Toast.LENGTH_SHORT).show();
                            progressDialog.show();
                        }
                    });
                }
            }
        });

    }


    @Override
    protected void onStop(){
        // The panel built in onStart is destroyed here, so the channel lives only while the screen
        // is visible.
        super.onStop();
        //退出该页面断开手机和网关间的socket通道
        tuyasmartpanel.onDestroy();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Cancels the select-wait dialog if the screen ends while it is showing.
        if(progressDialog!=null){
            progressDialog.cancel();
        }
    }
}
