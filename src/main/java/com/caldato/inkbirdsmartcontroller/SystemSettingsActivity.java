/*
 * Shows the settings screen: the current temperature unit is shown as a word, and each tapped row
 * does one of five things. It closes the screen, opens the help screen, opens the password-reset
 * screen, pops up a unit picker dialog, or asks for confirmation before logging out through the
 * Tuya user manager. The five views registered in onCreate all send their taps to the single
 * onClick, which picks the action from the tapped view's id.
 */
package com.caldato.inkbirdsmartcontroller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.caldato.inkbirdsmartcontroller.InputFragments.UnitSelectFragment;
import com.tuya.smart.android.user.TuyaSmartUserManager;
import com.tuya.smart.android.user.api.ILogoutCallback;

public class SystemSettingsActivity extends Activity implements View.OnClickListener {

    /**
     * =================================================
     * onCreate
     * =================================================
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settings);
        TextView unit = (TextView) this.findViewById(R.id.tv_Temp_Unit);
        // Only the exact string "℃" counts as Celsius, so any other unit value, including an
        // unexpected one, is shown as Fahrenheit.
        if (InkbirdSmartController.getUnit().equals("℃")) {
            unit.setText("Celsius");
        } else {
            unit.setText("Fahrenheit");
        }

        // Each of these ids must match a case in onClick; a view registered here with no matching
        // case would reach the switch and do nothing.
        findViewById(R.id.lo_Settings_Back).setOnClickListener(this);
        findViewById(R.id.lo_Help).setOnClickListener(this);
        findViewById(R.id.lo_Unit_Select).setOnClickListener(this);
        findViewById(R.id.tv_Log_Out).setOnClickListener(this);
        findViewById(R.id.tv_Setting_ResetPassword).setOnClickListener(this);
    }

    /**
     * ==================================================
     * onClick
     * ==================================================
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lo_Settings_Back:
                finish();
                break;
            case R.id.lo_Help:
                startActivity(new Intent(SystemSettingsActivity.this, HelpActivity.class));
                break;
            case R.id.lo_Unit_Select:
                // DialogFragment.show adds the fragment to this transaction and commits it, so no
                // separate commit call is needed; the null tag means the fragment cannot be found
                // again by tag.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                UnitSelectFragment unitSelect = new UnitSelectFragment();
                unitSelect.show(fragmentTransaction,null);
                break;
            case R.id.tv_Setting_ResetPassword:
                startActivity(new Intent(SystemSettingsActivity.this,ResetPassword.class));
                break;
            case R.id.tv_Log_Out:

               // Logout runs only after the user taps Yes; the No listener is empty, so that
               // button only closes the dialog.
               new AlertDialog.Builder(this)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // On success, the login screen is started before this activity
                                // finishes, so the user lands on login and not on the screen below
                                // settings. On error the callback is empty, so no message is shown
                                // and this screen stays open.
                                TuyaSmartUserManager.getInstance().logout(new ILogoutCallback() {
                                    @Override
                                    public void onSuccess() {
                                        Toast.makeText(SystemSettingsActivity.this,"Success",Toast.LENGTH_SHORT).show();
                                        startActivity(new Intent(SystemSettingsActivity.this, LoginActivity.class));
                                        finish();
                                    }

                                    @Override
                                    public void onError(String errorCode, String error) {

                                    }
                                });
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setMessage("Are you sure to logout?")
                        .show();

                break;
        }

    }

}
