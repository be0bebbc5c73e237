/*
 * A sign picker and a 0..10 magnitude picker edit the humidity offset. They are seeded from the
 * rounded host text and joined back as signed integer text.
 */
package com.caldato.inkbirdsmartcontroller.InputFragments;

import android.view.View;
import android.widget.NumberPicker;

import com.caldato.inkbirdsmartcontroller.R;

/**
 * Calibration offset of the humidity settings (tv_Hum_CA): a whole number -10..10, written as
 * "-3" or "3".
 */
public class HumCAInputFragment extends InputFragment {
    private NumberPicker sign, number;

    public HumCAInputFragment() {
        super(R.layout.fragment_hum_ca_input, R.id.btn_HumCAInput_Confirm, R.id.btn_HumCAInput_Cancel, R.id.tv_Hum_CA);
    }

    @Override
    void init(View v, String current) {
        int ca = (int) Math.round(parse(current, 0));
        sign = signPicker(v, R.id.np_HumCA_Sign, ca < 0);
        number = picker(v, R.id.cy_Hum_CA_Input, 0, 10, Math.abs(ca));
    }

    @Override
    String value() {
        // Sign value 1 means minus, so 1 and 3 give "-3". A magnitude of 0 gives "0" with either
        // sign.
        return String.valueOf(sign.getValue() == 1 ? -number.getValue() : number.getValue());
    }
}
