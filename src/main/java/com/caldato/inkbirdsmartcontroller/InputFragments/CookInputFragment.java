/*
 * Two pickers, one for whole degrees from getMinCook() to getMaxCook() and one for tenths 0..9,
 * edit a cooking temperature. init seeds them from the host text, and value joins them back into
 * one-decimal text.
 */
package com.caldato.inkbirdsmartcontroller.InputFragments;

import android.view.View;
import android.widget.NumberPicker;

import com.caldato.inkbirdsmartcontroller.InkbirdSmartController;
import com.caldato.inkbirdsmartcontroller.R;

import java.util.Locale;

/**
 * Cooking temperature with one decimal (fragment_cook_input), getMinCook()..getMaxCook() in the
 * app unit, written as "110.0".
 */
abstract class CookInputFragment extends InputFragment {
    private int max;
    private NumberPicker integer, decimal;

    CookInputFragment(int target) {
        super(R.layout.fragment_cook_input, R.id.btn_Cook_Input_Confirm, R.id.btn_Cook_Input_Cancel, target);
    }

    /**
     * The value an empty or zero field starts from.
     */
    abstract int def();

    @Override
    void init(View v, String current) {
        max = InkbirdSmartController.getMaxCook();
        double t = parse(current, 0);
        if (t == 0) {
            t = def();
        }
        // Working in tenths splits the value exactly: 110.5 gives 1105, so the whole-degree picker
        // gets 110 and the tenths picker gets 5.
        int tenths = (int) Math.round(t * 10);
        integer = picker(v, R.id.cv_Cook_Input_I, InkbirdSmartController.getMinCook(), max, tenths / 10);
        decimal = picker(v, R.id.cv_Cook_Input_D, 0, 9, tenths % 10);
    }

    @Override
    String value() {
        // At the top whole degree the tenths picker still offers 1..9, so the total is capped at
        // max*10. With max 200, a pick of 200 and 7 gives 2007, capped to 2000, which is written
        // as "200.0".
        int tenths = Math.min(max * 10, integer.getValue() * 10 + decimal.getValue());
        return String.format(Locale.US, "%.1f", tenths / 10.0);
    }
}
