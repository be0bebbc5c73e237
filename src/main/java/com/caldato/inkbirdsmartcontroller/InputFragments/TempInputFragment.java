/*
 * Three pickers (sign, whole degrees and tenths) edit a signed one-decimal temperature. The bounds
 * are read from the app settings each time the dialog opens. While the user picks, the sign
 * picker's listener switches the whole-degree limit between the negative and the positive bound.
 */
package com.caldato.inkbirdsmartcontroller.InputFragments;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.caldato.inkbirdsmartcontroller.InkbirdSmartController;
import com.caldato.inkbirdsmartcontroller.R;

import java.util.Locale;

/**
 * Signed temperature with one decimal in the app unit (fragment_temp_input), written as "25.5" or
 * "-12.5". T1/T2 range from -getNegativeMax() to getPositiveMaxTemp(); CA is ±getMaxCA().
 */
abstract class TempInputFragment extends InputFragment {
    private final boolean ca;
    private int min, max;
    private NumberPicker sign, integer, decimal;

    TempInputFragment(int target, boolean ca) {
        super(R.layout.fragment_temp_input, R.id.btn_TempInput_Confirm, R.id.btn_TempInput_Cancel, target);
        this.ca = ca;
    }

    @Override
    void init(View v, String current) {
        max = ca ? InkbirdSmartController.getMaxCA() : InkbirdSmartController.getPositiveMaxTemp();
        min = ca ? -max : -InkbirdSmartController.getNegativeMax();
        // An empty or "0.0" field starts from the default.
        double t = parse(current, 0);
        if (t == 0) {
            t = ca ? 0 : InkbirdSmartController.getDefTemp();
        }
        // The magnitude is kept in tenths and the sign goes to its own picker: -12.5 gives 125,
        // which splits into 12 and 5 with the sign set to minus.
        int tenths = (int) Math.round(Math.abs(t) * 10);
        ((TextView) v.findViewById(R.id.tv_TempUnit)).setText(InkbirdSmartController.getUnit());
        sign = signPicker(v, R.id.np_TempSign, t < 0);
        integer = picker(v, R.id.np_TempInput_I, 0, t < 0 ? -min : max, tenths / 10);
        decimal = picker(v, R.id.np_TempInput_D, 0, 9, tenths % 10);
        sign.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Only the limit changes here; any overshoot left in the whole-degree picker is
                // clamped by value().
                integer.setMaxValue(newVal == 1 ? -min : max);
            }
        });
    }

    @Override
    String value() {
        int tenths = integer.getValue() * 10 + decimal.getValue();
        if (sign.getValue() == 1) {
            tenths = -tenths;
        }
        // The tenths picker can go up to .9 past a bound, so the result is clamped. With max 100,
        // a pick of 100 and 5 gives 1005, capped to 1000, which is written as "100.0".
        tenths = Math.max(min * 10, Math.min(max * 10, tenths));
        return String.format(Locale.US, "%.1f", tenths / 10.0);
    }
}
