/*
 * Shows the current user's account name and lets them change their nickname in place. onCreate
 * fills in the account name, wires the settings link, and shows or hides a rename row. Confirming
 * sends the typed text to TuyaSmartUserManager. Only on success does the row close and the
 * nickname and account name fields refresh from the user manager, so the nickname field stays
 * empty until a rename succeeds.
 */
package com.caldato.inkbirdsmartcontroller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tuya.smart.android.user.TuyaSmartUserManager;
import com.tuya.smart.android.user.api.IReNickNameCallback;
import com.tuya.smart.android.user.bean.User;

/*
个人信息页面
 */
public class PersonalCenter extends Activity {
    /**
     * Stays empty until a rename succeeds.
     */
    private TextView name;
    private TextView id;
    private LinearLayout layout;
    private EditText editText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_personal);
        findViewById(R.id.lo_Personal_Activity).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the page background closes the soft keyboard. The listener reports the
                // touch as handled only when a keyboard was actually hidden.
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
        name=(TextView)findViewById(R.id.tv_Personal_User_Nickname);
        id=(TextView)findViewById(R.id.tv_Personal_User_ID);
        User user=TuyaSmartUserManager.getInstance().getUser(); //获取用户信息
        // Only the username is shown when the screen opens.
        id.setText(user.getUsername());
        layout=(LinearLayout)findViewById(R.id.lo_Personal_Rename);
        // The rename row starts hidden; the user row opens it. Both a successful confirm and cancel
        // hide it again.
        layout.setVisibility(View.GONE);
        editText=(EditText)findViewById(R.id.et_Personal_Nickname_Input);
        findViewById(R.id.lo_Personal_Set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PersonalCenter.this,SystemSettingsActivity.class));
            }
        });
        findViewById(R.id.tv_Personal_Nickname_Confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println(editText.getText().toString());
                // Sends whatever is typed, including an empty string, with no check before the
                // call.
                TuyaSmartUserManager.getInstance().reNickName(editText.getText().toString(), new IReNickNameCallback() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(PersonalCenter.this,"Rename succeed",Toast.LENGTH_SHORT).show();
                        layout.setVisibility(View.GONE);
                        // Reads the nickname back from the user manager instead of the input
                        // field, so the screen shows what the SDK now holds.
                        name.setText(TuyaSmartUserManager.getInstance().getUser().getNickName());
                        System.out.println(TuyaSmartUserManager.getInstance().getUser().getNickName());
                        id.setText(TuyaSmartUserManager.getInstance().getUser().getUsername());
                    }

                    @Override
                    public void onError(String code, String error) {
                        // On failure the rename row stays open and keeps its text, so the user can
                        // try again.
                        Toast.makeText(PersonalCenter.this,"Failed to rename",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        findViewById(R.id.lo_Personal_User_More).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rename row. The input keeps any text left from earlier.
                layout.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.tv_Personal_Nickname_Cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.setVisibility(View.GONE);
            }
        });
    }
}
