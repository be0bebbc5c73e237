package com.caldato.inkbirdsmartcontroller.InputFragments;

import com.caldato.inkbirdsmartcontroller.R;

/**
 * PT of the temperature settings (tv_Temp_PT), 0..10 minutes.
 */
public class TempPTInputFragment extends IntegerInputFragment {
    public TempPTInputFragment() {
        super(R.id.tv_Temp_PT, 0, 10, 0, false);
    }
}
