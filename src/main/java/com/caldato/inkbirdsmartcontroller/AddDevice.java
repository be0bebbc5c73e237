/*
 * Provisions a device onto the phone's current Wi-Fi network. The screen fills in the network
 * name, the user types the password, and the start button builds an easy-connect configurator with
 * this activity as its listener. The configurator reports back through the listener callbacks.
 * These append to the on-screen log, move the progress bar, and set or clear addStarted, the flag
 * that blocks a second start while one is running. Success closes the screen. The configurator is
 * released when a new attempt replaces it or when the activity is destroyed.
 */
package com.caldato.inkbirdsmartcontroller;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tuya.smart.android.device.TuyaSmartEasyConnect;
import com.tuya.smart.android.device.api.response.GwDevResp;
import com.tuya.smart.android.device.link.EZConfigBuilder;
import com.tuya.smart.android.device.link.IConnectListener;

public class AddDevice extends Activity implements IConnectListener , View.OnClickListener {

    private static final String TAG = "AddDevice";
    private TextView mDemoLogTextView;
    private TuyaSmartEasyConnect tuyaSmartEasyConnect;
    private EditText ssid,password;
    private ProgressBar progressBar;
    /**
     * Set to true only when the configurator reports onConfigStart, and cleared by the Wi-Fi
     * error, activation error and success callbacks.
     */
    private boolean addStarted = false;
    private CheckBox eyes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏title
        setContentView(R.layout.activity_add_dev);

        findViewById(R.id.lo_Add_Device).setOnTouchListener(new View.OnTouchListener() {//空白处隐藏键盘
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                 InputMethodManager imm =  (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                 // Returns whether the keyboard was actually hidden, so the touch is consumed only
                 // in that case.
                 return imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
            }
        });

        // Hidden until a configuration is started.
        progressBar = (ProgressBar)findViewById(R.id.pb_Add_Device);
        progressBar.setVisibility(View.GONE);
        eyes = (CheckBox) findViewById(R.id.cb_AddDev_Eye);


        mDemoLogTextView = (TextView) findViewById(R.id.tv_Log);
        mDemoLogTextView.setText("");
        ssid = (EditText) findViewById(R.id.et_APssid);
        password = (EditText) findViewById(R.id.et_Login_Password);
        // getSsid returns null when Wi-Fi is not connected, which leaves the field empty.
        ssid.setText(getSsid());
        findViewById(R.id.btn_ConfigStart).setOnClickListener(this);
        findViewById(R.id.lo_AddDev_Show_Password).setOnClickListener(this);
        findViewById(R.id.lo_Add_Device_Back).setOnClickListener(this);

        eyes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked masks the password; unchecked shows it as plain text.
                if (isChecked) {
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lo_Add_Device_Back:
                finish();
                break;
            case  R.id.lo_AddDev_Show_Password:
                // Tapping the row flips the checkbox, which fires the listener set in onCreate and
                // switches the masking.
                if(eyes.isChecked()){
                    eyes.setChecked(false);
                }else{
                    eyes.setChecked(true);
                }
                break;
            case R.id.btn_ConfigStart:
                    if(password.getText().toString().isEmpty()){
                        Toast.makeText(AddDevice.this,"Password is empty",Toast.LENGTH_SHORT).show();

                    }else if(addStarted){
                        Toast.makeText(AddDevice.this,"Add device have been already started",Toast.LENGTH_SHORT).show();

                    }else {
                        mDemoLogTextView.setText("");
                        // A start after an error replaces the previous attempt, which is released.
                        if (tuyaSmartEasyConnect != null) {
                            tuyaSmartEasyConnect.onDestroy();
                        }
                        // The network name is read again from the live connection here, not from
                        // the ssid field, so edits made in that field are not sent.
                        tuyaSmartEasyConnect = new TuyaSmartEasyConnect(new EZConfigBuilder(this)
                                .setSsid(getSsid())
                                .setPasswd(password.getText().toString())
                                .setConnectListener(this));
                        // The progress bar is shown right after starting, but addStarted is not
                        // set until onConfigStart arrives.
                        tuyaSmartEasyConnect.startConfig();

                        progressBar.setVisibility(View.VISIBLE);
                    }
                break;
        }
    }

    /**
     * Returns the name of the connected Wi-Fi network, or null when Wi-Fi is not connected or has
     * no connection info.
     */
    public String getSsid() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null) {
                String ssid = connectionInfo.getSSID();
                // Since API 17 the SSID is reported wrapped in double quotes
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                        // Removes one leading and one trailing quote, so "Home" in quotes becomes
                        // Home.
                        ssid = ssid.replaceAll("^\"|\"$", "");
                    }
                }
                return ssid;
            }
        }
        return null;
    }




    @Override
    public void onConfigStart() {
        mDemoLogTextView.append("Start add device\n");
        // Progress moves to 10 at start, 75 at config end and 100 on success.
        progressBar.setProgress(10);
        progressBar.setSecondaryProgress(15);
        addStarted = true;
    }

    @Override
    public void onConfigEnd() {
        progressBar.setProgress(75);
    }

    @Override
    public void onWifiError(String error) {
        // Clearing the flag allows another start; the progress bar is left visible.
        addStarted = false;
        mDemoLogTextView.append("wifi error: "+error+"\n");

    }

    @Override
    public void onActiveSuccess(GwDevResp gwDevResp) {
        progressBar.setProgress(100);
        addStarted = false;
        mDemoLogTextView.append("Success to connect device\n");

        // finish() only schedules the close, so the toast and the hide below still run.
        Toast.makeText(AddDevice.this, "Success to add device:" + gwDevResp.getName(), Toast.LENGTH_SHORT).show();
        finish();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActiveError(String errorCode, String message) {
        Toast.makeText(AddDevice.this, "Failed:" + message, Toast.LENGTH_SHORT).show();
        // Unlike the Wi-Fi error path, this also hides the progress bar while clearing the flag so
        // a retry is possible.
        addStarted = false;
        progressBar.setVisibility(View.GONE);
        mDemoLogTextView.append("Failed: "+ message+" \n");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when start was never pressed.
        if (tuyaSmartEasyConnect != null) {
            tuyaSmartEasyConnect.onDestroy();
        }
    }
}
