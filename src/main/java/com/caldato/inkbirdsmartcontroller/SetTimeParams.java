/*
 * Sets a countdown time in hours and minutes on one device through a Tuya gateway panel. onStart
 * opens a TuyaSmartPanel and asks it to select the device; a matching status frame fills the
 * countdown text, which a TimeInputFragment can also change. Config splits that text at the colon,
 * sends Command.TimeControl and closes the screen on success. The panel is created in onStart and
 * released in onStop, so each time the screen comes back it opens a new one.
 */
package com.caldato.inkbirdsmartcontroller;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.caldato.inkbirdsmartcontroller.InputFragments.TimeInputFragment;
import com.tuya.smart.android.device.TuyaSmartPanel;
import com.tuya.smart.android.device.api.IDevicePanelCallback;
import com.tuya.smart.android.hardware.model.IControlCallback;

public class SetTimeParams extends Activity implements View.OnClickListener {
    /**
     * Replaced in every onStart, so every method that uses it expects onStart to have run first.
     */
    private TuyaSmartPanel stuyaSmartPanel;
    /**
     * hourinput and minuteinput are filled by Config from the text before and after the colon.
     */
    public String devAdd , hourinput ,minuteinput;
    public String gwId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_time_params);
        gwId = getIntent().getStringExtra("gwId");
        devAdd = getIntent().getStringExtra("devAdd");
        findViewById(R.id.lo_TimeSet_Back).setOnClickListener(this);
        findViewById(R.id.lo_TimeSet_Config).setOnClickListener(this);
        findViewById(R.id.lo_Time_CountDown_Set).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Same framing as in SetTempParams: 6 leading and 2 trailing characters are dropped, then
        // the rest is Base64-decoded to hex.
        stuyaSmartPanel = new TuyaSmartPanel(gwId, gwId, new IDevicePanelCallback() {
            @Override
            public void onDpUpdate(String devId, String dp) {
                String hex = HexUtil.bytesToHexString(Base64.decodeBase64(dp.substring(6, dp.length() - 2).getBytes()));
                // An "81" status of this controller in time mode carries the set hours and minutes
                // at bytes 11 and 12, as TimeControlMode reads them.
                if (hex.startsWith("81" + devAdd + "03")) {
                    ((TextView) findViewById(R.id.tv_Time_CountDown_Input)).setText(HexUtil.hexStringToString(hex.substring(22, 24)) + ":" + HexUtil.hexStringToString(hex.substring(24, 26)));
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

        // Selecting the device asks the gateway for this device's status, which onDpUpdate then
        // reads.
        stuyaSmartPanel.send(Command.SelectDev(devAdd), new IControlCallback() {
            @Override
            public void onError(String code, String error) {

            }

            @Override
            public void onSuccess() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        switch (v.getId()){
            case R.id.lo_TimeSet_Back:

                // Back releases the panel before finishing; onStop still runs afterwards and calls
                // onDestroy on it again.
                stuyaSmartPanel.onDestroy();
                finish();
                break;
            case R.id.lo_TimeSet_Config:
                try {
                    TextView text = (TextView) findViewById(R.id.tv_Time_CountDown_Input);
                    String input = text.getText().toString();
                    // For "01:30", n is 2, giving hours "01" and minutes "30". Text without a
                    // colon gives n = -1, so substring throws, the catch prints the exception, and
                    // nothing is sent.
                    int n = input.indexOf(":");
                    hourinput = input.substring(0,n);
                    minuteinput = input.substring(n+1,input.length());


                    stuyaSmartPanel.send(Command.TimeControl(devAdd,hourinput,minuteinput), new IControlCallback() {
                        @Override
                        public void onError(String code, String error) {
                            Toast.makeText(SetTimeParams.this,"Error:"+code+error,Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess() {
                            Toast.makeText(SetTimeParams.this,"Success",Toast.LENGTH_SHORT).show();
                            // The screen closes only on success; an error leaves it open with a
                            // Toast.
                            finish();
                        }
                    });

                }catch (Exception e){
                    System.out.println(e);
                }
                break;
            case R.id.lo_Time_CountDown_Set:
                TimeInputFragment timeInputFragment = new TimeInputFragment();
                timeInputFragment.show(transaction,null);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the panel creation in onStart.
        stuyaSmartPanel.onDestroy();
    }
}
