package com.caldato.inkbirdsmartcontroller.InputFragments;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.caldato.inkbirdsmartcontroller.InkbirdSmartController;
import com.caldato.inkbirdsmartcontroller.R;

/**
 * Temperature unit of the app. The choice is saved as "℃" or "℉" under "Unit" in the preferences
 * "config" (MainActivity reads it at start) and set as the current unit.
 */
public class UnitSelectFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.fragment_unit_select, container, false);
        v.findViewById(R.id.tv_Unit_Celsius).setOnClickListener(this);
        v.findViewById(R.id.tv_Unit_Fahrenheit).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        String unit = v.getId() == R.id.tv_Unit_Celsius ? "℃" : "℉";
        getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("Unit", unit).apply();
        InkbirdSmartController.setUnit(unit);
        dismiss();
    }
}
