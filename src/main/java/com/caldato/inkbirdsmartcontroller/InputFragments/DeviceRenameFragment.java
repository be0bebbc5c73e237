package com.caldato.inkbirdsmartcontroller.InputFragments;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.caldato.inkbirdsmartcontroller.MainActivity;
import com.caldato.inkbirdsmartcontroller.R;
import com.tuya.smart.android.device.TuyaSmartDevice;

/**
 * Local nickname of a gateway. It is kept where DeviceListAdapter reads it: in the preferences
 * named after the gateway's raw name (argument "Name"), under that same name as key. An empty
 * nickname brings back the default row text.
 */
public class DeviceRenameFragment extends DialogFragment implements View.OnClickListener {
    private EditText nickname;
    private SharedPreferences sp;
    private String name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.device_rename, container, false);
        name = getArguments().getString("Name");
        sp = getActivity().getSharedPreferences(name, Context.MODE_PRIVATE);
        nickname = (EditText) v.findViewById(R.id.et_Device_Rename);
        nickname.setText(sp.getString(name, ""));
        v.findViewById(R.id.btn_Device_Rename).setOnClickListener(this);
        v.findViewById(R.id.btn_Device_Rename_Cancel).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_Device_Rename) {
            sp.edit().putString(name, nickname.getText().toString().trim()).apply();
            // The adapter re-reads the nickname when the rows are bound again.
            ((MainActivity) getActivity()).updateData(TuyaSmartDevice.getInstance().getGws());
        }
        dismiss();
    }
}
