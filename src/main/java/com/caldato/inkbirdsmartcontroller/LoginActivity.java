/*
 * A launcher login screen. If the Tuya user manager already reports a session, it goes straight to
 * MainActivity and finishes before any layout is built. Otherwise it builds the form: a touch on
 * the root layout hides the keyboard, and the show-password row toggles the eye checkbox, whose
 * listener switches the password masking. Forgot and Register open their own screens. Login sends
 * the e-mail, the password and a dial code from getCountryCode to loginWithEmail, whose callback
 * opens MainActivity on success or shows a toast on error.
 */
package com.caldato.inkbirdsmartcontroller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.tuya.smart.android.user.TuyaSmartUserManager;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.bean.User;

/*
登录页面
 */
/**
 * Launcher screen: e-mail login. A user who is still signed in goes straight to the device
 * list.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private EditText email;
    private EditText password;
    private CheckBox eye;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This check comes before setContentView, so a signed-in user never sees the form; the
        // return skips the view setup, so email, password and eye stay null.
        if (TuyaSmartUserManager.getInstance().isLogin()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // Returns the result of hideSoftInputFromWindow, so the touch is consumed only when the
        // keyboard was actually hidden.
        findViewById(R.id.lo_Login).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        email = (EditText) findViewById(R.id.et_Login_Email);
        password = (EditText) findViewById(R.id.et_Login_Password);
        eye = (CheckBox) findViewById(R.id.cb_Login_Eye);
        // Checked masks the password. Unchecked shows it as plain text.
        eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                if (check) {
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
        // The whole show-password row acts as the checkbox; onClick flips eye for it.
        findViewById(R.id.lo_Login_Show_Password).setOnClickListener(this);
        findViewById(R.id.tv_Forgot).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_Register).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lo_Login_Show_Password:
                // setChecked with a new value fires the listener set above, so the masking
                // switches just as a tap on the box would.
                eye.setChecked(!eye.isChecked());
                break;
            case R.id.tv_Forgot:
                startActivity(new Intent(this, ResetPassword.class));
                break;
            case R.id.btn_Register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.btn_login:
                // Only emptiness is checked, so a field of spaces passes.
                if (!email.getText().toString().isEmpty() & !password.getText().toString().isEmpty()) {
                    // The dial code is "" when the SIM country matches no entry; the outcome
                    // arrives only through the callback below.
                    TuyaSmartUserManager.getInstance().loginWithEmail(getCountryCode(), email.getText().toString(), password.getText().toString(), new ILoginCallback() {
                        @Override
                        public void onSuccess(User user) { //登录成功
                            // finish() takes login off the back stack, so Back from the device
                            // list leaves the app.
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            LoginActivity.this.finish();
                        }

                        @Override
                        public void onError(String code, String error) { //登录失败
                            // The fields keep their text, so the user can correct and retry.
                            Toast.makeText(LoginActivity.this, "Failed: " + error, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(this, "Please complete inputting E-mail and Password", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Same lookup as RegisterActivity: the CountryCodes entry whose ISO field equals the SIM's
     * country gives the dial code, "" when none does.
     */
    public String getCountryCode() { //获取国家代码
        String countryCode = "";
        TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM gives a lower-case ISO code, upper-cased here to match the ISO field of each
        // entry.
        String CountryID = manager.getSimCountryIso().toUpperCase();
        String[] countryCodes = this.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < countryCodes.length; i++) {
            // Each entry is "dial,ISO": "39,IT" splits to "39" and "IT", so a SIM reporting "it"
            // yields "39".
            String[] fields = countryCodes[i].split(",");
            if (fields[1].trim().equals(CountryID.trim())) {
                countryCode = fields[0];
                // The first match wins, and later entries with the same ISO are never read.
                break;
            }
        }
        return countryCode;
    }
}
