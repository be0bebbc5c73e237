/*
 * Shows and sends the humidity settings of one device behind a gateway: the mode switch, H1, H2
 * and CA, with the gateway and device named by the gwId and devAdd intent extras. onStart builds a
 * TuyaSmartPanel, sends a select command for the device, and fills the switch and text views from
 * matching frames. onStop destroys that panel. The confirm row rejects equal H1 and H2, builds a
 * payload with getHumParams, sends it and closes the screen on success. H2 can be edited only
 * after H1 has text.
 */
package com.caldato.inkbirdsmartcontroller;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.caldato.inkbirdsmartcontroller.InputFragments.HumCAInputFragment;
import com.caldato.inkbirdsmartcontroller.InputFragments.HumH1InputFragment;
import com.caldato.inkbirdsmartcontroller.InputFragments.HumH2InputFragment;
import com.tuya.smart.android.device.TuyaSmartPanel;
import com.tuya.smart.android.device.api.IDevicePanelCallback;
import com.tuya.smart.android.hardware.model.IControlCallback;

public class SetHumParams extends Activity implements View.OnClickListener {
    private String gwId;
    private String devAdd;
    private int status;
    private TextView humH1;
    private TextView humH2;
    private TextView humCA;
    private Switch hum_deHum_Mode;
    private TuyaSmartPanel shTuyaSmartPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_hum_params);
        gwId =getIntent().getStringExtra("gwId");
        devAdd =getIntent().getStringExtra("devAdd");
        status = getIntent().getIntExtra("status",0);
        humH1=(TextView)findViewById(R.id.tv_Hum_H1);
        humH2=(TextView)findViewById(R.id.tv_Hum_H2);
        humCA=(TextView)findViewById(R.id.tv_Hum_CA);
        findViewById(R.id.lo_HumParams_Back).setOnClickListener(this);
        findViewById(R.id.lo_HumParams_Comfirm).setOnClickListener(this);
        findViewById(R.id.lo_Hum_H1_Set).setOnClickListener(this);
        findViewById(R.id.lo_Hum_H2_Set).setOnClickListener(this);
        findViewById(R.id.lo_Hum_CA_Set).setOnClickListener(this);
        hum_deHum_Mode=(Switch)findViewById(R.id.sw_Hum_DeHum_Mode);
    }

    @Override
    protected void onStart() {
        super.onStart();
        shTuyaSmartPanel=new TuyaSmartPanel(gwId, gwId, new IDevicePanelCallback() {
            @Override
            public void onDpUpdate(String devId, String dps) {
                // As on the cooking screen, the first 6 and last 2 characters of dps are dropped
                // before Base64 decoding.
                byte[] msg =Base64.decodeBase64(dps.substring(6,dps.length()-2).getBytes());
                String hex=HexUtil.bytesToHexString(msg);
                // This uses the same 20-char prefix as the cooking screen but with group byte
                // "01", so cooking frames ending in "02" are ignored here. A matching hex needs at
                // least 30 chars.
                if (hex.substring(0,20).equals("81"+devAdd+"01")) {
                    System.out.println(hex);
                    // Byte 11 is the mode flag, which HexUtil.ModelSet turns into the switch
                    // state; bytes 12 and 13 are H1 and H2, and byte 14 is CA, decoded as a signed
                    // value.
                    hum_deHum_Mode.setChecked(HexUtil.ModelSet(hex.substring(22,24)));
                    humH1.setText(HexUtil.hexStringToString(hex.substring(24,26)));
                    humH2.setText(HexUtil.hexStringToString(hex.substring(26,28)));
                    humCA.setText(HexUtil.HexStringToSignedHum(hex.substring(28,30)));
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
        shTuyaSmartPanel.send(Command.SelectDev(devAdd), new IControlCallback() {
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
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        switch (v.getId()){
            case R.id.lo_HumParams_Back:
                finish();
                break;
            case R.id.lo_HumParams_Comfirm:
                // This compares the displayed text, so an empty H1 and an empty H2 count as equal
                // and get this message rather than the incomplete-params one.
                if (humH1.getText().toString().equals(humH2.getText().toString())){
                    Toast.makeText(this, "H1 couldn't equal H2", Toast.LENGTH_SHORT).show();
            } else if (getHumParams()!=null){
                    // getHumParams is evaluated a second time here to build the payload sent with
                    // the HumControl command.
                    shTuyaSmartPanel.send(Command.HumControl(devAdd, getHumParams()), new IControlCallback() {
                        @Override
                        public void onError(String code, String error) {
                            Toast.makeText(SetHumParams.this, "Error:"+code+error, Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onSuccess() {
                            Toast.makeText(SetHumParams.this, "Success", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }else{
                    Toast.makeText(this, "Please Complete All Hum Params", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lo_Hum_H1_Set:
                HumH1InputFragment h1If=new HumH1InputFragment();
                h1If.show(ft,null);
                break;
            case R.id.lo_Hum_H2_Set:
                // Only H2 is gated on H1 having text; the H1 and CA rows open their fragments
                // without any check.
                if (humH1.getText().toString().isEmpty()){
                    Toast.makeText(this, "Please complete the H1 settings first ", Toast.LENGTH_SHORT).show();
                }else{
                    HumH2InputFragment h2If=new HumH2InputFragment();
                            h2If.show(ft,null);
                }
                break;
            case R.id.lo_Hum_CA_Set:
                HumCAInputFragment humCAIf=new HumCAInputFragment();
                humCAIf.show(ft,null);
                break;
        }
    }

    /**
     * Joins mode, H1, H2 and CA in the same order onDpUpdate reads them at bytes 11 to 14.
     * Returns null if any field fails conversion.
     */
    private String getHumParams() {
        String model= HexUtil.ModelString(hum_deHum_Mode.isChecked());
        // Each text passes through HexUtil.CheckInput before conversion; H1 and H2 use the plain
        // conversion and CA the signed one, mirroring how onDpUpdate decodes them.
        String hum_h1=HexUtil.stringToHexString(HexUtil.CheckInput(humH1.getText().toString()));
        String hum_h2=HexUtil.stringToHexString(HexUtil.CheckInput(humH2.getText().toString()));
        String hum_CA=HexUtil.SignedHumToHexString(HexUtil.CheckInput(humCA.getText().toString()));
        // The & operator evaluates all three null checks; the mode string is not tested, so only
        // the H1, H2 and CA conversions can make the result null.
        return (hum_h1 != null & hum_h2 != null & hum_CA != null) ? model + hum_h1 + hum_h2 + hum_CA : null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the panel built in onStart; the next onStart creates a fresh one and selects
        // the device again.
        shTuyaSmartPanel.onDestroy();
    }
}
