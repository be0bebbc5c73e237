/*
 * Creates an account with an e-mail and password. The confirm button requires both fields to be
 * non-empty, then calls TuyaSmartUserManager with a country code looked up from the SIM. The
 * screen closes only on success; failures show the SDK's error text and keep the form. A checkbox,
 * which tapping its row also toggles, switches the password between masked and plain.
 */
package com.caldato.inkbirdsmartcontroller;

import android.app.Activity;
import android.content.Context;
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
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.bean.User;

/*
注册页面
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
    private EditText email;
    private EditText password;
    private CheckBox eye;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);
        findViewById(R.id.lo_Register).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the page background hides the keyboard. The listener returns whether a
                // keyboard was actually hidden.
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        email=(EditText)findViewById(R.id.et_Register_Email);
        password=(EditText)findViewById(R.id.et_Register_Password);
        eye=(CheckBox)findViewById(R.id.cb_Register_Eye);
        eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                // Checked masks the password and unchecked shows it, so the box's state is the
                // reverse of "show password".
                if (check){
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                else {
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
        findViewById(R.id.lo_Register_Back).setOnClickListener(this);
        findViewById(R.id.btn_Register_Confirm).setOnClickListener(this);
        findViewById(R.id.lo_Register_Show_Password).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.lo_Register_Back:this.finish();break;
            // Tapping the row flips the box, which fires the listener above.
            case R.id.lo_Register_Show_Password:eye.setChecked(!eye.isChecked());break;
            case R.id.btn_Register_Confirm:
                // The non-short-circuit & evaluates both checks, but the result matches &&: both
                // fields must be non-empty. A field holding only spaces still passes.
                if (!email.getText().toString().isEmpty()&!password.getText().toString().isEmpty()){
                    TuyaSmartUserManager.getInstance().registerAccountWithEmail(getCountryCode(), email.getText().toString(), password.getText().toString(), new IRegisterCallback() {
                        @Override
                        public void onSuccess(User user) { //注册成功
                            Toast.makeText(RegisterActivity.this,"Succeed to Register",Toast.LENGTH_SHORT).show();
                            RegisterActivity.this.finish();
                        }

                        @Override
                        public void onError(String code, String error) { //注册失败回调
                            Toast.makeText(RegisterActivity.this,"Failed: "+error,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                else {
                    Toast.makeText(this,"Please complete inputting E-mail and Password",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    /**
     * Returns the first field of the R.array.CountryCodes entry whose second comma-separated field
     * matches the SIM's country ISO code, upper-cased. For example, the entry "44,GB" with SIM
     * "gb" gives "44". Returns an empty string when no entry matches.
     */
    public String getCountryCode(){ //获取国家代码
        String countryCode="";
        TelephonyManager manager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        String CountryID= manager.getSimCountryIso().toUpperCase();
        String[] countryCodes=this.getResources().getStringArray(R.array.CountryCodes);
        for(int i=0;i<countryCodes.length;i++){
            String[] fields=countryCodes[i].split(",");
            // Both sides are trimmed, so spaces after the comma in an entry do not block a match.
            if(fields[1].trim().equals(CountryID.trim())){
                countryCode=fields[0];
                break;
            }
        }
        return countryCode;
    }
}
