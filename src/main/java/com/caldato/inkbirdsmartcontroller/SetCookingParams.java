/*
 * Shows and sends the cooking parameters of one device behind a gateway, named by the gwId and
 * devAdd intent extras. Each onStart opens a TuyaSmartPanel on the gateway, sends a select command
 * for the device, and fills the AT, CT and TS views from matching data-point frames. onStop
 * destroys that panel, so it exists only while the screen is started. The set rows open input
 * fragments. The config row requires AT to exceed CT, builds a hex payload with getCookParams,
 * sends it, and closes the screen on success.
 */
package com.caldato.inkbirdsmartcontroller;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.caldato.inkbirdsmartcontroller.InputFragments.CookATInputFragment;
import com.caldato.inkbirdsmartcontroller.InputFragments.CookCTInputFragment;
import com.caldato.inkbirdsmartcontroller.InputFragments.CookTSInputFragment;
import com.tuya.smart.android.device.TuyaSmartPanel;
import com.tuya.smart.android.device.api.IDevicePanelCallback;
import com.tuya.smart.android.hardware.model.IControlCallback;

public class SetCookingParams extends Activity implements View.OnClickListener {
    private TextView cookAT;
    private TextView cookCT;
    private TextView cookTS;
    private TextView unitAT;
    private TextView unitCT;
    /**
     * gwId serves as both the device id and the gateway id of the panel; devAdd is spliced as hex
     * text into the frame-match prefix and into every command.
     */
    private String gwId;
    private String devAdd;
    private TuyaSmartPanel scTuyaSmartPanel;
    /**
     * Set from byte 11 of each matching frame, where "00" means Celsius, and passed to
     * HexUtil.UnitCheck to format AT and CT.
     */
    private boolean isCelsius;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_cook_params);
        gwId =getIntent().getStringExtra("gwId");
        devAdd =getIntent().getStringExtra("devAdd");
        cookAT=findViewById(R.id.tv_CookParams_AT);
        cookCT=findViewById(R.id.tv_CookParams_CT);
        cookTS=findViewById(R.id.tv_CookParams_TS);
        unitAT=findViewById(R.id.tv_CookParams_AT_Unit);
        unitCT=findViewById(R.id.tv_CookParams_CT_Unit);
        // Both unit labels show the app-wide unit from InkbirdSmartController when the screen is
        // created, not a unit reported by the device.
        unitAT.setText(InkbirdSmartController.getUnit());
        unitCT.setText(InkbirdSmartController.getUnit());
        findViewById(R.id.lo_CookParams_Back).setOnClickListener(this);
        findViewById(R.id.lo_CookParams_Config).setOnClickListener(this);
        findViewById(R.id.lo_CookParams_AT_Set).setOnClickListener(this);
        findViewById(R.id.lo_CookParams_CT_Set).setOnClickListener(this);
        findViewById(R.id.lo_CookParams_TS_Set).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new panel is built on every onStart and paired with onDestroy in onStop, so callbacks
        // arrive only while the screen is started.
        scTuyaSmartPanel=new TuyaSmartPanel(gwId, gwId, new IDevicePanelCallback() {
            @Override
            public void onDpUpdate(String devId, String dps) {
                // The first 6 and last 2 characters of dps are dropped and the rest is
                // Base64-decoded; a dps shorter than 8 characters would make substring throw.
                byte[] msg =Base64.decodeBase64(dps.substring(6,dps.length()-2).getBytes());
                String hex=HexUtil.bytesToHexString(msg);
                System.out.println(hex);
                // The first 10 bytes (20 hex chars) must be "81", then devAdd, then "02". That
                // means devAdd has to be 16 hex chars to ever match. Frames for other addresses or
                // with another group byte are ignored. A matching hex needs at least 40 chars for
                // the reads below.
                if (hex.substring(0,20).equals("81"+devAdd+"02")){
                    // Byte 11 (hex chars 22 to 23) is the unit flag, while byte 10 (chars 20 to
                    // 21) is skipped.
                    isCelsius = hex.substring(22,24).equals("00") ? true : false;
                    // AT is bytes 12 to 14 and CT is bytes 15 to 17, each passed as six hex chars
                    // to UnitCheck together with the unit flag.
                    cookAT.setText(HexUtil.UnitCheck(isCelsius,hex.substring(24,30)));
                    cookCT.setText(HexUtil.UnitCheck(isCelsius,hex.substring(30,36)));
                    // TS is two bytes stored low byte first, so the halves are swapped before
                    // parsing; for example, chars "2C01" become "012C", which gives 300.
                    cookTS.setText(String.valueOf(Integer.parseInt(hex.substring(38, 40) + hex.substring(36, 38), 16)));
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
        // Sends a select command for devAdd right after the panel is created; both callbacks
        // ignore the result.
        scTuyaSmartPanel.send(Command.SelectDev(devAdd), new IControlCallback() {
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
            case R.id.lo_CookParams_Back:
                finish();
                break;
            case R.id.lo_CookParams_Config:
                // Double.parseDouble throws NumberFormatException on empty or non-numeric text, so
                // both views must hold numbers before this check can pass.
                if (ATCompareToCT(cookAT.getText().toString(),cookCT.getText().toString())) {
                    // getCookParams runs twice here: once to test for null and once more to build
                    // the payload that is sent.
                    if (getCookParams() != null) {
                        scTuyaSmartPanel.send(Command.Cooking(devAdd, getCookParams()), new IControlCallback() {
                            @Override
                            public void onError(String code, String error) {
                                Toast.makeText(SetCookingParams.this, "Error:" + code + error, Toast.LENGTH_SHORT).show();
                            }
                            @Override
                            public void onSuccess() {
                                Toast.makeText(SetCookingParams.this, "Success", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    } else {
                        Toast.makeText(SetCookingParams.this, "Please Complete All Cooking Params", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(SetCookingParams.this,"AT must higher than CT",Toast.LENGTH_SHORT).show();
                }
                break;
             case R.id.lo_CookParams_CT_Set:
                 CookCTInputFragment ctIf=new CookCTInputFragment();
                 ctIf.show(ft,null);
                break;
             case R.id.lo_CookParams_AT_Set:
                 CookATInputFragment atIf=new CookATInputFragment();
                 atIf.show(ft,null);
                 break;
             case R.id.lo_CookParams_TS_Set:
                 CookTSInputFragment tsIf=new CookTSInputFragment();
                 tsIf.show(ft,null);
                 break;
        }
    }

    private String getCookParams() {
        String u;
        // The payload is the unit byte followed by AT, CT and TS in hex, in the same order
        // onDpUpdate reads them; the unit byte is "00" for ℃ and "01" for any other unit.
        u = InkbirdSmartController.getUnit().equals("℃") ?  "00" :"01";
        String aT=HexUtil.CookInputToHexString(cookAT.getText().toString());
        String cT=HexUtil.CookInputToHexString(cookCT.getText().toString());
        String tS=HexUtil.CookTimeToHexString(cookTS.getText().toString());
        // The non-short-circuit & still evaluates all three checks, and any single failed
        // conversion makes the result null, which onClick reports as incomplete input.
        return (aT != null & cT != null & tS != null) ? u+aT+cT+tS : null;
    }

    private boolean ATCompareToCT(String at, String ct) {
        final double aT = Double.parseDouble(at);
        final double cT = Double.parseDouble(ct);
        // The comparison is strict, so equal AT and CT values are rejected as well.
        return aT > cT;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the panel built in onStart; the next onStart creates a fresh one and selects
        // the device again.
        scTuyaSmartPanel.onDestroy();
    }
}
