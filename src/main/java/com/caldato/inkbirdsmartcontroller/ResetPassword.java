/*
 * Lets a user reset an account password by email through the Tuya user SDK. The validate-code
 * button asks the SDK to email a code, using a dialling code that getCountryCode looks up from the
 * SIM's country. On success the button is blocked for a 60-second countdown that shows the seconds
 * left. The confirm button sends the email, code and new password to the SDK and closes the screen
 * on success. A touch on the root layout hides the soft keyboard, and the eye checkbox switches
 * the password field between masked and plain text.
 */
package com.caldato.inkbirdsmartcontroller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.tuya.smart.android.user.TuyaSmartUserManager;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;

public class ResetPassword extends Activity implements View.OnClickListener {

    /**
     * These input views are looked up once in onCreate and then read by onClick and the SDK
     * callbacks, so nothing may use them before onCreate has run.
     */
    private android.widget.EditText email;
    private android.widget.EditText password;
    private CheckBox eye;
    private EditText code;
    private Button validate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reset_password);
        // The listener returns the result of hideSoftInputFromWindow, so the touch counts as
        // consumed only when a keyboard was actually hidden.
        findViewById(R.id.lo_Reset_Password).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager keyboard =  (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                return keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        email = (EditText) findViewById(R.id.et_Reset_Email);
        password = (EditText) findViewById(R.id.et_Reset_Password);
        code=(EditText)findViewById(R.id.et_Validate_Code);
        eye = (CheckBox) findViewById(R.id.cb_Reset_Eye);
        eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means masked: PasswordTransformationMethod shows dots, while
                // HideReturnsTransformationMethod leaves the text readable.
                if (isChecked) {
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
        // All four clickable views share this activity's onClick, which picks the action by view
        // id.
        findViewById(R.id.lo_Reset_Password_Back).setOnClickListener(this);
        findViewById(R.id.lo_Reset_Show_Password).setOnClickListener(this);
        findViewById(R.id.btn_Reset_Password_Confirm).setOnClickListener(this);
        validate=findViewById(R.id.btn_Validate_Code);
        validate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lo_Reset_Password_Back://点击返回键
                finish();
                break;
            case R.id.btn_Validate_Code:
                // The country code may be an empty string when no entry in the CountryCodes array
                // matches the SIM, and the email text is passed exactly as typed.
                TuyaSmartUserManager.getInstance().getEmailValidateCode(getCountryCode(), email.getText().toString(), new IValidateCallback() {
                    @Override
                    public void onSuccess() {
                        // Clicks are blocked as soon as the code is sent, so no second code can be
                        // requested until onFinish below allows clicks again.
                        validate.setClickable(false);
                        new AlertDialog.Builder(ResetPassword.this).setMessage("Success ,Please login your E-mail to get the validation code").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                        // Counts 60000 ms down in 1000 ms ticks; with 42500 ms left, the label
                        // reads "Retry after 42s" because the integer division drops the fraction.
                        new CountDownTimer(60000,1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                validate.setBackgroundResource(R.drawable.button_gary);
                                validate.setText("Retry after "+millisUntilFinished/1000+"s");
                            }

                            @Override
                            public void onFinish() {
                                validate.setBackgroundResource(R.drawable.button);
                                validate.setText("Validate Code");
                                validate.setClickable(true);
                            }
                        }.start();
                    }
                    @Override
                    public void onError(String code, String error) {
                        Toast.makeText(ResetPassword.this, "Failed : " + error, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.lo_Reset_Show_Password:
                eye.setChecked(eye.isChecked() ? false : true);
                break;
            case R.id.btn_Reset_Password_Confirm:
                // Only the email and password fields must be non-empty to get past this check.
                if (!email.getText().toString().isEmpty() & !password.getText().toString().isEmpty()) {
                    TuyaSmartUserManager.getInstance().resetEmailPassword(email.getText().toString(), code.getText().toString(), password.getText().toString(), new IResetPasswordCallback() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(ResetPassword.this, "Succeed to reset password ", Toast.LENGTH_SHORT).show();
                            // The screen closes only on success; on error it stays open with the
                            // inputs kept, so the user can try again.
                            finish();
                        }
                        @Override
                        public void onError(String code, String error) {
                            Toast.makeText(ResetPassword.this, "Failed to reset password: " + error, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(this, "Please complete inputting E-mail, code and new password ", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Upper-cases the SIM's ISO country id and scans the CountryCodes string array, where each
     * entry is split on commas into the code (field 0) and the ISO id (field 1). For example, an
     * entry "44,GB" would yield "44" when the SIM reports "gb". Returns the first match, or an
     * empty string when nothing matches.
     */
    public String getCountryCode() {
        String countryCode = "";
        TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String CountryID = manager.getSimCountryIso().toUpperCase();
        String[] countryCodes = this.getResources().getStringArray(R.array.CountryCodes);
        for (String entry : countryCodes) {
            String[] fields = entry.split(",");
            // Both sides are trimmed, so spaces around the comma in the resource do not block a
            // match; an entry with no comma would throw on fields[1].
            if (fields[1].trim().equals(CountryID.trim())) {
                countryCode = fields[0];
                break;
            }
        }
        return countryCode;
    }
}
