/*
 * One NumberPicker, bounded by the constructor's min and max, edits a whole number. Each subclass
 * only supplies the target view, the range, the default and the padding flag.
 */
package com.caldato.inkbirdsmartcontroller.InputFragments;

import android.view.View;
import android.widget.NumberPicker;

import com.caldato.inkbirdsmartcontroller.HexUtil;
import com.caldato.inkbirdsmartcontroller.R;

/**
 * One whole number (fragment_integer_input). padded writes at least 2 digits ("05"), the way the
 * humidity screen shows the device's values; otherwise plain ("5").
 */
abstract class IntegerInputFragment extends InputFragment {
    private final int min, max, def;
    private final boolean padded;
    private NumberPicker number;

    IntegerInputFragment(int target, int min, int max, int def, boolean padded) {
        super(R.layout.fragment_integer_input, R.id.btn_Integer_Input_Confirm, R.id.btn_Integer_Input_Cancel, target);
        this.min = min;
        this.max = max;
        this.def = def;
        this.padded = padded;
    }

    @Override
    void init(View v, String current) {
        // Text that does not parse, such as an empty field, falls back to def. The value is
        // rounded, so "4.6" gives 5, and picker() clamps it into min..max.
        number = picker(v, R.id.cy_Integer_Input, min, max, (int) Math.round(parse(current, def)));
    }

    @Override
    String value() {
        return padded ? HexUtil.InputToString(number.getValue()) : String.valueOf(number.getValue());
    }
}
